// Stand-in for Minecraft (EntityAttributes): the attributes the mod reads.
package net.minecraft;

public final class class_5134 {
    public static final class_6880<class_1320> field_23721 = new class_6880<>(new class_1320("attack_damage", 1.0));
    public static final class_6880<class_1320> field_23718 = new class_6880<>(new class_1320("knockback_resistance", 0.0));

    private class_5134() {}
}
