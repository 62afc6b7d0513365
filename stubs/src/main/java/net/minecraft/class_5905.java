// Stand-in for Minecraft (TitleFadeS2CPacket).
package net.minecraft;

public record class_5905(int fadeIn, int stay, int fadeOut) implements class_2596<Object> {
    @Override
    public String toString() { return "[title times] " + fadeIn + "/" + stay + "/" + fadeOut; }
}
