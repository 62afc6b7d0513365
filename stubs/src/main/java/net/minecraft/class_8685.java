// Stand-in for Minecraft (SkinTextures): the texture id of a skin.
package net.minecraft;

public record class_8685(class_2960 comp_1626) {
}
