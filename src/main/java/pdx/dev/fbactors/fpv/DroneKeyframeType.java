package pdx.dev.fbactors.fpv;

import com.moulberry.flashback.keyframe.KeyframeType;
import com.moulberry.flashback.keyframe.change.KeyframeChange;
import com.moulberry.flashback.keyframe.change.KeyframeChangeCameraPosition;
import com.moulberry.flashback.keyframe.impl.CameraKeyframe;
import com.moulberry.flashback.keyframe.types.CameraKeyframeType;

import net.minecraft.class_1074;

/**
 * The keyframe type for drone keyframes. It carries no data of its own: it
 * reuses the stock {@link CameraKeyframeType}'s keyframes and create popup, and
 * its change type is Flashback's {@link KeyframeChangeCameraPosition}.
 */
public final class DroneKeyframeType implements KeyframeType<CameraKeyframe> {

    /**
     * The single shared instance; the private constructor prevents others.
     */
    public static final DroneKeyframeType INSTANCE = new DroneKeyframeType();

    private DroneKeyframeType() {}

    @Override
    public String name() {
        // Looked up through the translation key on every call, so the name follows the current
        // language.
        return class_1074.method_4662("fbactors.keyframe.drone");
    }

    @Override
    public String id() {
        // This is the only thing besides name() that sets drone keyframes apart from stock camera
        // keyframes, whose data and popup are reused.
        return "fbactors.drone";
    }

    @Override
    public CameraKeyframe createDirect() {
        return CameraKeyframeType.INSTANCE.createDirect();
    }

    @Override
    public KeyframeType.KeyframeCreatePopup<CameraKeyframe> createPopup() {
        return CameraKeyframeType.INSTANCE.createPopup();
    }

    @Override
    public Class<? extends KeyframeChange> keyframeChangeType() {
        return KeyframeChangeCameraPosition.class;
    }

}
