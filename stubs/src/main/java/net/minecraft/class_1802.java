// Stand-in for Minecraft (Items): a handful of items, registered by id.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8162 = class_7923.field_41178.register("minecraft:air", new class_1792(0));

    static {
        // Damage sits on the item here, while Minecraft gives it through attribute modifiers.
        for (String id : new String[] {"iron_helmet", "iron_chestplate", "iron_leggings", "iron_boots",
                "diamond_helmet", "diamond_chestplate", "elytra", "shield", "bow", "stick", "stone"}) {
            class_7923.field_41178.register("minecraft:" + id, new class_1792(0));
        }
        class_7923.field_41178.register("minecraft:wooden_sword", new class_1792(4));
        class_7923.field_41178.register("minecraft:iron_sword", new class_1792(6));
        class_7923.field_41178.register("minecraft:diamond_sword", new class_1792(7));
        class_7923.field_41178.register("minecraft:diamond_axe", new class_1792(9));
    }

    private class_1802() {}
}
