package pdx.dev.fbactors.mixin;

import com.moulberry.flashback.editor.ui.windows.TimelineWindow;

import imgui.moulberry90.ImGui;

import org.joml.Vector2f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import pdx.dev.fbactors.FlashbackActors;
import pdx.dev.fbactors.ui.ActorTrack;
import pdx.dev.fbactors.ui.TimelineGeometry;

/**
 * Adds the FlashbackActors track rows to the Flashback timeline.
 *
 * <p>Drone flight needs no timeline rows; only actor takes draw their own band.
 */
@Mixin(value = TimelineWindow.class, remap = false)
public class MixinTimelineWindow {

    /** ImGui window flag that hides the scrollbar (1 << 3). */
    private static final int NO_SCROLLBAR = 0x08;

    /**
     * These shadowed statics are TimelineWindow's own layout state for the frame being drawn. The
     * names must match the target's fields exactly.
     */
    @Shadow private static float width;
    @Shadow private static float height;
    @Shadow private static int middleY;
    @Shadow private static int timelineOffset;
    @Shadow private static int minTicks;
    @Shadow private static float availableTicks;
    @Shadow private static float timelineWidth;
    @Shadow private static float y;
    @Shadow private static Vector2f dragSelectOrigin;

    /**
     * Inject where the "add element" row is drawn, so the actor rows are rendered inside the
     * timeline's keyframe element area.
     */
    @Inject(method = "renderKeyframeElements", at = @At(value = "CONSTANT", args = "stringValue=flashback.add_element"))
    private static void fbactors$renderActorTracks(float trackX, float trackY, int cursorTicks, int trackMiddleX, CallbackInfo ci) {
        // The geometry is rebuilt on every render from the live layout state, so the actor rows
        // line up with the timeline as currently laid out.
        TimelineGeometry geometry = new TimelineGeometry(
            trackX, width, y + middleY, y + height, trackMiddleX,
            timelineOffset, minTicks, availableTicks, timelineWidth);
        ActorTrack.render(geometry, cursorTicks);
        // While an actor track is being dragged, drop the pending rubber-band selection origin
        // so Flashback does not treat the drag as a drag-select.
        if (ActorTrack.isDragging()) dragSelectOrigin = null;
    }

    /**
     * Grow the timeline content height by one row per actor plus the add-actor row.
     */
    @ModifyVariable(method = "renderInner", at = @At("STORE"), name = "totalTrackHeight", require = 0)
    private static float fbactors$includeActorRows(float totalTrackHeight) {
        // Each added row uses one text line with spacing plus item spacing. For example, 3 actors
        // with an 18 px line add (3 + 1) * 18 = 72 px.
        float lineHeight = ImGui.getTextLineHeightWithSpacing() + ImGui.getStyle().getItemSpacingY();
        // The +1 reserves the add-actor row, so one row is added even when there are no actors.
        return totalTrackHeight + (FlashbackActors.ACTORS.actors().size() + 1) * lineHeight;
    }

    /**
     * Strip the no-scrollbar flag from the timeline child's window flags (5th arg of
     * renderInner's beginChild) so the track list can scroll.
     */
    @ModifyArg(method = "renderInner", at = @At(value = "INVOKE",
        target = "Limgui/moulberry90/ImGui;beginChild(Ljava/lang/String;FFZI)Z"), index = 4, require = 0)
    private static int fbactors$allowTrackScrollbar(int flags) {
        // This clears only bit 0x08 and keeps every other flag; for example, 0x0C becomes 0x04.
        // With require = 0, a missing beginChild call skips this silently instead of failing.
        return flags & ~NO_SCROLLBAR;
    }
}
