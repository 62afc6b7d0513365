// Stand-in for Minecraft (Window): the game window; a real GLFW window only when a display is there.
package net.minecraft;

public class class_1041 {
    private final long handle;

    public class_1041(long handle) {
        this.handle = handle;
    }
}
