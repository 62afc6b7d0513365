/*
 * Turns an actor's death kind into a one-shot effect at the clone's location. play reads the
 * clone's coordinates once, picks a case by ActorDeath.Kind, and issues a fixed sequence of Compat
 * calls using the Burst and Ambient constants from FxKinds. Every effect is anchored to that one
 * point, with only vertical offsets per case, and nothing is kept between calls.
 */
package pdx.dev.fbactors.fx;

import net.minecraft.class_1657;
import net.minecraft.class_3218;

import pdx.dev.fbactors.compat.Compat;
import pdx.dev.fbactors.take.ActorDeath;

/**
 * The death VFX+SFX library. {@link #play} dispatches on the {@link ActorDeath.Kind};
 * the effect vocabulary lives in {@link FxKinds}.
 *
 * <p>All spawning and sound playback goes through {@link Compat}.
 */
public final class DeathFx {

    private DeathFx() {}

    /**
     * Spawns + plays the death animation for {@code kind} at the clone's position.
     */
    public static void play(class_3218 level, class_1657 clone, ActorDeath.Kind kind) {
        // Any null argument makes the call a silent no-op, so callers need not check whether the
        // level or clone is present.
        if (level == null || clone == null || kind == null) return;
        // Coordinates are read once up front so every Compat call in the chosen case gets the same
        // point.
        double x = clone.method_23317(), y = clone.method_23318(), z = clone.method_23321();
        switch (kind) {
            case LIGHTNING -> {
                Compat.spawnLightning(level, x, y, z);
                Compat.sound(level, FxKinds.Ambient.THUNDER, x, y, z);
            }
            case ANVIL -> {
                // Drop the anvil from nine blocks above the clone.
                Compat.spawnAnvil(level, x, y + 9, z);
                // Only the anvil is raised; the puff sits just above the clone. For example, a
                // clone at y 64 gets the anvil at 73 and the burst at 64.2.
                Compat.burst(level, FxKinds.Burst.POOF, x, y + 0.2, z, 10, 0.25);
                Compat.sound(level, FxKinds.Ambient.HURT, x, y, z);
            }
            case TNT -> {
                Compat.burst(level, FxKinds.Burst.EXPLODE, x, y + 0.6, z, 18, 0.6);
                Compat.sound(level, FxKinds.Ambient.EXPLODE, x, y, z);
            }
            case LAVA -> {
                Compat.burst(level, FxKinds.Burst.LAVA, x, y + 0.3, z, 18, 0.35);
                Compat.sound(level, FxKinds.Ambient.FIRE, x, y, z);
            }
            case WITHER -> {
                Compat.burst(level, FxKinds.Burst.WITHER, x, y + 0.8, z, 26, 0.45);
                Compat.sound(level, FxKinds.Ambient.WITHER, x, y, z);
            }
            case ARROW -> {
                Compat.burst(level, FxKinds.Burst.HIT, x, y + 1.0, z, 12, 0.5);
                Compat.sound(level, FxKinds.Ambient.HURT, x, y, z);
            }
            case DROWN -> {
                Compat.burst(level, FxKinds.Burst.BUBBLE, x, y + 0.8, z, 22, 0.4);
                Compat.sound(level, FxKinds.Ambient.DROWN, x, y, z);
            }
            case POISON -> {
                Compat.burst(level, FxKinds.Burst.INSTANT, x, y + 0.8, z, 16, 0.3);
                Compat.sound(level, FxKinds.Ambient.POISON, x, y, z);
            }
            case VOID -> {
                Compat.burst(level, FxKinds.Burst.ENDROD, x, y + 0.6, z, 22, 0.5);
                Compat.sound(level, FxKinds.Ambient.TELEPORT, x, y, z);
            }
            // METEOR combines the LIGHTNING and ANVIL spawns with a larger explosion burst, then
            // plays the thunder sound before the explosion sound.
            case METEOR -> {
                Compat.spawnLightning(level, x, y, z);
                Compat.spawnAnvil(level, x, y + 9, z);
                Compat.burst(level, FxKinds.Burst.EXPLODE, x, y + 0.6, z, 22, 0.6);
                Compat.sound(level, FxKinds.Ambient.THUNDER, x, y, z);
                Compat.sound(level, FxKinds.Ambient.EXPLODE, x, y, z);
            }
            // Kinds without a case here produce nothing, so a new Kind needs its own case to show
            // any effect.
            default -> { /* no effect for other kinds */ }
        }
    }
}
