// Stand-in for Flashback (PreferencesWindow): the preferences popup.
package com.moulberry.flashback.editor.ui.windows;

import com.moulberry.flashback.editor.ui.ImGuiHelper;

import imgui.moulberry90.ImGui;

public final class PreferencesWindow {
    private PreferencesWindow() {}

    /**
     * Shows one fixed line of text, not Flashback's editable preferences.
     */
    public static void render() {
        ImGui.openPopup("Preferences");
        if (ImGuiHelper.beginPopup("Preferences")) {
            ImGuiHelper.separatorWithText("Flashback");
            ImGui.text("Keyframe interpolation: smooth");
            ImGuiHelper.endPopupModalCloseable();
        }
    }
}
