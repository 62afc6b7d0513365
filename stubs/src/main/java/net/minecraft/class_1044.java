// Stand-in for Minecraft (AbstractTexture): a loaded texture with a GL-like id.
package net.minecraft;

public class class_1044 {
    private static int nextGlId = 1;

    private final int glId = nextGlId++;
    public final int width, height;

    public class_1044(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int method_4624() { return glId; }
}
