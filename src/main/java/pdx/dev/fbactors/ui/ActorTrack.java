/*
 * Draws the actor section of a replay timeline with ImGui: one row per actor, whose take is drawn
 * as a bar with trim ghosts, hit and death markers and a head icon, then a side menu for the
 * selected actor, a record row and a drone row. Every member is static and lives across frames.
 * Drag fields follow the one take being moved or trimmed, rename fields hold a name edit in
 * progress, and pending fields collect removals, duplicates, saves, seeks and drone starts or
 * stops raised while drawing. render is meant to be called each frame inside the timeline window.
 * It draws the rows in order and ends with flush, which clears the pending fields and hands the
 * queued work to the replay server's thread through execute.
 */
package pdx.dev.fbactors.ui;

import com.moulberry.flashback.Flashback;
import com.moulberry.flashback.editor.ui.ImGuiHelper;
import com.moulberry.flashback.playback.ReplayServer;

import imgui.moulberry90.ImDrawList;
import imgui.moulberry90.ImGui;
import imgui.moulberry90.type.ImString;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

import pdx.dev.fbactors.FlashbackActors;
import pdx.dev.fbactors.actor.Actor;
import pdx.dev.fbactors.actor.ActorMode;
import pdx.dev.fbactors.fpv.DroneMode;
import pdx.dev.fbactors.fpv.FpvController;
import pdx.dev.fbactors.take.ActorDeath;
import pdx.dev.fbactors.take.ActorTake;

/**
 * Timeline rows for authored actors: one row per {@link Actor} with its take
 * drawn as a bar on the timeline lane, followed by the record and drone rows.
 *
 * <p>Drag a bar to retime its take, drag its edges to trim, double-click it to
 * jump to the take's entrance. Changes to the world are queued while drawing
 * and applied once per frame from {@link #flush()}.</p>
 */
public final class ActorTrack {

    /**
     * Only static members are used, so the private constructor keeps the class from being
     * instantiated.
     */
    private ActorTrack() {}

    /**
     * Single-glyph strings drawn with addText next to invisible buttons or placed at the front of
     * row and menu labels.
     */
    private static final String ICON_VISIBLE = "\uE8F4";
    private static final String ICON_HIDDEN = "\uE8F5";
    private static final String ICON_DELETE = "\uE872";
    private static final String ICON_RECORD = "\uE04B";
    private static final String ICON_MENU = "\uE5D2";

    /**
     * Base for ImGui ID scopes. Actor rows push ID_BASE plus their index, the side menu, record
     * and drone rows push ID_BASE minus 2, 1 and 3, and death entries push ID_BASE + 0x2000 plus
     * their index. This lets widgets with the same label in different rows get distinct IDs.
     */
    private static final int ID_BASE = 133934080;
    private static final int WHITE = 0xFFFFFFFF;
    /**
     * Packed colours for the record and drone rows; DRONE_AMBER is also used for METEOR death
     * markers.
     */
    private static final int RECORD_RED = ActorColours.pack(255, 72, 72, 255);
    private static final int DRONE_AMBER = ActorColours.pack(255, 176, 84, 255);

    /**
     * Status text shown beside the drone row while System.currentTimeMillis is below
     * droneMessageUntil. Both are written inside the task flush hands to the replay server and
     * read while drawing, so they are volatile for visibility across those threads.
     */
    private static volatile @Nullable String droneMessage;
    private static volatile long droneMessageUntil;
    /**
     * Set by onClickDrone while drawing and read and reset by flush at the end of the same render
     * call.
     */
    private static boolean pendingDroneStart;
    private static boolean pendingDroneStop;

    /** Largest size of the head drawn in the lane. */
    private static final float MAX_HEAD = 18f;
    /** Hit-zone width for a body edge grab, in pixels. */
    private static final float EDGE_GRAB = 5f;
    /** Pixels within which a dropped take snaps to the playhead. */
    private static final float SNAP_PIXELS = 6f;

    // ---- drag state ---------------------------------------------------------

    private static final int SCROLL_ROWS = 3;

    /**
     * What a grab edits: MODE_MOVE changes the actor offset, MODE_TRIM_IN changes take.trimIn and
     * MODE_TRIM_OUT changes take.trimOut. interact picks the mode from where the press lands on
     * the bar.
     */
    private static final int MODE_MOVE = 1;
    private static final int MODE_TRIM_IN = 2;
    private static final int MODE_TRIM_OUT = 3;

    /** True while a take is mid-drag. */
    public static boolean isDragging() {
        // dragActor is cleared only inside interact, on the first frame the left button is up
        // while that take's lane is drawn, so this stays true until then.
        return dragActor != null;
    }

    /**
     * Take id of the grabbed take, or null when idle. Only one grab exists at a time because
     * interact refuses to start one while this is set.
     */
    private static @Nullable UUID dragActor;
    /**
     * Press-time mouse x and the edited value (offset, trimIn or trimOut). Each frame the new
     * value is rebuilt from these plus the total mouse movement, not stepped from the previous
     * frame's value.
     */
    private static int dragMode;
    private static float dragOriginX;
    private static int dragOriginValue;

    // ---- rename state -------------------------------------------------------

    private static @Nullable UUID renaming;
    /**
     * Editable text for the take whose id is in renaming. renameFocus asks renameField to take
     * keyboard focus on its first frame only.
     */
    private static @Nullable ImString renameBuffer;
    private static boolean renameFocus;

    /**
     * RGB floats in 0..1 for colorPicker3. They are filled from the actor's colour when the colour
     * popup opens and kept while it stays open.
     */
    private static final float[] COLOUR_BUFFER = new float[3];
    /**
     * Work queued while drawing and consumed by flush. Each slot holds one request, so a second
     * request of the same kind in one frame replaces the first; pendingSeek uses -1 for none.
     */
    private static @Nullable Actor pendingRemove;
    private static @Nullable Actor pendingDuplicate;
    private static @Nullable ActorTake pendingSave;
    private static int pendingSeek = -1;
    /**
     * Created empty each time the skin-file popup opens, and set back to null once a path is
     * applied.
     */
    private static @Nullable ImString skinPathBuffer;

    /**
     * Actor whose side menu is shown. select toggles it, and render skips the menu when this actor
     * is no longer in the list.
     */
    private static @Nullable Actor selected;

