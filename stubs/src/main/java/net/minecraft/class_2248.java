// Stand-in for Minecraft (Block): a block that is solid or not.
package net.minecraft;

public class class_2248 {
    private final class_2680 defaultState;

    public class_2248(boolean solid) {
        this.defaultState = new class_2680(this, solid);
    }

    public class_2680 method_9564() {
        return defaultState;
    }

    @Override
    public String toString() {
        return String.valueOf(class_7923.field_41175.method_10221(this));
    }
}
