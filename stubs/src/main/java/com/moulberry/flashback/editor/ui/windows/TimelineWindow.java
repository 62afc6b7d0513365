// Stand-in for Flashback (TimelineWindow): the editor's timeline. Lays out its static fields from the
// replay, draws the track area as a child window, a row per keyframe track (name, keyframes and an
// add-keyframe button) and the "add element" row.
package com.moulberry.flashback.editor.ui.windows;

import com.moulberry.flashback.Flashback;
import com.moulberry.flashback.editor.ui.ImGuiHelper;
import com.moulberry.flashback.keyframe.Keyframe;
import com.moulberry.flashback.keyframe.KeyframeRegistry;
import com.moulberry.flashback.keyframe.KeyframeType;
import com.moulberry.flashback.playback.ReplayServer;
import com.moulberry.flashback.state.EditorState;
import com.moulberry.flashback.state.EditorStateManager;
import com.moulberry.flashback.state.KeyframeTrack;

import imgui.moulberry90.ImDrawList;
import imgui.moulberry90.ImGui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joml.Vector2f;

/**
 * Keeps its layout in static fields that are set anew on each render, and reports drag-selection
 * and edits as printed lines, which Flashback's timeline does not print.
 */
public final class TimelineWindow {
    private static final int NO_SCROLLBAR = 0x08;
    private static final int MIDDLE_X = 240;

    private static float width;
    private static float height;
    private static int middleY;
    private static int timelineOffset;
    private static int minTicks;
    private static float availableTicks;
    private static float timelineWidth;
    private static float y;
    private static Vector2f dragSelectOrigin;

    private TimelineWindow() {}

    public static void render() {
        ReplayServer replay = Flashback.getReplayServer();
        EditorState state = EditorStateManager.getCurrent();
        if (replay == null || state == null) {
            System.out.println("  (no replay open: no timeline)");
            return;
        }
        // Fixed sizes in this stub, where Flashback's timeline takes them from its window.
        width = 1280;
        height = 300;
        y = 420;
        middleY = 40;
        timelineOffset = MIDDLE_X + 8;
        timelineWidth = width - timelineOffset - 16;
        minTicks = 0;
        // The stub always spans the whole replay from tick 0, with no zoom or scroll.
        availableTicks = Math.max(1, replay.getTotalReplayTicks());
        int cursorTicks = replay.getReplayTick();
        ImGui.begin("Timeline", 0, y, width, height);
        ImGui.text("Tick " + cursorTicks + " of " + replay.getTotalReplayTicks() + (replay.replayPaused ? " (paused)" : " (playing)"));
        renderInner(state, cursorTicks);
        if (dragSelectOrigin != null) System.out.println("  drag-select from " + dragSelectOrigin.x + " " + dragSelectOrigin.y);
        ImGui.end();
    }

    private static void renderInner(EditorState state, int cursorTicks) {
        List<KeyframeTrack> tracks = tracks(state);
        float lineHeight = ImGui.getTextLineHeightWithSpacing() + ImGui.getStyle().getItemSpacingY();
        float totalTrackHeight = (tracks.size() + 1) * lineHeight;
        System.out.println("  track rows height " + totalTrackHeight);
        if (ImGui.isMouseDown(0) && dragSelectOrigin == null) dragSelectOrigin = new Vector2f(ImGui.getMousePosX(), ImGui.getMousePosY());
        if (!ImGui.isMouseDown(0)) dragSelectOrigin = null;
        ImGui.setCursorPosY(middleY);
        float x = ImGui.getCursorScreenPosX();
        float trackY = ImGui.getCursorScreenPosY();
        if (ImGui.beginChild("##TimelineTracks", width, Math.min(totalTrackHeight, height - middleY), false, NO_SCROLLBAR)) {
            renderKeyframeElements(x, trackY, cursorTicks, MIDDLE_X);
        }
        ImGui.endChild();
    }

    private static List<KeyframeTrack> tracks(EditorState state) {
        long stamp = state.acquireRead();
        try {
            return new ArrayList<>(state.getCurrentScene(stamp).keyframeTracks);
        } finally {
            state.release(stamp);
        }
    }

    private static void renderKeyframeElements(float x, float y, int cursorTicks, int middleX) {
        EditorState state = EditorStateManager.getCurrent();
        ImDrawList drawList = ImGui.getWindowDrawList();
        List<KeyframeTrack> tracks = tracks(state);
        for (int i = 0; i < tracks.size(); i++) {
            KeyframeTrack track = tracks.get(i);
            ImGui.pushID(i);
            ImGui.setCursorPosX(4f);
            float rowY = ImGui.getCursorScreenPosY();
            ImGui.text(track.displayName());
            for (Map.Entry<Integer, Keyframe> keyframe : track.keyframesByTick.entrySet()) {
                float kx = x + timelineOffset + (keyframe.getKey() - minTicks) / availableTicks * timelineWidth;
                drawList.addRectFilled(kx - 3, rowY + 1, kx + 3, rowY + 11, 0xFFFFFFFF);
            }
            ImGui.sameLine();
            ImGui.setCursorPosX(middleX - 24f);
            if (ImGui.button("+##AddKeyframe")) addKeyframe(state, track, cursorTicks);
            ImGui.popID();
            ImGui.separator();
        }
        ImGui.setCursorPosX(4f);
        if (ImGui.button(net.minecraft.class_1074.method_4662("flashback.add_element"))) ImGui.openPopup("##AddElement");
        if (ImGuiHelper.beginPopup("##AddElement")) {
            for (KeyframeType<?> type : KeyframeRegistry.getTypes()) {
                if (ImGui.menuItem(type.name())) addTrack(state, type);
            }
            ImGui.endPopup();
        }
    }

    private static void addKeyframe(EditorState state, KeyframeTrack track, int tick) {
        Keyframe keyframe = track.keyframeType.createDirect();
        long stamp = state.acquireWrite();
        try {
            track.keyframesByTick.put(tick, keyframe);
            state.markDirty();
        } finally {
            state.release(stamp);
        }
        System.out.println("[flashback] " + track.displayName() + " keyframe at tick " + tick + ": " + keyframe);
    }

    private static void addTrack(EditorState state, KeyframeType<?> type) {
        long stamp = state.acquireWrite();
        try {
            state.getCurrentScene(stamp).keyframeTracks.add(new KeyframeTrack(type));
            state.markDirty();
        } finally {
            state.release(stamp);
        }
        System.out.println("[flashback] added a " + type.name() + " track");
    }
}
