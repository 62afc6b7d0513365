/*
 * Gives each actor a stable colour from its UUID and packs colours into ints with red in the low
 * byte and alpha in the high byte. of folds the UUID into a hue, hsv turns it into channels at
 * fixed saturation and full value, byteOf clamps them and pack assembles the result; withAlpha and
 * scale edit values that are already packed.
 */
package pdx.dev.fbactors.ui;

import java.util.UUID;

/** Deterministic colour per actor. */
public final class ActorColours {
    private ActorColours() {}

    public static int of(UUID id) {
        // XOR lets both halves of the UUID affect the hue.
        long bits = id.getMostSignificantBits() ^ id.getLeastSignificantBits();
        // The int cast can be negative; floorMod keeps hue in 0..359, so -1 becomes 359.
        int hue = Math.floorMod((int) (bits >>> 13), 360);
        return hsv(hue / 360f, 0.58f, 1f, 0xFF);
    }

    public static int pack(int r, int g, int b, int a) {
        // The masks stop an out-of-range input spilling into a neighbouring channel; pack(0x44,
        // 0x33, 0x22, 0x11) gives 0x11223344.
        return (a & 0xFF) << 24 | (b & 0xFF) << 16 | (g & 0xFF) << 8 | (r & 0xFF);
    }

    public static int withAlpha(int abgr, int alpha) {
        return (abgr & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }

    public static int scale(int abgr, float factor) {
        // Each channel is capped at 255 and alpha is left unchanged, so 200 scaled by 1.5 gives
        // 255.
        int r = Math.min(255, Math.round((abgr & 0xFF) * factor));
        int g = Math.min(255, Math.round((abgr >>> 8 & 0xFF) * factor));
        int b = Math.min(255, Math.round((abgr >>> 16 & 0xFF) * factor));
        return pack(r, g, b, abgr >>> 24 & 0xFF);
    }

    private static int hsv(float h, float s, float v, int alpha) {
        float scaled = h * 6f;
        // For hue 120, scaled is 2.0, so sector is 2 and fraction 0; case 2 then gives red 107,
        // green 255 and blue 107.
        int sector = (int) scaled;
        float fraction = scaled - sector;
        float p = v * (1f - s);
        float q = v * (1f - s * fraction);
        float t = v * (1f - s * (1f - fraction));
        return switch (sector % 6) {
            case 0 -> pack(byteOf(v), byteOf(t), byteOf(p), alpha);
            case 1 -> pack(byteOf(q), byteOf(v), byteOf(p), alpha);
            case 2 -> pack(byteOf(p), byteOf(v), byteOf(t), alpha);
            case 3 -> pack(byteOf(p), byteOf(q), byteOf(v), alpha);
            case 4 -> pack(byteOf(t), byteOf(p), byteOf(v), alpha);
            default -> pack(byteOf(v), byteOf(p), byteOf(q), alpha);
        };
    }

    private static int byteOf(float value) {
        return Math.max(0, Math.min(255, Math.round(value * 255f)));
    }
}