    /**
     * Draws every actor row, the selected actor's side menu, the record row and
     * the drone row, then flushes the queued changes.
     *
     * @param cursorTicks playhead tick
     */
    public static void render(TimelineGeometry geometry, int cursorTicks) {
        List<Actor> actors = FlashbackActors.ACTORS.actors();
        ImDrawList drawList = ImGui.getWindowDrawList();
        float textHeight = ImGui.getTextLineHeight();
        float spacingX = ImGui.getStyle().getItemSpacingX();
        // Row pitch is the text line with spacing plus one more vertical item spacing. It sets the
        // selection highlight height, the bar and head sizes and the scroll step.
        float lineHeight = ImGui.getTextLineHeightWithSpacing() + ImGui.getStyle().getItemSpacingY();

        handleScroll(geometry, lineHeight);
        // Computed once, so every row agrees: while any actor is soloed, every actor that is not
        // soloed is drawn muted.
        boolean soloing = FlashbackActors.ACTORS.anySolo();
        for (int i = 0; i < actors.size(); i++) {
            Actor actor = actors.get(i);
            // The per-row ID scope keeps ##ActorOptions, ##ToggleActor, ##DeleteActor and
            // ##ActorPopup distinct for each actor.
            ImGui.pushID(ID_BASE + i);
            row(actor, geometry, drawList, cursorTicks, textHeight, spacingX, lineHeight, soloing);
            ImGui.popID();
            ImGui.separator();
        }
        Actor current = selected;
        // contains guards against a selection whose actor was removed after it was picked.
        if (current != null && actors.contains(current)) {
            ImGui.pushID(ID_BASE - 2);
            sideMenu(current, cursorTicks);
            ImGui.popID();
            ImGui.separator();
        }
        ImGui.pushID(ID_BASE - 1);
        recordRow(geometry, drawList, cursorTicks, textHeight, lineHeight);
        ImGui.popID();
        ImGui.separator();
        ImGui.pushID(ID_BASE - 3);
        droneRow();
        ImGui.popID();
        ImGui.separator();
        ImGui.setCursorPosX(8f);
        // Runs last, after every row has had the chance to queue a change this frame.
        flush();
    }

    /**
     * Wheel scrolling over the track pane, only when the content overflows and
     * the mouse is over the pane.
     */
    private static void handleScroll(TimelineGeometry geometry, float lineHeight) {
        // Does nothing when the pane cannot scroll or a text field is taking keyboard input.
        if (ImGui.getScrollMaxY() <= 0f || ReplayUiInput.wantsText()) return;
        float mouseX = ImGui.getMousePosX();
        float mouseY = ImGui.getMousePosY();
        if (mouseX < geometry.x() || mouseX > geometry.panelRight()) return;
        if (mouseY < geometry.clipTop() || mouseY > geometry.clipBottom()) return;

        float wheel = ReplayUiInput.wheel();
        if (wheel == 0) return;
        // A positive wheel moves toward the top. For example, wheel 1 with lineHeight 20 lowers
        // scrollY by 60 pixels, and the result is clamped to 0..scrollMaxY.
        float target = ImGui.getScrollY() - wheel * lineHeight * SCROLL_ROWS;
        ImGui.setScrollY(Math.max(0f, Math.min(ImGui.getScrollMaxY(), target)));
    }

    private static void row(Actor actor, TimelineGeometry geometry, ImDrawList drawList,
                            int cursorTicks, float textHeight, float spacingX,
                            float lineHeight, boolean soloing) {
        float rowTop = ImGui.getCursorScreenPosY();
        float midY = rowTop + textHeight * 0.5f;
        int colour = colourOf(actor);
        // A row is muted when its actor is disabled, or when another actor holds solo and this one
        // does not.
        boolean muted = !actor.enabled() || (soloing && !actor.solo);
        // Muted rows draw the head with a 0x70 alpha tint; other rows draw it untinted.
        int tint = muted ? 0x70FFFFFF : WHITE;

        // Lane first, then the selection highlight and the row head.
        lane(actor, geometry, drawList, cursorTicks, midY, lineHeight, colour, tint, muted);
        // The highlight covers the whole row, from the panel's left to its right, using the
        // actor's colour at alpha 0x26.
        if (selected == actor) {
            drawList.addRectFilled(geometry.x(), rowTop - 1f,
                    geometry.panelRight(), rowTop + lineHeight - 1f,
                    ActorColours.withAlpha(colour, 0x26));
        }

        ImGui.setCursorPosX(4f);
        ActorHeads.draw(drawList, actor.take.id, ImGui.getCursorScreenPosX(), rowTop,
                textHeight, tint);
        // dummy turns the drawn head square into an item, so the following click test applies to
        // it.
        ImGui.dummy(textHeight, textHeight);
        if (ImGui.isItemClicked(0)) {
            select(actor);
            // A click on the head toggles selection and queues a seek to the entrance, which is
            // take.firstTick plus the actor offset.
            pendingSeek = actor.take.firstTick() + actor.offset();
        }
        ImGui.setItemTooltip("Jump to this actor's entrance");
        ImGui.sameLine();
        if (actor.take.id.equals(renaming)) {
            renameField(actor);
        } else {
            // A trailing " *" marks the soloed actor.
            String name = actor.solo ? actor.displayName() + " *" : actor.displayName();
            if (muted) {
                ImGui.textDisabled(name);
            } else {
                ImGui.textColored(colour, name);
            }
            // Tested before the plain click because the second press of a double-click also
            // reports isItemClicked. That press starts a rename instead of toggling the selection
            // back.
            if (ImGui.isItemClicked(0) && ImGui.isMouseDoubleClicked(0)) {
                beginRename(actor);
            } else if (ImGui.isItemClicked(0)) {
                select(actor);
            }
            if (ImGui.isItemClicked(1)) ImGui.openPopup("##ActorPopup");
            ImGui.setItemTooltip(summary(actor));
        }

        // Three icon buttons at the right edge: options, visibility, delete.
        ImGui.sameLine();
        // Three buttons, each textHeight wide plus one item spacing, end at the panel's right
        // edge. setCursorPosX takes x relative to geometry.x(), hence the subtraction.
        float buttonX = geometry.panelRight() - (textHeight + spacingX) * 3f;
        float buttonY = ImGui.getCursorScreenPosY();

        ImGui.setCursorPosX(buttonX - geometry.x());
        // Each button is invisible and its icon is drawn with addText over it. Left or right click
        // here selects the actor and opens its options menu.
        if (ImGui.invisibleButton("##ActorOptions", textHeight, textHeight) || ImGui.isItemClicked(1)) {
            select(actor);
            ImGui.openPopup("##ActorPopup");
        }
        drawList.addText(buttonX - 2f, buttonY, WHITE, ICON_MENU);
        ImGui.setItemTooltip("Actor options");

        ImGui.sameLine();
        buttonX += textHeight + spacingX;
        ImGui.setCursorPosX(buttonX - geometry.x());
        if (ImGui.invisibleButton("##ToggleActor", textHeight, textHeight)) {
            actor.setEnabled(!actor.enabled());
            // Queues a save so the enabled flag is persisted by flush.
            pendingSave = actor.take;
        }
        drawList.addText(buttonX - 2f, buttonY, WHITE, actor.enabled() ? ICON_VISIBLE : ICON_HIDDEN);
        ImGui.setItemTooltip(actor.enabled() ? "Hide this actor" : "Show this actor");

        ImGui.sameLine();
        buttonX += textHeight + spacingX;
        ImGui.setCursorPosX(buttonX - geometry.x());
        if (ImGui.invisibleButton("##DeleteActor", textHeight, textHeight)) {
            // Deletion waits for flush, so the actor list is not changed while rows are still
            // being drawn.
            pendingRemove = actor;
        }
        drawList.addText(buttonX - 2f, buttonY, WHITE, ICON_DELETE);
        ImGui.setItemTooltip("Delete this actor and its take");

        // Called for every row inside that row's ID scope, so an ##ActorPopup opened from this
        // row, or from its bar in lane, shows this actor's menu.
        popup(actor, cursorTicks);
    }

