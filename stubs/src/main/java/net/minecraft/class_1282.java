// Stand-in for Minecraft (DamageSource).
package net.minecraft;

public record class_1282(String name) {
}
