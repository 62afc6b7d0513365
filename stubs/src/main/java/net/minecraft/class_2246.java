// Stand-in for Minecraft (Blocks): air, stone and the anvil, registered by id.
package net.minecraft;

public final class class_2246 {
    public static final class_2248 field_10124 = class_7923.field_41175.register("minecraft:air", new class_2248(false));
    public static final class_2248 field_10340 = class_7923.field_41175.register("minecraft:stone", new class_2248(true));
    /**
     * The anvil is a plain full cube here, while Minecraft's anvil shape is smaller.
     */
    public static final class_2248 field_10535 = class_7923.field_41175.register("minecraft:anvil", new class_2248(true));

    static {
        class_7923.field_41175.register("minecraft:dirt", new class_2248(true));
        class_7923.field_41175.register("minecraft:glass", new class_2248(true));
    }

    private class_2246() {}
}
