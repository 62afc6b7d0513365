// Stand-in for Minecraft (PlayerManager): the server's players; a new player gets its connection and
// is placed into its level, and stays on the list until it is removed from it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    public class_3222 method_14602(UUID uuid) {
        for (class_3222 player : players) {
            if (!player.method_31481() && player.method_5667().equals(uuid)) return player;
        }
        return null;
    }

    public void method_14570(class_2535 connection, class_3222 player, class_8792 clientData) {
        player.field_13987 = new class_3244(server, connection, player);
        players.add(player);
        player.method_37908().method_8649(player);
    }

    /** Takes the player off the list and out of its level. */
    public void method_14611(class_3222 player) {
        players.remove(player);
        player.method_31472();
    }

    public List<class_3222> method_14571() {
        return players;
    }
}
