// Stand-in for Minecraft (Packet): something sent over a connection; its text is what the player sees.
package net.minecraft;

public interface class_2596<T> {
}
