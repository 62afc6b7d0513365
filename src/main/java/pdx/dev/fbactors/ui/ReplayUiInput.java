package pdx.dev.fbactors.ui;

import com.moulberry.flashback.editor.ui.ReplayUI;

/** Reads the editor's ImGui IO (keyboard capture, wheel) with a safe fallback. */
public final class ReplayUiInput {
    private ReplayUiInput() {}

    public static boolean wantsText() {
        try {
            return ReplayUI.getIO().getWantTextInput();
        } catch (Exception ignored) {
            return false;
        }
    }

    public static float wheel() {
        try {
            return ReplayUI.getIO().getMouseWheel();
        } catch (Exception ignored) {
            return 0;
        }
    }
}
