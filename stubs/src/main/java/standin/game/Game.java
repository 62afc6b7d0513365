// Stand-in game: plays the game and the player. It starts the client (with a real GLFW window when a
// display is there), calls the mods' client entrypoints, and reads console lines, one action each,
// printing what the player would see or hear.
package standin.game;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.moulberry.flashback.Flashback;
import com.moulberry.flashback.editor.ui.windows.PreferencesWindow;
import com.moulberry.flashback.editor.ui.windows.TimelineWindow;
import com.moulberry.flashback.keyframe.Keyframe;
import com.moulberry.flashback.keyframe.KeyframeRegistry;
import com.moulberry.flashback.keyframe.handler.MinecraftKeyframeHandler;
import com.moulberry.flashback.keyframe.types.CameraKeyframeType;
import com.moulberry.flashback.playback.ReplayPlayer;
import com.moulberry.flashback.playback.ReplayServer;
import com.moulberry.flashback.state.EditorState;
import com.moulberry.flashback.state.EditorStateManager;
import com.moulberry.flashback.state.KeyframeTrack;

import imgui.moulberry90.ImGuiStandIn;

import java.io.BufferedReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1068;
import net.minecraft.class_1041;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_2598;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_4050;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_7157;
import net.minecraft.class_742;
import net.minecraft.class_7923;
import net.minecraft.class_8791;
import net.minecraft.class_8792;

import org.lwjgl.glfw.GLFW;

public final class Game implements FabricClientCommandSource {
    private final class_310 client;
    private final long window;
    private final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
    private final boolean echo = System.console() == null;
    private ReplayServer server;
    private ReplayPlayer viewer;

