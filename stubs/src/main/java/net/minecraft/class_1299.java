// Stand-in for Minecraft (EntityType).
package net.minecraft;

/**
 * Only an id here; Minecraft's type also carries its factory and size.
 */
public record class_1299<T>(String id) {
    public static final class_1299<class_1657> field_6097 = new class_1299<>("minecraft:player");
    public static final class_1299<class_1538> field_6112 = new class_1299<>("minecraft:lightning_bolt");
    public static final class_1299<class_1540> FALLING_BLOCK = new class_1299<>("minecraft:falling_block");
}
