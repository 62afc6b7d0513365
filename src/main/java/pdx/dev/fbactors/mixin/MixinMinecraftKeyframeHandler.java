package pdx.dev.fbactors.mixin;

import com.moulberry.flashback.keyframe.handler.MinecraftKeyframeHandler;

import org.joml.Vector3d;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import pdx.dev.fbactors.actor.ActorMode;
import pdx.dev.fbactors.fpv.DroneMode;

/**
 * Lets the mod own the camera: while controlling an actor or flying the drone, Flashback's
 * keyframe interpolation must not overwrite the camera every frame.
 */
@Mixin(value = MinecraftKeyframeHandler.class, remap = false)
public class MixinMinecraftKeyframeHandler {

    /**
     * The HEAD injection cancels the entire camera write for this call, so the mod's own camera
     * placement survives that frame.
     */
    @Inject(method = "applyCameraPosition", at = @At("HEAD"), cancellable = true)
    public void fbactors$releaseCameraDuringTake(Vector3d position, double yaw, double pitch, double roll, CallbackInfo ci) {
        // Either mode is enough to block the write. When neither suppresses, Flashback's keyframe
        // camera applies as usual.
        if (ActorMode.suppressesCamera() || DroneMode.suppressesCamera()) {
            ci.cancel();
        }
    }
}
