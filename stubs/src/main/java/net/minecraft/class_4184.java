// Stand-in for Minecraft (Camera): set up from its entity's eyes and look each frame.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_4184 {
    private class_243 pos = class_243.field_1353;
    private final Quaternionf rotation = new Quaternionf();

    public void method_19321(class_1937 area, class_1297 entity, boolean thirdPerson, boolean inverseView, float tickDelta) {
        pos = new class_243(entity.method_23317(), entity.method_23318() + entity.method_5751(), entity.method_23321());
        rotation.rotationYXZ((float) Math.PI - (float) Math.toRadians(entity.method_36454()),
                -(float) Math.toRadians(entity.method_36455()), 0f);
    }

    public class_243 method_19326() { return pos; }

    public Quaternionf method_23767() { return rotation; }

    /** Yaw of the direction the rotation faces, in degrees. */
    public float method_19330() {
        Vector3f facing = facing();
        return (float) Math.toDegrees(Math.atan2(-facing.x, facing.z));
    }

    /** Pitch of the direction the rotation faces, in degrees (down is positive). */
    public float method_19329() {
        return (float) -Math.toDegrees(Math.asin(Math.max(-1f, Math.min(1f, facing().y))));
    }

    private Vector3f facing() {
        return new Vector3f(0f, 0f, -1f).rotate(method_23767());
    }
}
