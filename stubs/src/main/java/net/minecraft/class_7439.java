// Stand-in for Minecraft (GameMessageS2CPacket): a chat line.
package net.minecraft;

public record class_7439(class_2561 text) implements class_2596<Object> {
    @Override
    public String toString() { return "[chat] " + text; }
}
