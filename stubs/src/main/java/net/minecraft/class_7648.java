// Stand-in for Minecraft (PacketCallbacks).
package net.minecraft;

public interface class_7648 {
}
