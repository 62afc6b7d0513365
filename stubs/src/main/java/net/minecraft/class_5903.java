// Stand-in for Minecraft (SubtitleS2CPacket).
package net.minecraft;

public record class_5903(class_2561 text) implements class_2596<Object> {
    @Override
    public String toString() { return "[subtitle] " + text; }
}
