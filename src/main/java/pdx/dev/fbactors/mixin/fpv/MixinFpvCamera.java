/*
 * Lets the drone controller drive the game camera. After each camera update the controller is
 * ticked with this camera. While the controller is active, the position and rotation getters
 * return its values instead; priority 100 sets this mixin's order among others on the class.
 */
package pdx.dev.fbactors.mixin.fpv;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_4184;

import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import pdx.dev.fbactors.fpv.FpvController;

/**
 * Glues the drone/FPV camera to the game render path: overrides the camera's position and
 * rotation while the drone controller is active.
 */
@Mixin(value = class_4184.class, priority = 100)
public class MixinFpvCamera {

    /** Advances the drone controller once per camera update. */
    @Inject(method = "method_19321", at = @At("RETURN"))
    private void fbactors$fpvCamera(class_1937 level, class_1297 entity, boolean detached,
                                    boolean thirdPersonReverse, float partialTick, CallbackInfo ci) {
        // partialTick is scaled by 0.05 before passing, so 0.5 arrives as 0.025.
        FpvController.frameTick(partialTick * 0.05f, this);
    }

    @Inject(method = "method_19326", at = @At("HEAD"), cancellable = true)
    private void fbactors$fpvPosition(CallbackInfoReturnable<class_243> cir) {
        // When inactive, the callback is left alone and the original position is returned.
        if (FpvController.active()) {
            cir.setReturnValue(new class_243(FpvController.cameraX(), FpvController.cameraY(), FpvController.cameraZ()));
        }
    }

    /**
     * Injected at return, so the original rotation is computed first and replaced only while
     * active.
     */
    @Inject(method = "method_23767", at = @At("RETURN"), cancellable = true)
    private void fbactors$fpvRotation(CallbackInfoReturnable<Quaternionf> cir) {
        if (FpvController.active()) {
            cir.setReturnValue(FpvController.viewQuaternion());
        }
    }
}
