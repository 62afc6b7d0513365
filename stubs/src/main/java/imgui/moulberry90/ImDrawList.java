// Stand-in for ImGui (ImDrawList): each draw call is printed with its coordinates.
package imgui.moulberry90;

public class ImDrawList {
    public void addRectFilled(float x0, float y0, float x1, float y1, int colour) {
        addRectFilled(x0, y0, x1, y1, colour, 0f);
    }

    public void addRectFilled(float x0, float y0, float x1, float y1, int colour, float rounding) {
        // Rounding is ignored; ImGui rounds corners by it.
        ImGuiStandIn.print(String.format("draw rect (%.0f,%.0f)-(%.0f,%.0f) %s", x0, y0, x1, y1, ImGuiStandIn.colour(colour)));
    }

    public void addText(float x, float y, int colour, String text) {
        ImGuiStandIn.print(String.format("draw text \"%s\" (%.0f,%.0f) %s", text, x, y, ImGuiStandIn.colour(colour)));
    }

    public void addImage(long textureId, float x0, float y0, float x1, float y1, float u0, float v0, float u1, float v1, int colour) {
        // Colour is ignored; ImGui tints the image by it.
        ImGuiStandIn.print(String.format("draw image texture %d (%.0f,%.0f)-(%.0f,%.0f) uv (%.3f,%.3f)-(%.3f,%.3f)",
                textureId, x0, y0, x1, y1, u0, v0, u1, v1));
    }

    public void addQuad(float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3, int colour) {
        ImGuiStandIn.print(String.format("draw quad (%.0f,%.0f) (%.0f,%.0f) (%.0f,%.0f) (%.0f,%.0f) %s",
                x0, y0, x1, y1, x2, y2, x3, y3, ImGuiStandIn.colour(colour)));
    }

    public void pushClipRect(float x0, float y0, float x1, float y1, boolean intersect) {
        // Intersect is ignored here, unlike ImGui.
        ImGuiStandIn.print(String.format("clip (%.0f,%.0f)-(%.0f,%.0f)", x0, y0, x1, y1));
    }

    public void popClipRect() {
        ImGuiStandIn.print("clip end");
    }
}
