package pdx.dev.fbactors.fx;

/**
 * The VFX/SFX vocabulary {@link DeathFx} is written in.
 */
public final class FxKinds {

    /** Particle bursts. */
    public enum Burst { POOF, EXPLODE, LAVA, WITHER, HIT, BUBBLE, INSTANT, ENDROD }

    /** Sound cues. */
    public enum Ambient {
        /**
         * DeathFx picks one cue per death kind. HURT is shared by ANVIL and ARROW, and METEOR
         * plays THUNDER and EXPLODE together.
         */
        THUNDER,
        EXPLODE,
        FIRE,
        WITHER,
        HURT,
        DROWN,
        POISON,
        TELEPORT
    }

    private FxKinds() {}
}
