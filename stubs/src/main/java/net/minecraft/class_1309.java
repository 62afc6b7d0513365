// Stand-in for Minecraft (LivingEntity): health, equipment, hand swings, attributes and travel with
// gravity and drag.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

public class class_1309 extends class_1297 {
    private static final int SWING_TICKS = 6;

    private float health = 20f;
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    public boolean field_6252;
    private int swingTicks;

    public class_1309(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    /**
     * Clamps to a fixed 0 to 20, while Minecraft clamps to the max-health attribute.
     */
    public void method_6033(float health) {
        this.health = Math.max(0f, Math.min(20f, health));
    }

    public class_1799 method_6118(class_1304 slot) {
        return equipment.getOrDefault(slot, class_1799.field_8037);
    }

    public void method_5673(class_1304 slot, class_1799 stack) {
        equipment.put(slot, stack);
    }

    public boolean method_6128() { return method_5795(7); }

    /** The attribute's base value; attack damage adds the main hand item's damage. */
    public double method_45325(class_6880<class_1320> attribute) {
        // No modifiers are applied, only the base and the main-hand item's damage, unlike
        // Minecraft's attribute container.
        double value = attribute.comp_349().base();
        if (attribute == class_5134.field_23721) value += method_6118(class_1304.MAINHAND).method_7909().attackDamage;
        return value;
    }

    public void method_23667(class_1268 hand, boolean updateSelf) {
        field_6252 = true;
        swingTicks = 0;
        if (method_37908() != null && !method_37908().method_8608()) {
            System.out.println("[world] " + method_5477() + " swings " + (hand == class_1268.field_5808 ? "main hand" : "off hand"));
        }
    }

    /** The hand swing runs for a few ticks, then ends. */
    public void method_6119() {
        if (field_6252 && ++swingTicks >= SWING_TICKS) {
            field_6252 = false;
            swingTicks = 0;
        }
    }

    @Override
    public void method_5773() {
        method_6119();
    }

    /** Moves by the velocity, then applies gravity and drag. */
    public void method_6091(class_243 input) {
        // The input argument is ignored, while Minecraft turns it into movement.
        class_243 v = method_18798();
        moveWithCollisions(v.field_1352, v.field_1351, v.field_1350);
        v = method_18798();
        double drag = method_24828() ? 0.546 : 0.91;
        method_18800(v.field_1352 * drag, (v.field_1351 - 0.08) * 0.98, v.field_1350 * drag);
    }

    @Override
    public String describe() {
        StringBuilder line = new StringBuilder(super.describe());
        if (method_6128()) line.append(" fall-flying");
        line.append(String.format(" health %.1f", health));
        equipment.forEach((slot, stack) -> {
            if (!stack.method_7960()) line.append(' ').append(slot.name().toLowerCase()).append('=').append(stack);
        });
        return line.toString();
    }
}
