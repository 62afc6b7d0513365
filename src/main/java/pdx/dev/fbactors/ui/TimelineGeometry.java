package pdx.dev.fbactors.ui;

/** Pure geometry of the docked timeline: pixel and tick math. */
public record TimelineGeometry(float x, float width, float clipTop, float clipBottom, int middleX,
        int timelineOffset, int minTicks, float availableTicks, float timelineWidth) {

    /** Left edge of the action lane. */
    public float laneLeft() {
        // One pixel right of the panel edge, so the lane starts past the divider.
        return x + middleX + 1;
    }

    public float laneRight() {
        return x + width;
    }

    /** Right edge of the left panel. */
    public float panelRight() {
        return x + middleX;
    }

    public float pixelsPerTick() {
        // A zero or negative span yields 0, so callers never divide by zero.
        return availableTicks <= 0 ? 0 : timelineWidth / availableTicks;
    }

    /** The tick delta a horizontal pixel delta represents. */
    public int deltaTicks(float pixels) {
        float pixelsPerTick = pixelsPerTick();
        return pixelsPerTick <= 0 ? 0 : Math.round(pixels / pixelsPerTick);
    }

    /** The screen x of a tick. */
    public float tickX(int tick) {
        if (availableTicks <= 0) {
            // An empty span pins every tick to the timeline start.
            return x + timelineOffset;
        }
        // Example: minTicks 100, availableTicks 200, width 400, tick 150 gives 100 px; the int
        // cast truncates toward zero.
        return x + timelineOffset + (int) ((tick - minTicks) / availableTicks * timelineWidth);
    }
}
