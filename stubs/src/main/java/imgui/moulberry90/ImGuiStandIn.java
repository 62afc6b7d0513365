// Stand-in for ImGui: the immediate-mode state behind ImGui's calls. Items are laid out in rows
// (line height, spacing, cursor, same line, scroll), kept under an ID stack, with open popups and
// menus; each item and draw call is printed. Input from the console is queued for the next frame.
package imgui.moulberry90;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ImGuiStandIn {
    static final float FONT = 13f, CHAR_WIDTH = 7f, SPACING_X = 8f, SPACING_Y = 4f, PAD_X = 4f, PAD_Y = 3f;

    /** A window, child, popup or menu being drawn. */
    private static final class Win {
        final String id;
        final float x, y, w, h;
        final int flags;
        float cursorX, cursorY, prevX, prevY, prevH, lineH, maxY;
        float scrollY;

        Win(String id, float x, float y, float w, float h, int flags, float scrollY) {
            this.id = id;
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            this.flags = flags;
            this.scrollY = scrollY;
            this.cursorX = x;
            this.cursorY = y - scrollY;
            this.maxY = cursorY;
        }
    }

    private record Click(String label, int n, String kind) {}

    private static final Deque<Win> windows = new ArrayDeque<>();
    private static final Deque<String> ids = new ArrayDeque<>();
    private static final Set<String> openPopups = new HashSet<>();
    private static final Set<String> openMenus = new HashSet<>();
    private static final Deque<String> begunPopups = new ArrayDeque<>();
    private static final Map<String, float[]> popupAt = new HashMap<>();
    private static final Map<String, float[]> scroll = new HashMap<>();

    // input for the next frame
    private static final List<Click> clicks = new ArrayList<>();
    private static final Map<Click, Integer> seen = new HashMap<>();
    private static final Deque<Typed> typed = new ArrayDeque<>();
    private static final Map<String, float[]> values = new HashMap<>();
    private static float mouseX = -1, mouseY = -1;
    private static boolean mouseDown, clickNext, doubleNext, rightNext;
    private static float wheelNext;

    // this frame
    static float wheel;
    static boolean wantTextInput;
    private static boolean textActive, mouseClicked, mouseDouble, itemDouble, mouseRight;
    private static float nextWidth = -1;
    private static float itemX, itemY, itemW, itemH;
    private static boolean itemHovered, itemLeft, itemRight;

    private ImGuiStandIn() {}

    // ---- console input ------------------------------------------------------

    public static void queueClick(String label, int n, String kind) { clicks.add(new Click(label, n, kind)); }

    public static void queueText(String text, boolean enter) { typed.add(new Typed(text, enter)); }

    public static void queueValues(String label, float[] v) { values.put(label, v); }

    public static void queueWheel(float notches) { wheelNext = notches; }

    public static void mouse(float x, float y, String action) {
        mouseX = x;
        mouseY = y;
        switch (action) {
            case "down" -> { mouseDown = true; clickNext = true; }
            case "up" -> mouseDown = false;
            case "double" -> { clickNext = true; doubleNext = true; }
            case "right" -> rightNext = true;
            default -> { }
        }
    }

    // ---- frames and windows -------------------------------------------------

    public static void newFrame() {
        wheel = wheelNext;
        wheelNext = 0;
        mouseClicked = clickNext;
        mouseDouble = doubleNext;
        mouseRight = rightNext;
        clickNext = doubleNext = itemDouble = rightNext = false;
        wantTextInput = textActive;
        textActive = false;
        seen.clear();
        windows.clear();
        ids.clear();
        begunPopups.clear();
        itemX = itemY = itemH = 0;
    }

    /** Ends the frame: clicks that found no item are reported and dropped, like typed text and values. */
    public static void endFrame() {
        for (Click click : clicks) System.out.println("  (no item \"" + click.label + "\" #" + click.n + " to click)");
        clicks.clear();
        typed.clear();
        values.clear();
    }

    public static void begin(String name, float x, float y, float w, float h) {
        print(String.format("window %s (%.0f,%.0f %.0fx%.0f)", name, x, y, w, h));
        windows.push(new Win(name, x, y, w, h, 0, 0));
    }

    public static void end() {
        windows.pop();
    }

    static Win cur() { return windows.peek(); }

    /**
     * Always returns true here, whereas ImGui's BeginChild returns false when the child is clipped
     * or collapsed.
     */
    static boolean beginChild(String name, float w, float h, boolean border, int flags) {
        Win parent = cur();
        String id = scoped(name);
        float[] s = scroll.computeIfAbsent(id, k -> new float[2]);
        print(String.format("child %s (%.0f,%.0f %.0fx%.0f) flags 0x%02X scroll %.0f of %.0f", name, parent.cursorX,
                parent.cursorY, w, h, flags, s[0], s[1]));
        windows.push(new Win(id, parent.cursorX, parent.cursorY, w, h, flags, s[0]));
        return true;
    }

    static void endChild() {
        Win child = windows.pop();
        float content = child.maxY + child.scrollY - child.y;
        float max = Math.max(0, content - child.h);
        float[] s = scroll.get(child.id);
        s[0] = Math.max(0, Math.min(s[0], max));
        s[1] = max;
        boolean bar = (child.flags & 0x08) == 0 && max > 0;
        print(String.format("end child: content height %.0f, scroll max %.0f, scrollbar %s", content, max, bar ? "shown" : "hidden"));
        place(child.w, child.h);
    }

    static float scrollY() { return cur().scrollY; }

    static float scrollMaxY() {
        float[] s = scroll.get(cur().id);
        return s == null ? 0 : s[1];
    }

    static void setScrollY(float y) {
        float[] s = scroll.computeIfAbsent(cur().id, k -> new float[2]);
        s[0] = y;
        print(String.format("scroll to %.0f", y));
    }

    // ---- layout -------------------------------------------------------------

    static void place(float w, float h) {
        Win win = cur();
        float lineH = Math.max(h, win.lineH);
        itemX = win.cursorX;
        itemY = win.cursorY;
        itemW = w;
        itemH = h;
        win.prevX = itemX + w;
        win.prevY = itemY;
        win.prevH = lineH;
        win.cursorX = win.x;
        win.cursorY = itemY + lineH + SPACING_Y;
        win.lineH = 0;
        win.maxY = Math.max(win.maxY, itemY + h);
    }

    static void sameLine() {
        Win win = cur();
        win.cursorX = win.prevX + SPACING_X;
        win.cursorY = win.prevY;
        win.lineH = win.prevH;
    }

    static void setCursorPosX(float x) { cur().cursorX = cur().x + x; }

    static void setCursorPosY(float y) { cur().cursorY = cur().y - cur().scrollY + y; }

    static float cursorX() { return cur().cursorX; }

    static float cursorY() { return cur().cursorY; }

    static float availX() { return cur().x + cur().w - cur().cursorX; }

    /**
     * Every character counts as CHAR_WIDTH here, so "il" and "WW" both measure 14, whereas ImGui
     * adds up each glyph's own advance in the font.
     */
    static float width(String text) { return visible(text).length() * CHAR_WIDTH; }

    static float takeWidth(float fallback) {
        float w = nextWidth > 0 ? nextWidth : fallback;
        nextWidth = -1;
        return w;
    }

    static void nextWidth(float w) { nextWidth = w; }

    /** Places an item, works out whether it is hovered and clicked, and prints it. */
    static boolean item(String kind, String label, float w, float h, String detail) {
        place(w, h);
        Win win = cur();
        // Only the item's own rectangle and its window's rectangle are tested; ImGui also reports
        // not hovered when another window lies over the item.
        itemHovered = mouseX >= itemX && mouseX < itemX + w && mouseY >= itemY && mouseY < itemY + h
                && mouseX >= win.x && mouseX < win.x + win.w && mouseY >= win.y && mouseY < win.y + win.h;
        itemLeft = itemHovered && mouseClicked;
        itemRight = itemHovered && mouseRight;
        Iterator<Click> it = clicks.iterator();
        while (it.hasNext()) {
            Click click = it.next();
            if (!matches(label, click.label)) continue;
            int count = seen.merge(click, 1, Integer::sum);
            if (count != click.n) continue;
            it.remove();
            if (click.kind.equals("right")) itemRight = true;
            else itemLeft = true;
            if (click.kind.equals("double")) itemDouble = true;
        }
        String shown = visible(label).isEmpty() ? label : visible(label);
        print(String.format("%s \"%s\" (%.0f,%.0f %.0fx%.0f)%s%s", kind, shown, itemX, itemY, w, h, detail,
                itemLeft ? " <- clicked" : itemRight ? " <- right-clicked" : ""));
        return itemLeft;
    }

    private static boolean matches(String label, String wanted) {
        String shown = visible(label);
        if (label.equals(wanted) || shown.equals(wanted)) return true;
        int space = shown.indexOf(' ');
        return space > 0 && shown.chars().limit(space).allMatch(c -> c > 0x2000) && shown.substring(space + 1).equals(wanted);
    }

    static String visible(String label) {
        int hash = label.indexOf("##");
        return hash < 0 ? label : label.substring(0, hash);
    }

    /**
     * Any button other than 0 and 1 gives false here, whereas ImGui also reports the middle button
     * (2).
     */
    static boolean itemClicked(int button) { return button == 0 ? itemLeft : button == 1 && itemRight; }

    static boolean itemHovered() { return itemHovered; }

    static boolean mouseClicked(int button) { return button == 0 ? mouseClicked : button == 1 && mouseRight; }

    /**
     * Only button 0 is tracked for double-clicks and for held-down state, unlike ImGui, which
     * tracks each mouse button.
     */
    static boolean mouseDouble(int button) { return button == 0 && (mouseDouble || itemDouble); }

    static boolean mouseDown(int button) { return button == 0 && mouseDown; }

    static float mouseX() { return mouseX; }

    static float mouseY() { return mouseY; }

    static boolean windowHovered() {
        Win win = cur();
        return mouseX >= win.x && mouseX < win.x + win.w && mouseY >= win.y && mouseY < win.y + win.h;
    }

    // ---- fields -------------------------------------------------------------

    /** Text typed into a field, then Enter pressed or not. */
    record Typed(String text, boolean enter) {}

    static Typed typedText() {
        textActive = true;
        Typed text = typed.poll();
        if (text != null && text.enter()) textActive = false;
        return text;
    }

    static float[] value(String label) {
        float[] v = values.remove(label);
        if (v == null) v = values.remove(visible(label));
        return v;
    }

    // ---- IDs, popups and menus ----------------------------------------------

    static void pushId(String id) { ids.push(id); }

    static void popId() { ids.pop(); }

    static String scoped(String name) {
        StringBuilder path = new StringBuilder();
        ids.descendingIterator().forEachRemaining(id -> path.append(id).append('/'));
        return path.append(name).toString();
    }

    static void openPopup(String name) {
        String id = scoped(name);
        openPopups.add(id);
        // The popup is anchored at the bottom-left of the last item, whereas ImGui opens it at the
        // mouse position of the OpenPopup call.
        popupAt.put(id, new float[] {itemX, itemY + itemH});
        print("opens popup " + name);
    }

    static boolean beginPopup(String name) {
        String id = scoped(name);
        if (!openPopups.contains(id)) return false;
        float[] at = popupAt.getOrDefault(id, new float[] {mouseX, mouseY});
        print("popup " + name + " {");
        // Each popup is a fixed 320x400 here, whereas ImGui sizes a popup to fit its content by
        // default.
        windows.push(new Win(id, at[0], at[1], 320, 400, 0, 0));
        begunPopups.push(id);
        return true;
    }

    static void endPopup() {
        windows.pop();
        begunPopups.pop();
        print("}");
    }

    static void closeCurrentPopup() {
        if (!begunPopups.isEmpty()) openPopups.remove(begunPopups.peek());
        openMenus.clear();
    }

    /** A clicked menu item closes the popups it sits in. */
    static void closeBegunPopups() {
        openPopups.removeAll(begunPopups);
        openMenus.clear();
    }

    static boolean beginMenu(String label) {
        String id = scoped(label);
        if (item("menu", label, width(label) + 2 * PAD_X, FONT, openMenus.contains(id) ? " >" : "")) {
            if (!openMenus.remove(id)) openMenus.add(id);
        }
        if (!openMenus.contains(id)) return false;
        print("menu " + visible(label) + " {");
        windows.push(new Win(id, itemX + 160, itemY, 260, 400, 0, 0));
        return true;
    }

    static void endMenu() {
        windows.pop();
        print("}");
    }

    // ---- printing -----------------------------------------------------------

    static void print(String line) {
        System.out.println("  ".repeat(Math.max(1, windows.size())) + line);
    }

    static String colour(int abgr) {
        return String.format("#%02X%02X%02X/%02X", abgr & 0xFF, abgr >>> 8 & 0xFF, abgr >>> 16 & 0xFF, abgr >>> 24 & 0xFF);
    }
}
