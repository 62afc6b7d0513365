// Stand-in for ImGui (ImGuiIO): whether a text field wants the keyboard, and the mouse wheel.
package imgui.moulberry90;

public class ImGuiIO {
    public boolean getWantTextInput() { return ImGuiStandIn.wantTextInput; }

    public float getMouseWheel() { return ImGuiStandIn.wheel; }
}