    private static void renameField(Actor actor) {
        ImString buffer = renameBuffer;
        // With no buffer the rename state is left over, so it is cleared and the row goes back to
        // showing the name.
        if (buffer == null) {
            renaming = null;
            return;
        }
        ImGui.setNextItemWidth(140f);
        if (renameFocus) {
            renameFocus = false;
            ImGui.setKeyboardFocusHere();
        }
        // done is inputText's return value. The edit commits on it or when the field loses focus.
        boolean done = ImGui.inputText("##ActorName", buffer, 4160);
        if (done || ImGui.isItemDeactivated()) {
            String value = ImGuiHelper.getString(buffer).trim();
            // Blank or whitespace-only input keeps the old name, but the edit still ends.
            if (!value.isEmpty()) {
                actor.take.name = value;
                ActorSkinBridge.applyName(actor, value);
                pendingSave = actor.take;
            }
            renaming = null;
            renameBuffer = null;
        }
    }

    private static void beginRename(Actor actor) {
        // The field is prefilled with the current display name and takes focus the next time
        // renameField runs.
        renaming = actor.take.id;
        renameBuffer = ImGuiHelper.createResizableImString(actor.displayName());
        renameFocus = true;
    }

    private static void popup(Actor actor, int cursorTicks) {
        // The colour and skin-file popups are only flagged inside the menu and opened after
        // endPopup, at the same ID level as ##ActorPopup.
        boolean openColour = false;
        boolean openSkinFile = false;
        if (ImGuiHelper.beginPopup("##ActorPopup")) {
            if (ImGui.menuItem(ICON_MENU + " Flashback menu")) select(actor);
            ImGui.separator();
            if (ImGui.menuItem("\uE3C9 Rename")) beginRename(actor);
            if (ImGui.menuItem("\uE40A Set colour")) openColour = true;
            if (ImGui.beginMenu("Skin")) {
                if (ImGui.menuItem("Default")) ActorSkinBridge.clear(actor);
                ImGui.separator();
                ActorSkinBridge.playerMenu(actor);
                ImGui.separator();
                if (ImGui.menuItem("From file...")) openSkinFile = true;
                ImGui.endMenu();
            }
            ImGui.separator();
            if (ImGui.menuItem("Duplicate")) pendingDuplicate = actor;
            if (ImGui.menuItem("Move take to playhead")) {
                // Places the take's startTick on the playhead. For example, startTick 100 and
                // playhead 250 give offset 150.
                actor.setOffset(cursorTicks - actor.take.startTick);
                pendingSave = actor.take;
            }
            if (ImGui.menuItem("Trim start here")) {
                // The playhead is converted to take time and measured from startTick, then clamped
                // to 0..length-1. For example, offset 0, startTick 100, playhead 130 and length
                // 200 give trimIn 30.
                actor.take.trimIn = Math.max(0,
                        Math.min(actor.take.length() - 1, cursorTicks - actor.offset() - actor.take.startTick));
                pendingSave = actor.take;
            }
            if (ImGui.menuItem("Trim end here")) {
                // The distance from the playhead, in take time, to endTick is clamped to
                // 0..length-1. For example, endTick 300, offset 0 and playhead 280 give trimOut
                // 20.
                actor.take.trimOut = Math.max(0,
                        Math.min(actor.take.length() - 1, actor.take.endTick() - (cursorTicks - actor.offset())));
                pendingSave = actor.take;
            }
            if (ImGui.menuItem("Reset trim")) {
                actor.take.resetTrim();
                pendingSave = actor.take;
            }
            ImGui.separator();
            if (ImGui.menuItem(actor.solo ? "Unsolo" : "Solo")) {
                // Solo is exclusive: every actor is cleared and this one gets the flipped value,
                // so this menu leaves at most one actor soloed.
                boolean value = !actor.solo;
                for (Actor other : FlashbackActors.ACTORS.actors()) other.solo = false;
                actor.solo = value;
            }
            // The take id is sent as the argument of the bridged command.
            if (ImGui.menuItem("Spectate")) ActorSkinBridge.command("spectate " + actor.take.id);
            if (ImGui.menuItem("Teleport to")) ActorSkinBridge.command("teleport " + actor.take.id);
            ImGui.separator();
            if (ImGui.menuItem("\uE92B Delete")) pendingRemove = actor;
            ImGui.endPopup();
        }

        if (openColour) {
            int current = colourOf(actor);
            // Red is read from the low byte, green from the next and blue from the third, each
            // scaled from 0..255 to 0..1 for the picker.
            COLOUR_BUFFER[0] = (current & 0xFF) / 255f;
            COLOUR_BUFFER[1] = ((current >>> 8) & 0xFF) / 255f;
            COLOUR_BUFFER[2] = ((current >>> 16) & 0xFF) / 255f;
            ImGui.openPopup("##ActorColour");
        }
        if (ImGuiHelper.beginPopup("##ActorColour")) {
            if (ImGui.button("Reset##ActorColourReset")) {
                // Colour 0 means no custom colour; colourOf then falls back to ActorColours.of on
                // the take id.
                actor.take.colour = 0;
                pendingSave = actor.take;
                ImGui.closeCurrentPopup();
            } else if (ImGui.colorPicker3("Actor colour", COLOUR_BUFFER)) {
                // Runs on every frame the picker reports a change, so each step of a drag in the
                // picker queues a save.
                actor.take.colour = ActorColours.pack(
                        Math.round(COLOUR_BUFFER[0] * 255f),
                        Math.round(COLOUR_BUFFER[1] * 255f),
                        Math.round(COLOUR_BUFFER[2] * 255f),
                        255);
                pendingSave = actor.take;
            }
            ImGui.endPopup();
        }

        if (openSkinFile) {
            skinPathBuffer = ImGuiHelper.createResizableImString("");
            ImGui.openPopup("##ActorSkinFile");
        }
        if (ImGuiHelper.beginPopup("##ActorSkinFile")) {
            ImGui.textUnformatted("Path to a 64x64 skin PNG");
            ImGui.setNextItemWidth(320f);
            var buffer = skinPathBuffer;
            boolean submitted = buffer != null && ImGui.inputText("##ActorSkinPath", buffer, 64);
            // Enter in the field or the Apply button applies the path. The buffer is dropped so
            // the next open starts empty.
            if (buffer != null && (submitted || ImGui.button("Apply##ActorSkinApply"))) {
                ActorSkinBridge.applyFile(actor, ImGuiHelper.getString(buffer));
                skinPathBuffer = null;
                ImGui.closeCurrentPopup();
            }
            ImGui.endPopup();
        }
    }

