// Stand-in for Minecraft (BlockEntity): the world here has none; the type is passed to break events.
package net.minecraft;

public class class_2586 {
}
