// Stand-in for Flashback (ImGuiHelper): Flashback's ImGui shortcuts.
package com.moulberry.flashback.editor.ui;

import imgui.moulberry90.ImGui;
import imgui.moulberry90.type.ImString;

public final class ImGuiHelper {
    private ImGuiHelper() {}

    public static boolean beginPopup(String id) { return ImGui.beginPopup(id); }

    /**
     * Gives a plain buffer, where Flashback's version also marks the ImString as resizable.
     */
    public static ImString createResizableImString(String text) { return new ImString(text); }

    public static String getString(ImString text) { return text.get(); }

    public static float calcTextWidth(String text) { return ImGui.calcTextWidth(text); }

    public static void separatorWithText(String text) { ImGui.separatorText(text); }

    public static void tooltip(String text) { ImGui.setItemTooltip(text); }

    /** Ends a modal popup that has a close button. */
    public static void endPopupModalCloseable() {
        ImGui.button("Close");
        ImGui.endPopup();
    }
}
