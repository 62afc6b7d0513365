/*
 * Appends a drone-camera section to Flashback's preferences popup. It is injected before each
 * endPopupModalCloseable call in the static render method, so it draws inside the modal. Each
 * frame it fetches the FpvConfig from FpvController and shows sliders that write back into it and
 * save at once. Its buttons hand conversion and clearing to FpvController, and a short-lived
 * status line reports the last keyframe write.
 */
package pdx.dev.fbactors.mixin;

import com.moulberry.flashback.editor.ui.ImGuiHelper;
import com.moulberry.flashback.editor.ui.windows.PreferencesWindow;

import imgui.moulberry90.ImGui;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import pdx.dev.fbactors.fpv.FpvConfig;
import pdx.dev.fbactors.fpv.FpvController;

/** Adds the drone / FPV settings section to the Flashback preferences window. */
@Mixin(value = PreferencesWindow.class, remap = false)
public class MixinPreferencesWindow {

    @Inject(method = "render", at = @At(value = "INVOKE",
        target = "Lcom/moulberry/flashback/editor/ui/ImGuiHelper;endPopupModalCloseable()V"))
    private static void fbactors$fpvSection(CallbackInfo ci) {
        FpvConfig cfg = FpvController.cfg();
        ImGuiHelper.separatorWithText("Drone camera");

        ImGui.textWrapped("\"New drone take\" sits under \"New actor take\" in the timeline. Click it to start flying the camera: WASD to move, Space up, Shift/Ctrl down, arrow keys to look - just a normal free camera. Click it again to stop and convert the flight into a smooth banked drone path on the Drone lane. J pauses/resumes mid-flight, and Convert below re-runs the conversion.");

        ImGui.text("Recorded ticks: " + FpvController.recordedTickCount());

        // ImGui sliders edit through a one-element array. The config value is copied in and
        // written back only when sliderFloat reports a change, so frames where nothing moved do
        // not trigger a save.
        float[] camSpeed = {cfg.camSpeed};
        if (ImGui.sliderFloat("Camera speed (m/s)", camSpeed, 1f, 60f, "%.0f")) { cfg.camSpeed = camSpeed[0]; FpvController.save(); }

        float[] turnSpeed = {cfg.turnSpeed};
        if (ImGui.sliderFloat("Turn rate (deg/s)", turnSpeed, 10f, 360f, "%.0f")) { cfg.turnSpeed = turnSpeed[0]; FpvController.save(); }

        float[] bank = {cfg.bankStrength};
        // Bank strength is limited by the slider to 0 through 2 and shown with two decimals,
        // unlike the whole-number speed sliders.
        if (ImGui.sliderFloat("Bank strength", bank, 0f, 2f, "%.2f")) { cfg.bankStrength = bank[0]; FpvController.save(); }
        ImGuiHelper.tooltip("How hard the converted path banks (rolls) into turns.");

        if (ImGui.button("Convert drone recording to path")) {
            FpvController.convertDroneRecording();
        }
        ImGuiHelper.tooltip("Smooth the recorded movement into camera keyframes on the Drone element and release the camera.");
        if (ImGui.button("Clear drone recording")) {
            FpvController.clearDroneRecording();
        }
        ImGuiHelper.tooltip("Discard the recorded movement and any keyframes on the Drone element.");
        // Shows only while the last write count is non-negative and under 4000 ms old. For
        // example, a write 3.9 s ago still shows, while one 4 s ago is hidden.
        if (FpvController.lastWrittenCount() >= 0 && FpvController.lastWriteAgeMs() < 4000) {
            ImGui.text("Wrote " + FpvController.lastWrittenCount() + " camera keyframes");
        }
    }
}
