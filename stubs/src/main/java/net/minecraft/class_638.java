// Stand-in for Minecraft (ClientWorld): the client's level, holding the players it shows.
package net.minecraft;

import java.util.UUID;

public class class_638 extends class_1937 {
    public class_638() {
        super(true);
    }

    public class_1657 method_18470(UUID uuid) {
        for (class_1297 entity : entityList()) {
            if (entity instanceof class_1657 player && player.method_5667().equals(uuid)) return player;
        }
        return null;
    }
}
