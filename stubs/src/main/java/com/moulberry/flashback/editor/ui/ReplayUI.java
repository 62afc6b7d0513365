// Stand-in for Flashback (ReplayUI): the editor's ImGui IO.
package com.moulberry.flashback.editor.ui;

import imgui.moulberry90.ImGui;
import imgui.moulberry90.ImGuiIO;

public final class ReplayUI {
    private ReplayUI() {}

    public static ImGuiIO getIO() { return ImGui.getIO(); }
}
