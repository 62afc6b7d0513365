// Stand-in for Flashback (MinecraftKeyframeHandler): applies keyframe changes to the client; a camera
// position moves the camera entity so that its eyes are there.
package com.moulberry.flashback.keyframe.handler;

import org.joml.Vector3d;

import net.minecraft.class_310;
import net.minecraft.class_742;

public class MinecraftKeyframeHandler {
    private final class_310 client;

    public MinecraftKeyframeHandler(class_310 client) {
        this.client = client;
    }

    public void applyCameraPosition(Vector3d position, double yaw, double pitch, double roll) {
        class_742 player = client.field_1724;
        if (player == null) return;
        player.method_5808(position.x, position.y - player.method_5751(), position.z, (float) yaw, (float) pitch);
        player.method_5847((float) yaw);
        System.out.printf("[keyframe] camera moved to %.2f %.2f %.2f yaw %.1f pitch %.1f roll %.1f%n",
                position.x, position.y, position.z, yaw, pitch, roll);
    }
}
