// Stand-in for Minecraft (VoxelShape): a block's collision shape, either empty or the full cube.
package net.minecraft;

public final class class_265 {
    static final class_265 EMPTY = new class_265(true);
    static final class_265 FULL = new class_265(false);

    private final boolean empty;

    private class_265(boolean empty) {
        this.empty = empty;
    }

    public boolean method_1110() {
        return empty;
    }
}