    /** The take body, its trim ghosts, hit and death markers, and the head at the entrance. */
    private static void lane(Actor actor, TimelineGeometry geometry, ImDrawList drawList,
                             int cursorTicks, float midY, float lineHeight, int colour,
                             int tint, boolean muted) {
        var take = actor.take;
        float laneLeft = geometry.laneLeft();
        float laneRight = geometry.laneRight();
        // Nothing is drawn for an empty take or a lane with no width.
        if (laneRight <= laneLeft || take.length() <= 0) return;

        int offset = actor.offset();
        // Timeline ticks are take ticks plus the actor offset.
        int start = take.firstTick() + offset;
        int end = take.lastTick() + offset;
        float rawStart = geometry.tickX(start);
        float rawEnd = geometry.tickX(end);
        // Bar height is 38% of the row pitch, clamped to 5..10 pixels; a 22-pixel row gives about
        // 8.4.
        float barHeight = Math.max(5f, Math.min(lineHeight * 0.38f, 10f));
        float barTop = midY - barHeight * 0.5f;
        float barBottom = barTop + barHeight;

        // Hit testing uses the positions before any drag update. interact may change the offset or
        // trims, so the positions are recomputed below.
        interact(actor, geometry, cursorTicks, rawStart, rawEnd, barTop, barBottom);

        // Re-read the offset in case the grab just moved it this frame.
        offset = actor.offset();
        start = take.firstTick() + offset;
        end = take.lastTick() + offset;
        rawStart = geometry.tickX(start);
        rawEnd = geometry.tickX(end);
        // Drawing stops once the whole span is outside the lane; interact has already run, so a
        // grab in progress keeps updating.
        if (rawEnd < laneLeft || rawStart > laneRight) return;

        // Every return after this point reaches popClipRect, so the clip stack stays balanced.
        drawList.pushClipRect(laneLeft, geometry.clipTop(), laneRight, geometry.clipBottom(), true);

        // live brightens the bar while the playhead is inside the visible span.
        boolean live = cursorTicks >= start && cursorTicks <= end;
        boolean grabbed = take.id.equals(dragActor);
        float barStart = Math.max(laneLeft + 1f, rawStart);
        // The bar is inset one pixel from each lane edge and kept at least 2 pixels wide, so a
        // very short take stays visible and grabbable.
        float barEnd = Math.min(laneRight - 1f, Math.max(rawEnd, rawStart + 2f));
        if (barEnd > barStart) {
            // Alpha precedence is muted, then grabbed, then live, then idle.
            int alpha = muted ? 0x2E : grabbed ? 0xF0 : live ? 0xC4 : 0x8C;
            drawList.addRectFilled(barStart, barTop, barEnd, barBottom,
                    ActorColours.withAlpha(colour, alpha), barHeight * 0.5f);
            if (take.trimIn > 0) {
                // Ghosts show the cut-away spans: from the untrimmed startTick to the visible
                // start, and from the visible end to endTick, both shifted by the offset.
                ghost(drawList, geometry, take.startTick + offset, start, barTop, barBottom,
                        laneLeft, laneRight, colour);
            }
            if (take.trimOut > 0) {
                ghost(drawList, geometry, end, take.endTick() + offset, barTop, barBottom,
                        laneLeft, laneRight, colour);
            }
            // deathTick is in take ticks and negative for none. When it falls inside the visible
            // span, the rest of the bar after it is darkened and a white mark is drawn at it.
            int death = take.deathTick();
            if (death >= 0 && death + offset >= start && death + offset <= end) {
                float deathX = geometry.tickX(death + offset);
                if (deathX < barEnd) {
                    drawList.addRectFilled(Math.max(barStart, deathX), barTop, barEnd, barBottom,
                            ActorColours.pack(0, 0, 0, muted ? 0x28 : 0x55), barHeight * 0.5f);
                }
                mark(drawList, deathX, midY, barHeight * 0.5f + 2f, laneLeft, laneRight, muted ? 0x50 : 0xDD);
            }
            // Hits outside the visible span are skipped, so trimmed-away hits leave no mark.
            for (var hit : take.hits) {
                int tick = hit.tick() + offset;
                if (tick < start || tick > end) continue;
                mark(drawList, geometry.tickX(tick), midY, barHeight * 0.5f + 1f,
                        laneLeft, laneRight, muted ? 0x44 : 0xAA);
            }
            // Authored deaths are drawn as diamonds in their kind's colour, faded when the row is
            // muted.
            for (var authored : take.deaths) {
                int tick = authored.tick() + offset;
                if (tick < start || tick > end) continue;
                diamond(drawList, geometry.tickX(tick), midY, barHeight * 0.5f + 2f,
                        laneLeft, laneRight, muted ? ActorColours.withAlpha(kindColour(authored.kind()), 0x40)
                                : kindColour(authored.kind()));
            }
        }

        // Head size is the row pitch minus 6, clamped to 10..18 pixels.
        float headSize = Math.max(10f, Math.min(lineHeight - 6f, MAX_HEAD));
        float headTop = midY - headSize * 0.5f;
        float floor = laneLeft + 2f;
        // The head is centred on the entrance but kept inside the lane and not past the bar's end,
        // and ceiling never drops below floor, so the clamps cannot cross. For example, with lane
        // 100..500, head 16, entrance at 90 and end at 300, floor is 102, ceiling 284 and headX
        // 102.
        float ceiling = Math.max(floor, Math.min(laneRight - headSize - 2f, rawEnd - headSize));
        float headX = Math.max(floor, Math.min(rawStart - headSize * 0.5f, ceiling));

        // The name sits right of the head and is drawn only when it fits before the bar's end.
        label(drawList, actor, headX + headSize + 5f, midY, barEnd, colour, muted);

        // A rounded frame in the actor's colour is drawn first so the head sits on top of it.
        drawList.addRectFilled(headX - 1.5f, headTop - 1.5f,
                headX + headSize + 1.5f, headTop + headSize + 1.5f,
                ActorColours.withAlpha(colour, muted ? 0x66 : 0xFF), 3f);
        ActorHeads.draw(drawList, take.id, headX, headTop, headSize, tint);

        drawList.popClipRect();
    }

