/*
 * Draws an actor's square marker. It asks Compat for a head texture handle; if the lookup throws
 * or returns 0, it fills the square with the actor's ActorColours colour at the tint's alpha.
 * Otherwise it draws the face rectangle and then the hat rectangle over it.
 */
package pdx.dev.fbactors.ui;

import imgui.moulberry90.ImDrawList;

import java.util.UUID;

import pdx.dev.fbactors.compat.Compat;

/** The actor marker: the player's face, else a solid colour. */
public final class ActorHeads {
    /**
     * Texture coordinates as fractions; face and hat share the same vertical range.
     */
    private static final float FACE_U0 = 8f / 64f;
    private static final float FACE_U1 = 16f / 64f;
    private static final float HAT_U0 = 40f / 64f;
    private static final float HAT_U1 = 48f / 64f;
    private static final float V0 = 8f / 64f;
    private static final float V1 = 16f / 64f;

    private ActorHeads() {}

    /** Draws a square head at the given position, or a solid colour. */
    public static void draw(ImDrawList drawList, UUID id, float x, float y, float size, int tint) {
        // Zero means no texture, and a failed lookup is treated the same way.
        long handle = 0;
        try {
            handle = Compat.headTexture(id);
        } catch (Exception ignored) {
        }
        if (handle == 0) {
            drawList.addRectFilled(x, y, x + size, y + size,
                    ActorColours.withAlpha(ActorColours.of(id), tint >>> 24));
            return;
        }
        Compat.sampleNearest(handle);
        drawList.addImage(handle, x, y, x + size, y + size, FACE_U0, V0, FACE_U1, V1, tint);
        // The hat is added after the face so it draws on top.
        drawList.addImage(handle, x, y, x + size, y + size, HAT_U0, V0, HAT_U1, V1, tint);
    }
}
