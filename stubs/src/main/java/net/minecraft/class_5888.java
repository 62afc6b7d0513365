// Stand-in for Minecraft (ClearTitleS2CPacket).
package net.minecraft;

public record class_5888(boolean reset) implements class_2596<Object> {
    @Override
    public String toString() { return "[title cleared]"; }
}