    /** A faint block over a trimmed-away span. */
    private static void ghost(ImDrawList drawList, TimelineGeometry geometry,
                              int fromTick, int toTick, float barTop, float barBottom,
                              float laneLeft, float laneRight, int colour) {
        float from = Math.max(laneLeft + 1f, geometry.tickX(fromTick));
        float to = Math.min(laneRight - 1f, geometry.tickX(toTick));
        if (to <= from) return;
        // Each side is inset by 32% of the bar height, so the ghost is a thinner strip; a 10-pixel
        // bar leaves a 3.6-pixel ghost.
        float inset = (barBottom - barTop) * 0.32f;
        drawList.addRectFilled(from, barTop + inset, to, barBottom - inset,
                ActorColours.withAlpha(colour, 0x2A));
    }

    private static void label(ImDrawList drawList, Actor actor, float textX, float midY,
                              float barEnd, int colour, boolean muted) {
        String name = actor.displayName();
        float textWidth = ImGuiHelper.calcTextWidth(name);
        // A name that would come within 4 pixels of the bar end is left out rather than cut.
        if (textX + textWidth + 4f > barEnd) return;
        drawList.addText(textX, midY - ImGui.getTextLineHeight() * 0.5f,
                ActorColours.withAlpha(WHITE, muted ? 0x50 : 0xB4), name);
    }

    // ---- interaction --------------------------------------------------------

    private static void interact(Actor actor, TimelineGeometry geometry, int cursorTicks,
                                 float rawStart, float rawEnd, float barTop, float barBottom) {
        var take = actor.take;
        boolean mine = take.id.equals(dragActor);

        // While this take is grabbed, each frame rebuilds the edited value from its press-time
        // value plus the mouse movement converted to ticks.
        if (mine) {
            // Release ends the grab and queues a single save for the final state; frames in
            // between only change memory.
            if (!ImGui.isMouseDown(0)) {
                dragActor = null;
                pendingSave = take;
                return;
            }
            int delta = geometry.deltaTicks(ImGui.getMousePosX() - dragOriginX);
            switch (dragMode) {
                case MODE_MOVE -> actor.setOffset(snap(geometry, take, dragOriginValue + delta, cursorTicks));
                // trimIn is held between 0 and length-1 minus trimOut, so at least one tick stays
                // visible. For example, length 100, trimOut 20, origin 10 and delta 80 give
                // min(79, 90) = 79.
                case MODE_TRIM_IN -> take.trimIn = Math.max(0,
                        Math.min(take.length() - 1 - Math.max(0, take.trimOut), dragOriginValue + delta));
                // Dragging the right edge to the right shrinks trimOut, hence origin minus delta,
                // with the same one-tick floor.
                case MODE_TRIM_OUT -> take.trimOut = Math.max(0,
                        Math.min(take.length() - 1 - Math.max(0, take.trimIn), dragOriginValue - delta));
                default -> { }
            }
            dragTooltip(actor);
            return;
        }

        // Never start a grab while another take's is mid-drag, and ignore
        // anything the cursor is not actually hovering.
        if (dragActor != null || !ImGui.isWindowHovered() || ReplayUiInput.wantsText()) return;
        float mouseX = ImGui.getMousePosX();
        float mouseY = ImGui.getMousePosY();
        // The vertical hit zone reaches 2 pixels above and below the bar.
        if (mouseY < barTop - 2f || mouseY > barBottom + 2f) return;
        float left = Math.min(rawStart, rawEnd);
        // The horizontal zone matches the bar's 2-pixel minimum width and adds EDGE_GRAB on each
        // side.
        float right = Math.max(rawEnd, rawStart + 2f);
        if (mouseX < left - EDGE_GRAB || mouseX > right + EDGE_GRAB) return;

        int mode = MODE_MOVE;
        // Edge trims are offered only when the bar is wider than 15 pixels, so a narrow bar always
        // keeps a move zone.
        boolean wide = (right - left) > EDGE_GRAB * 3f;
        if (wide && mouseX <= left + EDGE_GRAB) mode = MODE_TRIM_IN;
        else if (wide && mouseX >= right - EDGE_GRAB) mode = MODE_TRIM_OUT;

        // Cursor 2 is the all-direction move cursor, 4 the horizontal resize cursor.
        ImGui.setMouseCursor(mode == MODE_MOVE ? 2 : 4);
        ImGui.setTooltip(summary(actor));

        // Checked first, so the second press of a double-click seeks to the entrance instead of
        // starting another grab.
        if (ImGui.isMouseDoubleClicked(0)) {
            pendingSeek = take.firstTick() + actor.offset();
        } else if (ImGui.isMouseClicked(1)) {
            // Opens the same popup as the row's name and options button, since lane runs inside
            // the row's ID scope.
            ImGui.openPopup("##ActorPopup");
        } else if (ImGui.isMouseClicked(0)) {
            // A press begins a grab and records the mouse x and the value this mode edits.
            dragActor = take.id;
            dragMode = mode;
            dragOriginX = mouseX;
            dragOriginValue = switch (mode) {
                case MODE_TRIM_IN -> take.trimIn;
                case MODE_TRIM_OUT -> take.trimOut;
                default -> actor.offset();
            };
        }
    }

