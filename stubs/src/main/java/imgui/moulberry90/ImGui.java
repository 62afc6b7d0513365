// Stand-in for ImGui (ImGui): the calls Flashback and the mod make, over ImGuiStandIn.
package imgui.moulberry90;

import imgui.moulberry90.type.ImString;

public final class ImGui {
    private static final ImDrawList DRAW_LIST = new ImDrawList();
    private static final ImGuiStyle STYLE = new ImGuiStyle();
    private static final ImGuiIO IO = new ImGuiIO();
    /** The input text flag EnterReturnsTrue. */
    private static final int INPUT_ENTER_RETURNS_TRUE = 1 << 6;

    private ImGui() {}

    public static ImGuiIO getIO() { return IO; }
    public static ImGuiStyle getStyle() { return STYLE; }
    public static ImDrawList getWindowDrawList() { return DRAW_LIST; }

    public static float getTextLineHeight() { return ImGuiStandIn.FONT; }
    public static float getTextLineHeightWithSpacing() { return ImGuiStandIn.FONT + ImGuiStandIn.SPACING_Y; }
    public static float getFrameHeight() { return ImGuiStandIn.FONT + 2 * ImGuiStandIn.PAD_Y; }
    public static float calcTextWidth(String text) { return ImGuiStandIn.width(text); }

    /** Begins a top-level window at the given place and size. */
    public static void begin(String name, float x, float y, float width, float height) {
        ImGuiStandIn.begin(name, x, y, width, height);
    }

    public static void end() { ImGuiStandIn.end(); }

    public static void pushID(int id) { ImGuiStandIn.pushId(String.valueOf(id)); }
    public static void pushID(String id) { ImGuiStandIn.pushId(id); }
    public static void popID() { ImGuiStandIn.popId(); }

    public static boolean beginChild(String id, float width, float height, boolean border, int flags) {
        return ImGuiStandIn.beginChild(id, width, height, border, flags);
    }

    public static void endChild() { ImGuiStandIn.endChild(); }
    public static float getScrollY() { return ImGuiStandIn.scrollY(); }
    public static float getScrollMaxY() { return ImGuiStandIn.scrollMaxY(); }
    public static void setScrollY(float y) { ImGuiStandIn.setScrollY(y); }

    public static float getCursorScreenPosX() { return ImGuiStandIn.cursorX(); }
    public static float getCursorScreenPosY() { return ImGuiStandIn.cursorY(); }
    public static void setCursorPosX(float x) { ImGuiStandIn.setCursorPosX(x); }
    public static void setCursorPosY(float y) { ImGuiStandIn.setCursorPosY(y); }
    public static float getContentRegionAvailX() { return ImGuiStandIn.availX(); }
    public static void sameLine() { ImGuiStandIn.sameLine(); }
    public static void newLine() { ImGuiStandIn.place(0, ImGuiStandIn.FONT); }
    public static void setNextItemWidth(float width) { ImGuiStandIn.nextWidth(width); }

    public static void separator() { ImGuiStandIn.place(ImGuiStandIn.availX(), 1); }

    public static void separatorText(String text) { ImGuiStandIn.item("separator", text, ImGuiStandIn.availX(), ImGuiStandIn.FONT, ""); }

    public static void dummy(float width, float height) { ImGuiStandIn.item("dummy", "", width, height, ""); }

    public static void text(String text) { ImGuiStandIn.item("text", text, ImGuiStandIn.width(text), ImGuiStandIn.FONT, ""); }
    public static void textUnformatted(String text) { text(text); }

    public static void textDisabled(String text) {
        ImGuiStandIn.item("text", text, ImGuiStandIn.width(text), ImGuiStandIn.FONT, " disabled");
    }

    public static void textColored(int colour, String text) {
        ImGuiStandIn.item("text", text, ImGuiStandIn.width(text), ImGuiStandIn.FONT, " " + ImGuiStandIn.colour(colour));
    }

    public static void textWrapped(String text) {
        float avail = Math.max(ImGuiStandIn.CHAR_WIDTH, ImGuiStandIn.availX());
        float w = ImGuiStandIn.width(text);
        // Counts lines by width alone; ImGui breaks at word boundaries, which can take more lines.
        int lines = (int) Math.ceil(w / avail);
        ImGuiStandIn.item("text", text, Math.min(w, avail), lines * ImGuiStandIn.FONT, " wrapped");
    }

