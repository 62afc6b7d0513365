// Stand-in for Flashback (KeyframeChangeCameraPosition): moves the camera.
package com.moulberry.flashback.keyframe.change;

import com.moulberry.flashback.keyframe.handler.MinecraftKeyframeHandler;

import org.joml.Vector3d;

public record KeyframeChangeCameraPosition(Vector3d position, double yaw, double pitch, double roll) implements KeyframeChange {
    @Override
    public void apply(MinecraftKeyframeHandler handler) {
        handler.applyCameraPosition(position, yaw, pitch, roll);
    }
}
