// Stand-in for Flashback (CameraKeyframeType): camera keyframes, made at the current camera.
package com.moulberry.flashback.keyframe.types;

import com.moulberry.flashback.keyframe.KeyframeType;
import com.moulberry.flashback.keyframe.change.KeyframeChange;
import com.moulberry.flashback.keyframe.change.KeyframeChangeCameraPosition;
import com.moulberry.flashback.keyframe.impl.CameraKeyframe;

import org.joml.Vector3d;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4184;

public final class CameraKeyframeType implements KeyframeType<CameraKeyframe> {
    public static final CameraKeyframeType INSTANCE = new CameraKeyframeType();

    private CameraKeyframeType() {}

    @Override
    public String name() { return "Camera"; }

    @Override
    public String id() { return "camera"; }

    @Override
    public CameraKeyframe createDirect() {
        class_4184 camera = class_310.method_1551().camera;
        class_243 pos = camera.method_19326();
        return new CameraKeyframe(new Vector3d(pos.field_1352, pos.field_1351, pos.field_1350),
                camera.method_19330(), camera.method_19329(), 0f);
    }

    @Override
    public KeyframeCreatePopup<CameraKeyframe> createPopup() {
        // Gives the keyframe on the first render with no fields to edit, where Flashback's popup
        // lets the user enter values first.
        return this::createDirect;
    }

    @Override
    public Class<? extends KeyframeChange> keyframeChangeType() {
        return KeyframeChangeCameraPosition.class;
    }
}
