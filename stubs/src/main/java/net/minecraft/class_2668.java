// Stand-in for Minecraft (GameStateChangeS2CPacket): here, the player's new game mode.
package net.minecraft;

public record class_2668(class_1934 mode) implements class_2596<Object> {
    @Override
    public String toString() { return "[game mode] " + mode; }
}
