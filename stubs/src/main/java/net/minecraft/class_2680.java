// Stand-in for Minecraft (BlockState): a block's state; its collision shape is full or empty.
package net.minecraft;

public class class_2680 {
    private final class_2248 block;
    private final boolean solid;

    public class_2680(class_2248 block, boolean solid) {
        this.block = block;
        this.solid = solid;
    }

    public class_2248 method_26204() {
        return block;
    }

    public class_265 method_26220(class_1922 world, class_2338 pos) {
        return solid ? class_265.FULL : class_265.EMPTY;
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
