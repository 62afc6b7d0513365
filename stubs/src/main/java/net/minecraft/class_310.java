// Stand-in for Minecraft (MinecraftClient): the client with its run directory, world, player,
// connection, texture manager, window and camera.
package net.minecraft;

import java.io.File;

public class class_310 {
    private static class_310 instance;

    public final File field_1697;
    public class_638 field_1687;
    public class_742 field_1724;
    private class_634 networkHandler;
    private final class_1060 textureManager = new class_1060();
    private final class_1041 window;
    public final class_4184 camera = new class_4184();

    public class_310(File runDirectory, class_1041 window) {
        this.field_1697 = runDirectory;
        this.window = window;
        instance = this;
    }

    public static class_310 method_1551() { return instance; }

    public class_1060 method_1531() { return textureManager; }

    public class_1041 method_22683() { return window; }

    public class_634 method_1562() { return networkHandler; }

    public void setNetworkHandler(class_634 handler) { this.networkHandler = handler; }
}
