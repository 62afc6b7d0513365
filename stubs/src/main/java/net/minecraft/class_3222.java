// Stand-in for Minecraft (ServerPlayerEntity): a player on the server with a connection, a game mode
// and a camera entity.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public class_3244 field_13987;
    public final MinecraftServer server;
    private class_1934 gameMode = class_1934.field_9215;
    private class_1297 camera;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile, class_8791 options) {
        super(world, profile);
        this.server = server;
    }

    public MinecraftServer method_5682() {
        return server;
    }

    public boolean method_7336(class_1934 mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        if (field_13987 != null) field_13987.method_14364(new class_2668(mode));
        return true;
    }

    public class_1934 gameMode() { return gameMode; }

    @Override
    public boolean method_7325() { return gameMode == class_1934.field_9219; }

    @Override
    public boolean method_7337() { return gameMode == class_1934.field_9220; }

    public class_1297 method_14242() { return camera == null ? this : camera; }

    public void method_14224(class_1297 entity) {
        // Only stores the camera; Minecraft also sends the camera packet and moves the player to
        // the new camera entity.
        this.camera = entity == this ? null : entity;
    }

    @Override
    public void method_43502(class_2561 message, boolean overlay) {
        // Minecraft sends both kinds as one chat packet with an overlay flag instead.
        if (field_13987 != null) field_13987.method_14364(overlay ? new class_5894(message) : new class_7439(message));
    }

    /** The player's own part of the tick. */
    public void method_14226() {
        if (camera != null && camera.method_31481()) camera = null;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        method_14226();
    }

    @Override
    public String describe() {
        return super.describe() + " " + gameMode;
    }
}
