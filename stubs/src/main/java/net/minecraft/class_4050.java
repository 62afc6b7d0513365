// Stand-in for Minecraft (EntityPose).
package net.minecraft;

/**
 * Minecraft has more poses than these.
 */
public enum class_4050 {
    field_18076("standing"), FALL_FLYING("fall_flying"), SLEEPING("sleeping"), SWIMMING("swimming"),
    SPIN_ATTACK("spin_attack"), CROUCHING("crouching"), LONG_JUMPING("long_jumping"), field_18082("dying");

    public final String label;

    class_4050(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