    /** Snap the entrance or exit to the playhead when close enough. */
    private static int snap(TimelineGeometry geometry, ActorTake take,
                            int offset, int cursorTicks) {
        float scale = geometry.pixelsPerTick();
        // Pixel distances need a positive pixels-per-tick scale; without one the offset is
        // returned unchanged.
        if (scale <= 0f) return offset;
        int startDelta = cursorTicks - (take.firstTick() + offset);
        int endDelta = cursorTicks - (take.lastTick() + offset);
        // The closer of entrance and exit wins, with the entrance on ties, and is moved onto the
        // playhead when within SNAP_PIXELS. At 2 pixels per tick, 3 ticks away is 6 pixels and
        // snaps, while 4 ticks is 8 pixels and does not.
        int best = Math.abs(startDelta) <= Math.abs(endDelta) ? startDelta : endDelta;
        return Math.abs(best) * scale <= SNAP_PIXELS ? offset + best : offset;
    }

    private static void dragTooltip(Actor actor) {
        int offset = actor.offset();
        // The offset is divided by 20 ticks per second, so an offset of 50 shows 2.50s.
        String seconds = String.format("%.2fs", offset / 20f);
        ImGui.setTooltip(actor.displayName()
                + "\noffset " + offset + " ticks (" + seconds + ")"
                + "\nlength " + (actor.take.lastTick() - actor.take.firstTick() + 1) + " ticks");
    }

    private static void mark(ImDrawList drawList, float x, float midY, float halfHeight,
                             float laneLeft, float laneRight, int alpha) {
        // Marks outside the lane are skipped. Each mark is a 2-pixel-wide white bar at the given
        // alpha.
        if (x < laneLeft || x > laneRight) return;
        drawList.addRectFilled(x - 1f, midY - halfHeight, x + 1f, midY + halfHeight,
                ActorColours.withAlpha(WHITE, alpha));
    }

    private static void diamond(ImDrawList drawList, float x, float midY, float half,
                                float laneLeft, float laneRight, int colour) {
        if (x < laneLeft || x > laneRight) return;
        // An outlined quad through top, right, bottom and left points; its half-width is 0.7 of
        // its half-height.
        drawList.addQuad(x, midY - half, x + half * 0.7f, midY,
                x, midY + half, x - half * 0.7f, midY, colour);
    }

    // ---- side menu ----------------------------------------------------------

    private static void select(Actor actor) {
        // Picking the already selected actor again clears the selection; the comparison is by
        // reference.
        selected = selected == actor ? null : actor;
    }

    /**
     * The per-actor control panel for death markers. Everything here edits
     * {@link ActorTake#deaths} and queues the same save the row buttons use.
     */
    private static void sideMenu(Actor actor, int cursorTicks) {
        var take = actor.take;
        int colour = colourOf(actor);
        float frameHeight = ImGui.getFrameHeight();

        ImGui.textColored(colour, ICON_MENU + " Flashback menu");
        ImGui.setItemTooltip("Choose a way for this actor to die at the playhead."
                + "\nMarkers are reversible: \u25c0 \u25b6 changes the way, \u2715 removes it.");
        ImGui.separator();

        ImGui.textUnformatted("Death at playhead");
        var kinds = ActorDeath.Kind.values();
        float availX = ImGui.getContentRegionAvailX();
        float spacingX = ImGui.getStyle().getItemSpacingX();
        // At most five buttons per row, sharing the available width after spacing. With 300 pixels
        // available and spacing 8, each is (300 - 32) / 5 = 53.6 wide.
        int perRow = Math.min(kinds.length, 5);
        float width = Math.max(1f, (availX - spacingX * (perRow - 1)) / perRow);
        for (int i = 0; i < kinds.length; i++) {
            var kind = kinds[i];
            if (i > 0) {
                // Every fifth button starts a new line; the others stay on the same line.
                if (i % perRow == 0) ImGui.newLine();
                else ImGui.sameLine();
            }
            if (ImGui.button(kind.label(), width, frameHeight)) {
                addDeathAtPlayhead(actor, cursorTicks, kind);
            }
            ImGui.setItemTooltip(kind.label() + "\n" + deathHint(actor, cursorTicks));
        }
        ImGui.newLine();
        ImGui.textDisabled("drops the actor on the spot");

        ImGui.separator();
        // Without authored deaths there is no list to show, so the menu ends here.
        if (take.deaths.isEmpty()) {
            ImGui.textDisabled("No authored deaths - this actor's death is hit-derived.");
            return;
        }

        ImGui.textUnformatted("Authored deaths");
        // Sorted for display only; the stored list keeps its own order.
        var sorted = new ArrayList<>(take.deaths);
        sorted.sort((a, b) -> Integer.compare(a.tick(), b.tick()));
        for (int i = 0; i < sorted.size(); i++) {
            var death = sorted.get(i);
            // IDs come from the sorted index, so the arrow and remove buttons stay distinct
            // between entries.
            ImGui.pushID(ID_BASE + 0x2000 + i);
            ImGui.textColored(kindColour(death.kind()), "\u25c8");
            ImGui.sameLine();
            // The tick shown is in timeline ticks: the stored take tick plus the actor offset.
            ImGui.textUnformatted((death.tick() + actor.offset()) + " ticks \u00b7 " + death.kind().label());
            ImGui.sameLine();
            if (ImGui.button("\u25c0", 18f, frameHeight)) cycleDeath(actor, death, -1);
            ImGui.setItemTooltip("Cycle the way of death");
            ImGui.sameLine();
            if (ImGui.button("\u25b6", 18f, frameHeight)) cycleDeath(actor, death, 1);
            ImGui.setItemTooltip("Cycle the way of death");
            ImGui.sameLine();
            if (ImGui.button("\u2715", 18f, frameHeight)) {
                // Removing from the stored list inside the loop is fine because the loop walks the
                // sorted copy; remove drops the first element equal to this entry.
                take.deaths.remove(death);
                pendingSave = take;
            }
            ImGui.setItemTooltip("Remove this marker - the actor dies naturally again");
            ImGui.popID();
        }
    }

