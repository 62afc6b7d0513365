// Stand-in for Minecraft (Registries): the item and block registries.
package net.minecraft;

public final class class_7923 {
    public static final class_7922<class_1792> field_41178 = new class_7922<>("minecraft:air");
    public static final class_7922<class_2248> field_41175 = new class_7922<>("minecraft:air");

    static {
        // Reading the fields starts their classes' filling; null while one is already filling.
        java.util.Objects.hash(class_1802.field_8162, class_2246.field_10124);
    }

    private class_7923() {}
}
