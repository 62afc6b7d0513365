// Stand-in for ImGui (ImGuiStyle): the spacing between items.
package imgui.moulberry90;

public class ImGuiStyle {
    public float getItemSpacingX() { return ImGuiStandIn.SPACING_X; }

    public float getItemSpacingY() { return ImGuiStandIn.SPACING_Y; }
}
