// Stand-in for Minecraft (CommandRegistryAccess): handed to command registration.
package net.minecraft;

public class class_7157 {
}
