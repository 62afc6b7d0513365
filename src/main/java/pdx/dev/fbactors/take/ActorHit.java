package pdx.dev.fbactors.take;

/**
 * One damage event recorded for an actor: the take tick it landed on, how much health
 * it removed, and the horizontal direction ({@code dirX}/{@code dirZ}) associated with it.
 */
public record ActorHit(int tick, float damage, double dirX, double dirZ) {
}
