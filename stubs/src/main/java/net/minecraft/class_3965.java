// Stand-in for Minecraft (BlockHitResult): the block a use aims at.
package net.minecraft;

public record class_3965(class_2338 pos) {
}
