// Stand-in for Minecraft (ItemStack): an item and a count.
package net.minecraft;

public class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0);

    private final class_1792 item;
    private final int count;

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean method_7960() {
        return item == class_1802.field_8162 || count <= 0;
    }

    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    @Override
    public String toString() {
        // The text is the id followed by an x-count, while Minecraft's ItemStack text puts the
        // count first.
        return method_7960() ? "empty" : item + (count > 1 ? " x" + count : "");
    }
}
