// Stand-in for Minecraft (ServerPlayNetworkHandler): sends a player's packets through its connection.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3244 {
    private final class_2535 connection;
    public final class_3222 field_14140;

    public class_3244(MinecraftServer server, class_2535 connection, class_3222 player) {
        this.connection = connection;
        this.field_14140 = player;
    }

    public void method_14364(class_2596<?> packet) {
        connection.method_52906(packet, null, true);
    }
}
