// Stand-in for Minecraft (ClientPlayNetworkHandler): the player list and commands sent to the server.
package net.minecraft;

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

public class class_634 {
    private final List<class_640> players;
    private final Consumer<String> server;

    public class_634(List<class_640> players, Consumer<String> server) {
        this.players = players;
        this.server = server;
    }

    public Collection<class_640> method_2880() { return players; }

    public void method_45730(String command) {
        server.accept(command);
    }
}
