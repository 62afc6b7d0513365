// Stand-in for Minecraft (MinecraftServer): levels by key, the player list, queued tasks, the tick
// (which fires Fabric's START_SERVER_TICK) and the spectate and teleport commands.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_5321;

public abstract class MinecraftServer {
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324(this);
    private final Deque<Runnable> tasks = new ArrayDeque<>();

    public class_3218 addWorld(class_5321<class_1937> key) {
        class_3218 world = new class_3218(this, key);
        worlds.put(key, world);
        return world;
    }

    public class_3218 method_3847(class_5321<class_1937> key) { return worlds.get(key); }

    public Collection<class_3218> method_3738() { return worlds.values(); }

    public class_3324 method_3760() { return playerManager; }

    /** Queues a task for the server thread; it runs before the next console line or tick. */
    public void execute(Runnable task) {
        // This always queues the task, unlike Minecraft, which runs it at once when called on the
        // server thread outside its task loop.
        tasks.add(task);
    }

    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    public void tick() {
        runTasks();
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        // Only entities tick here; in Minecraft each world's tick also runs time, weather, chunks
        // and scheduled block ticks.
        for (class_3218 world : method_3738()) world.tickEntities();
    }

    /** The server's commands: spectate UUID and teleport UUID. */
    public void runCommand(class_3222 source, String command) {
        String[] words = command.trim().split("\\s+");
        class_1297 target = null;
        if (words.length == 2) {
            try {
                UUID id = UUID.fromString(words[1]);
                for (class_3218 world : method_3738()) if (target == null) target = world.method_14190(id);
            } catch (IllegalArgumentException ignored) {
                // not a UUID: no target
            }
        }
        if (words[0].equals("spectate") && target != null) {
            source.method_14224(target);
            System.out.println("[server] " + source.method_5477() + " now spectates " + target.method_5477());
        } else if (words[0].equals("teleport") && target != null) {
            source.method_5808(target.method_23317(), target.method_23318(), target.method_23321(), source.method_36454(), source.method_36455());
            System.out.printf("[server] Teleported %s to %s at %.2f %.2f %.2f%n", source.method_5477(), target.method_5477(),
                    target.method_23317(), target.method_23318(), target.method_23321());
        } else {
            System.out.println("[server] Unknown or incomplete command: " + command);
        }
    }
}
