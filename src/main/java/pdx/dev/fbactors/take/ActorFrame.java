/*
 * Holds one per-tick pose sample, with five boolean states packed into the flags byte by packFlags
 * and read back by the accessor methods.
 */
package pdx.dev.fbactors.take;

public record ActorFrame(
        double x,
        double y,
        double z,
        float yRot,
        float xRot,
        float yHeadRot,
        byte pose,
        byte flags) {

    /**
     * Each flag is its own bit, so states combine by OR; e.g. sneaking while on the ground packs
     * to 1 | 4 = 5.
     */
    public static final int FLAG_SNEAKING = 1;
    public static final int FLAG_SPRINTING = 2;
    public static final int FLAG_ON_GROUND = 4;
    public static final int FLAG_SWINGING = 8;
    public static final int FLAG_FALL_FLYING = 16;

    public boolean sneaking() {
        return (flags & FLAG_SNEAKING) != 0;
    }

    public boolean sprinting() {
        return (flags & FLAG_SPRINTING) != 0;
    }

    public boolean onGround() {
        return (flags & FLAG_ON_GROUND) != 0;
    }

    public boolean swinging() {
        return (flags & FLAG_SWINGING) != 0;
    }

    public boolean fallFlying() {
        return (flags & FLAG_FALL_FLYING) != 0;
    }

    public static byte packFlags(
            boolean sneaking, boolean sprinting, boolean onGround, boolean swinging, boolean fallFlying) {
        int f = 0;
        if (sneaking) {
            f |= FLAG_SNEAKING;
        }
        if (sprinting) {
            f |= FLAG_SPRINTING;
        }
        if (onGround) {
            f |= FLAG_ON_GROUND;
        }
        if (swinging) {
            f |= FLAG_SWINGING;
        }
        if (fallFlying) {
            f |= FLAG_FALL_FLYING;
        }
        // The highest flag is 16, so every combination fits in the byte without turning negative.
        return (byte) f;
    }
}
