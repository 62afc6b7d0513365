package pdx.dev.fbactors.take;

import org.jetbrains.annotations.Nullable;

/**
 * A per-tick span of absolute positions, one for every tick in
 * {@code [startTick, endTick]}, with optional per-tick rotation.
 */
public record ActorRecovery(
        int startTick,
        double[] xs,
        double[] ys,
        double[] zs,
        float @Nullable [] yaws,
        float @Nullable [] pitches
) {

    /** Convenience ctor for recoveries without rotation. */
    public ActorRecovery(int startTick, double[] xs, double[] ys, double[] zs) {
        this(startTick, xs, ys, zs, null, null);
    }

    public int length() {
        return xs.length;
    }

    public int endTick() {
        // Inclusive end. Example: startTick 10 with 3 positions covers ticks 10, 11 and 12.
        return startTick + xs.length - 1;
    }

    public boolean covers(int tick) {
        return tick >= startTick && tick <= endTick();
    }

    public boolean hasRotation() {
        // Rotation counts only when both arrays exist and match the position count; otherwise yaw
        // and pitch must not be called.
        return yaws != null && pitches != null && yaws.length == xs.length && pitches.length == xs.length;
    }

    /** Caller is expected to have checked {@link #covers(int)} first. */
    public double x(int tick) {
        // Index is tick minus startTick, so a tick outside covers throws
        // ArrayIndexOutOfBoundsException.
        return xs[tick - startTick];
    }

    public double y(int tick) {
        return ys[tick - startTick];
    }

    public double z(int tick) {
        return zs[tick - startTick];
    }

    /** Caller is expected to have checked {@link #hasRotation()} first. */
    public float yaw(int tick) {
        return yaws[tick - startTick];
    }

    public float pitch(int tick) {
        return pitches[tick - startTick];
    }

    public float @Nullable [] yaws() {
        return yaws;
    }

    public float @Nullable [] pitches() {
        return pitches;
    }
}
