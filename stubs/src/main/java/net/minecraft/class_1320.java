// Stand-in for Minecraft (EntityAttribute): a named attribute with its base value.
package net.minecraft;

public record class_1320(String name, double base) {
}
