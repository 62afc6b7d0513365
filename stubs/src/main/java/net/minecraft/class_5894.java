// Stand-in for Minecraft (OverlayMessageS2CPacket): the action bar text.
package net.minecraft;

public record class_5894(class_2561 text) implements class_2596<Object> {
    @Override
    public String toString() { return "[action bar] " + text; }
}
