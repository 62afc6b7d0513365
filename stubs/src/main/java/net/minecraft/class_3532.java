// Stand-in for Minecraft (MathHelper): the helpers the mod calls.
package net.minecraft;

public final class class_3532 {
    private class_3532() {}

    public static int method_15357(double value) {
        return (int) Math.floor(value);
    }

    public static double method_15350(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float method_15363(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    /** Wraps degrees into [-180, 180). */
    public static float method_15393(float degrees) {
        float wrapped = degrees % 360f;
        if (wrapped >= 180f) wrapped -= 360f;
        if (wrapped < -180f) wrapped += 360f;
        return wrapped;
    }

    public static double method_16436(double delta, double start, double end) {
        return start + delta * (end - start);
    }
}