    private Game(Path gameDir, List<String> entrypoints) throws Exception {
        window = openWindow();
        client = new class_310(gameDir.toFile(), new class_1041(window));
        class_1068.registerTextures(client.method_1531());
        KeyframeRegistry.register(CameraKeyframeType.INSTANCE);
        for (String entrypoint : entrypoints) {
            ((ClientModInitializer) Class.forName(entrypoint).getDeclaredConstructor().newInstance()).onInitializeClient();
        }
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157());
        System.out.println("[game] ready" + (window != 0 ? " (window open)" : " (no display: no window)"));
    }

    public static void run(Path gameDir, List<String> entrypoints, BufferedReader input) throws Exception {
        Game game = new Game(gameDir, entrypoints);
        try {
            game.play(input);
        } finally {
            if (game.window != 0) GLFW.glfwDestroyWindow(game.window);
        }
    }

    private static long openWindow() {
        String display = System.getenv("DISPLAY");
        if (display == null || display.isEmpty() || !GLFW.glfwInit()) return 0;
        long handle = GLFW.glfwCreateWindow(854, 480, "Minecraft (stand-in)", 0, 0);
        if (handle != 0) GLFW.glfwMakeContextCurrent(handle);
        return handle;
    }

    private void play(BufferedReader input) throws Exception {
        String line;
        while ((line = input.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (echo) System.out.println("> " + line);
            if (line.equals("quit")) break;
            try {
                handle(line);
            } catch (RuntimeException e) {
                System.out.println("[game] could not do that: " + e);
            }
            if (server != null) server.runTasks();
        }
    }

    private void handle(String line) throws Exception {
        if (line.startsWith("/")) {
            command(line.substring(1));
            return;
        }
        String[] w = line.split("\\s+");
        String rest = line.substring(w[0].length()).strip();
        switch (w[0]) {
            case "open" -> open(w[1], Integer.parseInt(w[2]), Arrays.asList(w).subList(3, w.length));
            case "close" -> close();
            case "key" -> key(w[1]);
            case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "frame" -> frame(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "timeline" -> draw(TimelineWindow::render);
            case "prefs" -> draw(PreferencesWindow::render);
            case "ui" -> ui(w, rest.substring(w[1].length()).strip());
            default -> {
                if (server == null) {
                    System.out.println("[game] open a replay first");
                    return;
                }
                replayAction(w);
            }
        }
    }

    private void replayAction(String[] w) {
        class_3218 world = (class_3218) viewer.method_37908();
        switch (w[0]) {
            case "seek" -> server.goToReplayTick(Integer.parseInt(w[1]));
            case "play", "pause" -> {
                server.replayPaused = w[0].equals("pause");
                System.out.println("[replay] " + (server.replayPaused ? "paused" : "playing") + " at tick " + server.getReplayTick());
            }
            case "move" -> {
                viewer.method_5814(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
                syncClient();
                System.out.printf("[game] you are at %.2f %.2f %.2f%n", viewer.method_23317(), viewer.method_23318(), viewer.method_23321());
            }
            case "look" -> {
                viewer.method_36456(Float.parseFloat(w[1]));
                viewer.method_36457(Float.parseFloat(w[2]));
                viewer.method_5847(viewer.method_36454());
                syncClient();
                System.out.println("[game] you look at yaw " + w[1] + " pitch " + w[2]);
            }
            case "flag" -> {
                boolean on = w[2].equals("on");
                switch (w[1]) {
                    case "sneak" -> viewer.method_5660(on);
                    case "sprint" -> viewer.method_5728(on);
                    case "ground" -> viewer.method_24830(on);
                    case "fallflying" -> viewer.method_5729(7, on);
                    default -> throw new IllegalArgumentException("no flag " + w[1]);
                }
                System.out.println("[game] " + w[1] + " " + w[2]);
            }
            case "pose" -> {
                class_4050 pose = Arrays.stream(class_4050.values()).filter(p -> p.label.equals(w[1])).findFirst().orElseThrow();
                viewer.method_18380(pose);
                System.out.println("[game] pose " + pose);
            }
            case "swing" -> viewer.method_23667(class_1268.field_5808, true);
            case "equip" -> {
                class_1304 slot = class_1304.valueOf(w[1].toUpperCase());
                class_2960 id = class_2960.method_60654(w[2]);
                class_1792 item = class_7923.field_41178.method_10223(id);
                if (item == class_1802.field_8162 && !id.path().equals("air")) System.out.println("[game] no item " + id);
                viewer.method_5673(slot, new class_1799(item, w.length > 3 ? Integer.parseInt(w[3]) : 1));
                System.out.println("[game] " + w[1] + ": " + viewer.method_6118(slot));
            }
            case "attack" -> {
                class_1297 target = find(world, w[1]);
                if (target == null) {
                    System.out.println("[game] no entity " + w[1]);
                    return;
                }
                viewer.method_23667(class_1268.field_5808, true);
                // Only the callback runs here, and its result is just printed. In Fabric a PASS
                // result lets the vanilla attack go on to hit the target, but here the target is
                // never damaged, whatever the callback returns.
                class_1269 result = AttackEntityCallback.EVENT.invoker().interact(viewer, world, class_1268.field_5808, target, new class_3966(target));
                System.out.println("[game] you attack " + target.method_5477() + " (" + result + ")");
            }
            // Only PlayerBlockBreakEvents.BEFORE fires here. A Fabric block break also fires AFTER
            // once the block is removed, and CANCELED when BEFORE returns false.
            case "break" -> {
                class_2338 pos = pos(w);
                class_2680 state = world.method_8320(pos);
                if (state.method_26204() == class_2246.field_10124) {
                    System.out.println("[world] nothing to break at " + pos);
                } else if (PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(world, viewer, pos, state, null)) {
                    world.method_8501(pos, class_2246.field_10124.method_9564());
                    System.out.println("[world] broke " + state + " at " + pos);
                } else {
                    System.out.println("[world] breaking " + state + " at " + pos + " was stopped");
                }
            }
            case "use" -> {
                class_2338 pos = pos(w);
                // The callback result is only printed. In Fabric a PASS result lets vanilla block
                // use proceed, which never happens here, so a block with its own use behaviour
                // does nothing.
                class_1269 result = UseBlockCallback.EVENT.invoker().interact(viewer, world, class_1268.field_5808, new class_3965(pos));
                System.out.println("[world] using " + world.method_8320(pos) + " at " + pos + (result == class_1269.field_5814 ? " was refused" : ": " + result));
            }
            case "setblock" -> {
                class_2960 id = class_2960.method_60654(w[4]);
                class_2248 block = class_7923.field_41175.method_10223(id);
                world.method_8501(pos(w), block.method_9564());
                System.out.println("[world] " + pos(w) + " is now " + block);
            }
            case "entities" -> entities(world);
            default -> System.out.println("[game] unknown action: " + w[0]);
        }
    }

    private static class_2338 pos(String[] w) {
        return new class_2338(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
    }

    private static class_1297 find(class_1937 world, String name) {
        for (class_1297 entity : world.entityList()) {
            if (entity.method_5667().toString().equals(name) || entity.method_5477().getString().equalsIgnoreCase(name)) return entity;
        }
        return null;
    }

    // ---- replays --------------------------------------------------------------

    private void open(String name, int ticks, List<String> players) {
        if (server != null) close();
        UUID replayId = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        server = new ReplayServer(replayId, ticks);
        class_3218 world = server.method_3847(ReplayServer.OVERWORLD);
        GameProfile me = profile("Player");
        viewer = new ReplayPlayer(server, world, me, class_8791.method_53821());
        viewer.method_5808(0.5, class_1937.GROUND_TOP + 1, 0.5, 0f, 0f);
        viewer.method_24830(true);
        server.method_3760().method_14570(new class_2535(class_2598.field_11941), viewer, class_8792.method_53824(me, false));
        server.addViewer(viewer);
        viewer.method_7336(class_1934.field_9219);

        class_638 clientWorld = new class_638();
        List<class_640> infos = new ArrayList<>();
        for (int i = 0; i < players.size(); i++) {
            GameProfile profile = profile(players.get(i));
            class_3222 recorded = new class_3222(server, world, profile, class_8791.method_53821());
            recorded.method_5808(2.5 + 2 * i, class_1937.GROUND_TOP + 1, 3.5, 180f, 0f);
            world.method_8649(recorded);
            class_742 shown = new class_742(clientWorld, profile);
            shown.method_5808(recorded.method_23317(), recorded.method_23318(), recorded.method_23321(), 180f, 0f);
            clientWorld.method_8649(shown);
            infos.add(new class_640(profile, false));
        }
        client.field_1687 = clientWorld;
        client.field_1724 = new class_742(clientWorld, me);
        clientWorld.method_8649(client.field_1724);
        client.setNetworkHandler(new class_634(infos, command -> {
            server.runCommand(viewer, command);
            syncClient();
        }));
        syncClient();
        EditorStateManager.setCurrent(new EditorState());
        Flashback.setReplayServer(server);
        System.out.println("[replay] opened " + name + " (" + replayId + "), " + ticks + " ticks, players: " + players);
    }

    private static GameProfile profile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    private void close() {
        if (server == null) return;
        Flashback.setReplayServer(null);
        EditorStateManager.setCurrent(null);
        client.field_1687 = null;
        client.field_1724 = null;
        client.setNetworkHandler(null);
        server = null;
        viewer = null;
        System.out.println("[replay] closed");
    }

    private void syncClient() {
        class_742 me = client.field_1724;
        if (me == null || viewer == null) return;
        me.method_5808(viewer.method_23317(), viewer.method_23318(), viewer.method_23321(), viewer.method_36454(), viewer.method_36455());
        me.method_5847(viewer.method_5791());
    }

    // ---- input, ticks and frames ------------------------------------------------

    private void key(String name) {
        int code = name.length() == 1 ? Character.toUpperCase(name.charAt(0)) : name.equalsIgnoreCase("space") ? GLFW.GLFW_KEY_SPACE : -1;
        boolean bound = false;
        for (class_304 binding : KeyBindingHelper.BINDINGS) {
            if (binding.code() == code) {
                binding.press();
                bound = true;
            }
        }
        System.out.println(bound ? "[keys] pressed " + name : "[keys] nothing is bound to " + name);
    }

    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            // Only END_CLIENT_TICK is fired here. The Fabric client also fires START_CLIENT_TICK
            // at the beginning of every tick, so mods listening for that never run.
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            if (server != null) server.tick();
        }
        if (server != null) {
            System.out.println("[replay] tick " + server.getReplayTick() + (server.replayPaused ? " (paused)" : ""));
        }
    }

    private void frame(int count) {
        for (int i = 0; i < count; i++) {
            if (window != 0) GLFW.glfwPollEvents();
            if (server != null) playKeyframes();
            class_1297 focus = viewer != null && viewer.method_14242() != viewer ? viewer.method_14242() : client.field_1724;
            if (focus == null) {
                System.out.println("[camera] no camera: open a replay");
                return;
            }
            // The tick delta is fixed at 1, and the camera is always first-person and not
            // inverted. The real client passes the frame's partial tick and the player's chosen
            // perspective.
            client.camera.method_19321(focus.method_37908(), focus, false, false, 1f);
            class_243 pos = client.camera.method_19326();
            System.out.printf("[camera] at %.2f %.2f %.2f yaw %.1f pitch %.1f%n", pos.field_1352, pos.field_1351, pos.field_1350,
                    client.camera.method_19330(), client.camera.method_19329());
            if (window != 0) GLFW.glfwSwapBuffers(window);
        }
    }

    /** For each track, the keyframe at or before the replay tick is applied. */
    private void playKeyframes() {
        EditorState state = EditorStateManager.getCurrent();
        List<Keyframe> due = new ArrayList<>();
        long stamp = state.acquireRead();
        try {
            for (KeyframeTrack track : state.getCurrentScene(stamp).keyframeTracks) {
                Map.Entry<Integer, Keyframe> entry = track.keyframesByTick.floorEntry(server.getReplayTick());
                if (entry != null) due.add(entry.getValue());
            }
        } finally {
            state.release(stamp);
        }
        MinecraftKeyframeHandler handler = new MinecraftKeyframeHandler(client);
        for (Keyframe keyframe : due) keyframe.createChange().apply(handler);
    }

    private void draw(Runnable window) {
        ImGuiStandIn.newFrame();
        window.run();
        ImGuiStandIn.endFrame();
    }

    private void ui(String[] w, String rest) {
        switch (w[1]) {
            case "click" -> {
                List<String> words = new ArrayList<>(Arrays.asList(rest.split("\\s+")));
                String kind = "left";
                if (words.size() > 1 && (words.get(words.size() - 1).equals("right") || words.get(words.size() - 1).equals("double"))) {
                    kind = words.remove(words.size() - 1);
                }
                int n = 1;
                if (words.size() > 1 && words.get(words.size() - 1).matches("\\d+")) n = Integer.parseInt(words.remove(words.size() - 1));
                String label = String.join(" ", words);
                if (label.length() > 1 && label.startsWith("\"") && label.endsWith("\"")) label = label.substring(1, label.length() - 1);
                ImGuiStandIn.queueClick(label, n, kind);
            }
            case "mouse" -> ImGuiStandIn.mouse(Float.parseFloat(w[2]), Float.parseFloat(w[3]), w.length > 4 ? w[4] : "move");
            case "type", "edit" -> ImGuiStandIn.queueText(rest, w[1].equals("type"));
            case "wheel" -> ImGuiStandIn.queueWheel(Float.parseFloat(w[2]));
            case "set" -> {
                List<String> words = new ArrayList<>(Arrays.asList(rest.split("\\s+")));
                List<Float> values = new ArrayList<>();
                while (words.size() > 1 && words.get(words.size() - 1).matches("-?[0-9.]+")) values.add(0, Float.parseFloat(words.remove(words.size() - 1)));
                float[] v = new float[values.size()];
                for (int i = 0; i < v.length; i++) v[i] = values.get(i);
                ImGuiStandIn.queueValues(String.join(" ", words), v);
            }
            default -> throw new IllegalArgumentException("no ui action " + w[1]);
        }
        System.out.println("[ui] queued for the next frame");
    }

    private void entities(class_3218 world) {
        EditorState state = EditorStateManager.getCurrent();
        for (class_1297 entity : world.entityList()) {
            StringBuilder line = new StringBuilder("  ").append(entity.describe());
            UUID id = entity.method_5667();
            if (state.nameOverride.containsKey(id)) line.append(" shown as '").append(state.nameOverride.get(id)).append('\'');
            if (state.skinOverrideFromFile.containsKey(id)) line.append(" skin from ").append(state.skinOverrideFromFile.get(id).path);
            else if (state.skinOverride.containsKey(id)) line.append(" skin of ").append(state.skinOverride.get(id).getName());
            System.out.println(line);
        }
        List<String> names = new ArrayList<>();
        for (class_3222 player : server.method_3760().method_14571()) names.add(player.method_5477().getString());
        System.out.println("[server] players: " + String.join(", ", names));
    }

    // ---- commands -------------------------------------------------------------

    private void command(String text) throws Exception {
        if (text.endsWith("?")) {
            System.out.println("[chat] suggestions: " + dispatcher.suggest(text.substring(0, text.length() - 1), this));
            return;
        }
        String literal = text.split("\\s+")[0];
        if (dispatcher.knows(literal)) {
            try {
                dispatcher.execute(text, this);
            } catch (CommandSyntaxException e) {
                System.out.println("[chat] " + e.getMessage());
            }
        } else if (server != null) {
            server.runCommand(viewer, text);
            syncClient();
        } else {
            System.out.println("[chat] Unknown command: " + literal);
        }
    }

    /**
     * Here feedback is printed to standard output. In Fabric the message is added to the in-game
     * chat HUD instead.
     */
    @Override
    public void sendFeedback(class_2561 message) {
        System.out.println("[chat] " + message.getString());
    }

}