    /**
     * Adds a death at the playhead, replacing one already at the same tick, so
     * two deaths never share a tick.
     */
    private static void addDeathAtPlayhead(Actor actor, int cursorTicks, ActorDeath.Kind kind) {
        var take = actor.take;
        // The playhead is converted to take time and clamped into firstTick..lastTick, so a
        // playhead before the entrance lands on the first tick.
        int takeTick = clampDeathTick(take, cursorTicks - actor.offset());
        int existing = -1;
        for (int i = 0; i < take.deaths.size(); i++) {
            // An existing marker on the same take tick is replaced in place instead of a second
            // one being added.
            if (take.deaths.get(i).tick() == takeTick) {
                existing = i;
                break;
            }
        }
        var death = new ActorDeath(takeTick, kind);
        if (existing >= 0) take.deaths.set(existing, death);
        else take.deaths.add(death);
        pendingSave = take;
    }

    /**
     * Steps a marker to the previous or next {@link ActorDeath.Kind} in place,
     * wrapping around at either end.
     */
    private static void cycleDeath(Actor actor, ActorDeath death, int direction) {
        var take = actor.take;
        var kinds = ActorDeath.Kind.values();
        // The index wraps at both ends: ordinal 0 with direction -1 goes to the last kind, and the
        // last with +1 goes to the first.
        int index = death.kind().ordinal() + direction;
        if (index < 0) index = kinds.length - 1;
        if (index >= kinds.length) index = 0;
        // If the marker is no longer in the list, nothing changes and no save is queued.
        int i = take.deaths.indexOf(death);
        if (i < 0) return;
        // A new ActorDeath with the same tick and the new kind takes the old one's position.
        take.deaths.set(i, new ActorDeath(death.tick(), kinds[index]));
        pendingSave = take;
    }

    private static int clampDeathTick(ActorTake take, int takeTick) {
        // Keeps a take tick inside the take's first and last ticks.
        return Math.max(take.firstTick(), Math.min(take.lastTick(), takeTick));
    }

    /** Where the marker would be placed, in timeline ticks, for the tooltip. */
    private static String deathHint(Actor actor, int cursorTicks) {
        var take = actor.take;
        // Uses the same clamp as addDeathAtPlayhead, then converts back to timeline ticks, so the
        // tooltip matches where the marker would go.
        int takeTick = clampDeathTick(take, cursorTicks - actor.offset());
        return "lands at tick " + (takeTick + actor.offset());
    }

    private static int kindColour(ActorDeath.Kind kind) {
        // The switch covers each Kind by name; METEOR reuses the drone row's amber.
        return switch (kind) {
            case LIGHTNING -> ActorColours.pack(255, 224, 160, 255);
            case ANVIL -> ActorColours.pack(176, 176, 180, 255);
            case TNT -> ActorColours.pack(255, 92, 64, 255);
            case LAVA -> ActorColours.pack(255, 128, 32, 255);
            case WITHER -> ActorColours.pack(140, 72, 190, 255);
            case ARROW -> ActorColours.pack(130, 190, 224, 255);
            case DROWN -> ActorColours.pack(64, 128, 224, 255);
            case POISON -> ActorColours.pack(96, 192, 48, 255);
            case VOID -> ActorColours.pack(88, 64, 176, 255);
            case METEOR -> DRONE_AMBER;
        };
    }

    // ---- the take under construction ---------------------------------------

    private static void recordRow(TimelineGeometry geometry, ImDrawList drawList,
                                  int cursorTicks, float textHeight, float lineHeight) {
        var phase = ActorMode.phase();
        // Any phase other than IDLE counts as an actor take in progress.
        boolean active = phase != ActorMode.Phase.IDLE;
        boolean droneActive = DroneMode.phase() != DroneMode.Phase.IDLE;

        float rowTop = ImGui.getCursorScreenPosY();
        float midY = rowTop + textHeight * 0.5f;
        ImGui.setCursorPosX(4f);
        String label = switch (phase) {
            case IDLE -> "New actor take";
            case SETUP -> "Gear up, then /start";
            case COUNTDOWN -> "Rolling in a moment";
            case RECORDING -> "Recording";
        };
        label = ICON_RECORD + " " + label;
        if (active) ImGui.textColored(RECORD_RED, label);
        else ImGui.textDisabled(label);
        // Clicks are ignored while a drone take is running, so the two kinds of take never
        // overlap.
        if (ImGui.isItemClicked(0) && !droneActive) toggleActorMode();
        ImGui.setItemTooltip(active
                ? "Stop the take"
                : "Start an actor take");

        // The live bar is drawn only while recording and while the recorder has a take.
        if (phase != ActorMode.Phase.RECORDING) return;
        var take = FlashbackActors.RECORDER.current();
        if (take == null) return;

        float laneLeft = geometry.laneLeft();
        float laneRight = geometry.laneRight();
        if (laneRight <= laneLeft) return;
        float barHeight = Math.max(5f, Math.min(lineHeight * 0.38f, 10f));
        float barTop = midY - barHeight * 0.5f;
        float barStart = Math.max(laneLeft, geometry.tickX(take.startTick));
        // The bar runs from take.startTick to the playhead, is at least 2 pixels wide and is
        // clamped to the lane.
        float barEnd = Math.min(laneRight, Math.max(geometry.tickX(cursorTicks), barStart + 2f));

        drawList.pushClipRect(laneLeft, geometry.clipTop(), laneRight, geometry.clipBottom(), true);
        // pulse moves between 0.10 and 1.00 with a period of about 1.38 seconds (2π × 220 ms),
        // giving bar alphas from about 93 to 208.
        float pulse = 0.55f + 0.45f * (float) Math.sin(System.currentTimeMillis() / 220.0);
        drawList.addRectFilled(barStart, barTop, barEnd, barTop + barHeight,
                ActorColours.withAlpha(RECORD_RED, 0x50 + Math.round(0x80 * pulse)), barHeight * 0.5f);
        drawList.popClipRect();
    }