    public static boolean button(String label) {
        return button(label, ImGuiStandIn.width(label) + 2 * ImGuiStandIn.PAD_X, getFrameHeight());
    }

    public static boolean button(String label, float width, float height) {
        return ImGuiStandIn.item("button", label, width, height, "");
    }

    public static boolean invisibleButton(String id, float width, float height) {
        return ImGuiStandIn.item("invisible button", id, width, height, "");
    }

    public static boolean menuItem(String label) {
        boolean clicked = ImGuiStandIn.item("menu item", label, ImGuiStandIn.width(label) + 2 * ImGuiStandIn.PAD_X, ImGuiStandIn.FONT, "");
        if (clicked) ImGuiStandIn.closeBegunPopups();
        return clicked;
    }

    public static boolean beginMenu(String label) { return ImGuiStandIn.beginMenu(label); }
    public static void endMenu() { ImGuiStandIn.endMenu(); }

    public static void openPopup(String id) { ImGuiStandIn.openPopup(id); }
    public static boolean beginPopup(String id) { return ImGuiStandIn.beginPopup(id); }
    public static void endPopup() { ImGuiStandIn.endPopup(); }
    public static void closeCurrentPopup() { ImGuiStandIn.closeCurrentPopup(); }

    public static boolean inputText(String label, ImString text, int flags) {
        ImGuiStandIn.Typed typed = ImGuiStandIn.typedText();
        if (typed != null) text.set(typed.text());
        ImGuiStandIn.item("input", label, ImGuiStandIn.takeWidth(200), getFrameHeight(), " = \"" + text.get() + "\"");
        // each edit counts, unless the flag asks for Enter alone
        return typed != null && (typed.enter() || (flags & INPUT_ENTER_RETURNS_TRUE) == 0);
    }

    public static boolean sliderFloat(String label, float[] value, float min, float max, String format) {
        float[] set = ImGuiStandIn.value(label);
        if (set != null) value[0] = set[0]; // a typed value (Ctrl+click) is not clamped, as in ImGui
        ImGuiStandIn.item("slider", label, ImGuiStandIn.takeWidth(200), getFrameHeight(),
                " = " + String.format(format, value[0]) + " [" + min + ".." + max + "]");
        return set != null;
    }

    public static boolean colorPicker3(String label, float[] colour) {
        float[] set = ImGuiStandIn.value(label);
        if (set != null) System.arraycopy(set, 0, colour, 0, Math.min(3, set.length));
        ImGuiStandIn.item("colour picker", label, 200, 200,
                String.format(" = %.2f %.2f %.2f", colour[0], colour[1], colour[2]));
        return set != null;
    }

    public static boolean isItemClicked(int button) { return ImGuiStandIn.itemClicked(button); }
    /**
     * Always false; ImGui returns true in the frame the last item stops being active.
     */
    public static boolean isItemDeactivated() { return false; }
    public static boolean isWindowHovered() { return ImGuiStandIn.windowHovered(); }
    public static boolean isMouseClicked(int button) { return ImGuiStandIn.mouseClicked(button); }
    public static boolean isMouseDoubleClicked(int button) { return ImGuiStandIn.mouseDouble(button); }
    public static boolean isMouseDown(int button) { return ImGuiStandIn.mouseDown(button); }
    public static float getMousePosX() { return ImGuiStandIn.mouseX(); }
    public static float getMousePosY() { return ImGuiStandIn.mouseY(); }

    /**
     * Only printed; ImGui gives the next widget keyboard focus.
     */
    public static void setKeyboardFocusHere() { ImGuiStandIn.print("keyboard focus on the next item"); }

    public static void setMouseCursor(int cursor) {
        ImGuiStandIn.print("mouse cursor " + (cursor == 2 ? "move" : cursor == 4 ? "resize" : String.valueOf(cursor)));
    }

    public static void setTooltip(String text) { ImGuiStandIn.print("tooltip: " + text.replace("\n", " | ")); }

    public static void setItemTooltip(String text) {
        if (ImGuiStandIn.itemHovered()) setTooltip(text);
    }
}
