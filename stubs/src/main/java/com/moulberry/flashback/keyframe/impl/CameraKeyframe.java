// Stand-in for Flashback (CameraKeyframe): a camera position and rotation.
package com.moulberry.flashback.keyframe.impl;

import com.moulberry.flashback.keyframe.Keyframe;
import com.moulberry.flashback.keyframe.change.KeyframeChange;
import com.moulberry.flashback.keyframe.change.KeyframeChangeCameraPosition;

import org.joml.Vector3d;

public class CameraKeyframe extends Keyframe {
    public final Vector3d position;
    public final float yaw, pitch, roll;

    public CameraKeyframe(Vector3d position, float yaw, float pitch, float roll) {
        this.position = position;
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
    }

    @Override
    public KeyframeChange createChange() {
        return new KeyframeChangeCameraPosition(position, yaw, pitch, roll);
    }

    @Override
    public String toString() {
        return String.format("camera %.2f %.2f %.2f yaw %.1f pitch %.1f roll %.1f", position.x, position.y, position.z, yaw, pitch, roll);
    }
}
