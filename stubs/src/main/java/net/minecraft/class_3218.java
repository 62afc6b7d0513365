// Stand-in for Minecraft (ServerWorld): a server level with its key, entities by UUID, particles and
// damage sources.
package net.minecraft;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final class_5321<class_1937> key;
    private final class_8109 damageSources = new class_8109();

    public class_3218(MinecraftServer server, class_5321<class_1937> key) {
        super(false);
        this.server = server;
        this.key = key;
    }

    public MinecraftServer method_8503() { return server; }

    public class_5321<class_1937> method_27983() { return key; }

    public class_8109 method_48963() { return damageSources; }

    public class_1297 method_14190(UUID uuid) {
        for (class_1297 entity : entityList()) {
            if (entity.method_5667().equals(uuid)) return entity;
        }
        return null;
    }

    public <T extends class_2394> int method_14199(T particle, double x, double y, double z, int count,
                                                  double dx, double dy, double dz, double speed) {
        // Gives back the count asked for, while Minecraft gives the number of players the
        // particles were sent to.
        System.out.printf("[particles] %d %s at %.1f %.1f %.1f speed %.2f%n", count, particle, x, y, z, speed);
        return count;
    }
}