    private static void droneRow() {
        ImGui.setCursorPosX(4f);
        var phase = DroneMode.phase();
        boolean active = phase != DroneMode.Phase.IDLE;
        boolean actorActive = ActorMode.phase() != ActorMode.Phase.IDLE;

        String label = switch (phase) {
            case IDLE -> "New drone take";
            case SETUP -> "Get ready, then /start";
            case COUNTDOWN -> "Rolling in a moment";
            case RECORDING -> "Drone - flying";
        };
        label = ICON_RECORD + " " + label;
        if (active) ImGui.textColored(DRONE_AMBER, label);
        else ImGui.textDisabled(label);
        // Clicks are ignored while an actor take is in progress.
        if (ImGui.isItemClicked(0) && !actorActive) onClickDrone();
        // The tooltip first explains a blocked start, then offers stop while a drone take is
        // active, or start when idle.
        ImGui.setItemTooltip(actorActive && phase == DroneMode.Phase.IDLE
                ? "Finish the actor take first"
                : active
                ? "Stop the drone take and hand the camera back"
                : "Start a drone take: fly the shot with mouse + WASD, "
                        + "then /start for a countdown or click again to cancel");
        // The status text stays for 5000 ms from the last drone start or stop handled in flush.
        if (System.currentTimeMillis() < droneMessageUntil && droneMessage != null) {
            ImGui.sameLine();
            ImGui.textColored(DRONE_AMBER, droneMessage);
        }
    }

    /** Queues a drone take start or stop for the next flush. */
    private static void onClickDrone() {
        // Start or stop is decided from DroneMode.isActive at click time; flush then runs the
        // matching branch on the replay thread.
        if (DroneMode.isActive()) pendingDroneStop = true;
        else pendingDroneStart = true;
    }

    private static int colourOf(Actor actor) {
        // A take colour of 0 means unset, so the colour derived from the take id is used.
        return actor.take.colour != 0 ? actor.take.colour : ActorColours.of(actor.take.id);
    }

    private static String summary(Actor actor) {
        var take = actor.take;
        var text = new StringBuilder(actor.displayName());
        // Length counts the first and last ticks inclusively. For example, firstTick 10, lastTick
        // 49 and offset 5 read "40 ticks from 15".
        text.append('\n').append(take.lastTick() - take.firstTick() + 1)
                .append(" ticks from ").append(take.firstTick() + actor.offset());
        if (actor.offset() != 0) text.append("\noffset ").append(actor.offset()).append(" ticks");
        if (take.trimIn > 0 || take.trimOut > 0) {
            text.append("\ntrimmed ").append(take.trimIn).append(" / ").append(take.trimOut);
        }
        if (!take.hits.isEmpty()) {
            text.append('\n').append(take.hits.size()).append(take.hits.size() == 1 ? " hit" : " hits");
        }
        // A negative deathTick means none, so the line is left out.
        if (take.deathTick() >= 0) text.append("\ndies at ").append(take.deathTick() + actor.offset());
        for (var death : take.deaths) {
            text.append('\n').append(death.kind().label()).append(" at ").append(death.tick() + actor.offset());
        }
        text.append("\ndrag to retime, edges to trim, right-click for options");
        return text.toString();
    }

    /** Runs the queued world changes on the replay server. */
    private static void flush() {
        // Everything is copied and cleared before any check, so work queued this frame runs at
        // most once. When no replay server exists, the copy is discarded.
        var remove = pendingRemove;
        var duplicate = pendingDuplicate;
        var save = pendingSave;
        int seek = pendingSeek;
        boolean droneStart = pendingDroneStart;
        boolean droneStop = pendingDroneStop;
        pendingRemove = null;
        pendingDuplicate = null;
        pendingSave = null;
        pendingSeek = -1;
        pendingDroneStart = false;
        pendingDroneStop = false;
        // With nothing queued, no task is posted to the replay server.
        if (remove == null && duplicate == null && save == null && seek < 0 && !droneStart && !droneStop) {
            return;
        }
        ReplayServer replay = Flashback.getReplayServer();
        if (replay == null) return;
        // Runs on the replay server's thread, in this order: remove, duplicate, save, seek, then
        // drone start and stop. The drone message window restarts only when a drone change was
        // queued.
        replay.execute(() -> {
            if (remove != null) FlashbackActors.removeActor(remove);
            if (duplicate != null) FlashbackActors.duplicateActor(duplicate);
            if (save != null) FlashbackActors.save(save);
            if (seek >= 0) replay.goToReplayTick(Math.max(0, seek));
            if (droneStart) {
                try {
                    FpvController.ensureDroneTrack();
                    var viewer = FlashbackActors.viewerOf(replay);
                    // The status text is cleared only when a viewer was found and setup began.
                    if (viewer != null) {
                        DroneMode.enterSetup(replay, viewer);
                        droneMessage = null;
                    }
                } catch (Throwable t) {
                    FlashbackActors.LOGGER.error("Failed to start drone take", t);
                    droneMessage = "Drone take failed";
                }
            }
            if (droneStop) {
                try {
                    var viewer = FlashbackActors.viewerOf(replay);
                    // finish reports how many keyframes it wrote; with no viewer or zero written,
                    // the take is reported as cancelled.
                    int written = viewer == null ? 0 : DroneMode.finish(replay, viewer);
                    droneMessage = written > 0
                            ? "Drone path written, " + written + " keyframes"
                            : "Drone take cancelled";
                } catch (Throwable t) {
                    FlashbackActors.LOGGER.error("Failed to stop drone take", t);
                    droneMessage = "Drone conversion failed";
                }
            }
            if (droneStart || droneStop) droneMessageUntil = System.currentTimeMillis() + 5000L;
        });
    }

    private static void toggleActorMode() {
        // Without a replay server the click does nothing.
        ReplayServer replay = Flashback.getReplayServer();
        if (replay == null) return;
        replay.execute(() -> {
            var viewer = FlashbackActors.viewerOf(replay);
            if (viewer == null) return;
            // Checked on the replay thread, so start versus finish follows ActorMode's state when
            // the task runs; with no viewer, nothing happens.
            if (ActorMode.isActive()) {
                FlashbackActors.finishTake(replay, viewer);
            } else {
                ActorMode.enterSetup(replay, viewer);
            }
        });
    }
}
