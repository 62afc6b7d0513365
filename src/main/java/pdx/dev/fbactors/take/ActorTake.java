package pdx.dev.fbactors.take;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * A recorded clip of a player: a contiguous run of frames starting at
 * {@link #startTick}, plus sparse events, equipment changes, hits, deaths and
 * recovery spans.
 *
 * <p>{@link #skinName} is the take's skin override, or {@code null} for none.
 */
public final class ActorTake {

    public final UUID id;
    public String name;
    public String skinName;
    public String dimension;
    /** First frame's replay tick. Frame i sits at {@code startTick + i}. */
    public int startTick;
    /**
     * One frame per tick with no gaps; endTick, frameAt and the recorder's gap fill all depend on
     * this.
     */
    public final List<ActorFrame> frames;
    /**
     * Not kept in tick order here; eventsAt scans the whole list.
     */
    public final List<ActorEvent> events;
    /** Equipment changes, tick-ordered. */
    public final List<ActorEquip> equipment;
    /**
     * Damage events the replayed player took. Health at a tick is reconstructed from the
     * hits at or before it (no separate health series is stored).
     */
    public final List<ActorHit> hits;
    /** Death events of this take, each with a {@link ActorDeath.Kind}. */
    public final List<ActorDeath> deaths;
    /**
     * Spans may overlap; recoveryAt picks the one with the latest start.
     */
    public final List<ActorRecovery> recoveries;
    /** Offset along the timeline, in ticks. */
    public int offsetTicks = 0;
    /**
     * Ticks cut from the start and end of the frame range. firstTick and lastTick treat negative
     * values as zero.
     */
    public int trimIn = 0;
    public int trimOut = 0;
    /** Whether this take's actor is enabled. */
    public boolean enabled = true;
    /** Swatch colour. */
    public int colour = 0;

    /** Health every take's replayed player starts at. */
    public static final float MAX_HEALTH = 20.0F;
    /** How many ticks the corpse lingers after a death. */
    public static final int DEATH_LINGER_TICKS = 30;

    /**
     * Starts with empty, mutable lists owned by this take.
     */
    public ActorTake(UUID id, String name, String dimension, int startTick) {
        this(id, name, dimension, startTick,
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
                new ArrayList<>(), new ArrayList<>());
    }

    /**
     * Keeps the given lists as they are rather than copying them, so later edits by the caller
     * show up in the take.
     */
    public ActorTake(UUID id, String name, String dimension, int startTick,
                     List<ActorFrame> frames, List<ActorEvent> events,
                     List<ActorEquip> equipment, List<ActorHit> hits, List<ActorDeath> deaths,
                     List<ActorRecovery> recoveries) {
        this.id = id;
        this.name = name;
        this.dimension = dimension;
        this.startTick = startTick;
        this.frames = frames;
        this.events = events;
        this.equipment = equipment;
        this.hits = hits;
        this.deaths = deaths;
        this.recoveries = recoveries;
    }

    /** Equipment loadout in effect at {@code replayTick}. Index = slot ordinal;
     *  {@code null} means nothing equipped in that slot. */
    public ActorEquip[] equipmentAt(int replayTick, int slotCount) {
        ActorEquip[] loadout = new ActorEquip[slotCount];
        // Relies on tick order: the loop stops at the first later change, and a later change
        // overrides an earlier one in the same slot. Example: iron at tick 5, cleared at 9, asked
        // for 7 gives iron.
        for (ActorEquip change : equipment) {
            if (change.tick() > replayTick) {
                break;
            }
            int slot = change.slot();
            // Slots outside 0 to slotCount - 1 are ignored.
            if (slot >= 0 && slot < slotCount) {
                loadout[slot] = change.isEmpty() ? null : change;
            }
        }
        return loadout;
    }

    /**
     * Find the freshest recovery block containing {@code replayTick}, or null.
     * "Freshest" = latest start tick, when ranges overlap.
     */
    @Nullable
    public ActorRecovery recoveryAt(int replayTick) {
        ActorRecovery best = null;
        for (ActorRecovery recovery : recoveries) {
            // Strict comparison keeps the earlier-listed span when start ticks are equal.
            if (recovery.covers(replayTick) && (best == null || recovery.startTick() > best.startTick())) {
                best = recovery;
            }
        }
        return best;
    }

    /**
     * Health the replayed player has at {@code replayTick}: max health minus every
     * recorded hit at or before that tick, floored at zero.
     */
    public float healthAt(int replayTick) {
        float health = MAX_HEALTH;
        // Order doesn't matter here. Example: 20 - 6 - 16 = -2, floored to 0.
        for (ActorHit hit : hits) {
            if (hit.tick() <= replayTick) {
                health -= hit.damage();
            }
        }
        return Math.max(0F, health);
    }

    /**
     * The take's death tick — the earlier of the tick at which the replayed player's
     * health is depleted and the earliest recorded {@code deaths} entry. {@code -1} if
     * neither exists.
     */
    public int deathTick() {
        int earliest = -1;

        // Walk damage in tick order from full health; the first hit that depletes it is the death.
        List<ActorHit> ordered = new ArrayList<>(hits);
        // Sorts a copy, so the order of hits is left untouched. The sort is stable, so hits on the
        // same tick keep their list order.
        ordered.sort((a, b) -> Integer.compare(a.tick(), b.tick()));
        float health = MAX_HEALTH;
        for (ActorHit hit : ordered) {
            health -= hit.damage();
            // Example: 12 damage at tick 40 and 8 at tick 55 reach exactly 0, so the death tick is
            // 55.
            if (health <= 0F) {
                earliest = hit.tick();
                break;
            }
        }

        // Deaths may be in any order; the minimum is taken.
        for (ActorDeath death : deaths) {
            if (earliest < 0 || death.tick() < earliest) {
                earliest = death.tick();
            }
        }
        return earliest;
    }

    /** The death recorded exactly at {@code takeTick}, or {@code null}. */
    @Nullable
    public ActorDeath deathAt(int takeTick) {
        for (ActorDeath death : deaths) {
            if (death.tick() == takeTick) {
                return death;
            }
        }
        return null;
    }

    /** {@code true} if the replayed player took a hit exactly at {@code replayTick}. */
    public boolean wasHitAt(int replayTick) {
        for (ActorHit hit : hits) {
            if (hit.tick() == replayTick) {
                return true;
            }
        }
        return false;
    }

    /** True when a recorded equipment change lands exactly at {@code replayTick}. */
    public boolean hasEquipmentChangeAt(int replayTick) {
        for (ActorEquip change : equipment) {
            if (change.tick() == replayTick) {
                return true;
            }
        }
        return false;
    }

    public int length() {
        return frames.size();
    }

    public int endTick() {
        return startTick + frames.size() - 1;
    }

    /** Frame whose replay tick is {@code replayTick}, clamped to the take range. */
    public ActorFrame frameAt(int replayTick) {
        // An empty take yields null, so callers must check.
        if (frames.isEmpty()) {
            return null;
        }
        // Example: startTick 100 with 10 frames maps tick 95 to frame 0 and tick 120 to frame 9.
        int index = replayTick - startTick;
        if (index < 0) {
            index = 0;
        } else if (index >= frames.size()) {
            index = frames.size() - 1;
        }
        return frames.get(index);
    }

    // --- trim / playable window ---

    /** First replay tick the actor plays on (raw start + left trim). */
    public int firstTick() {
        return startTick + Math.max(0, trimIn);
    }

    /** Last replay tick the actor plays on (raw end − right trim). */
    public int lastTick() {
        // Never below firstTick, so over-trimming still leaves one tick. Example: startTick 100
        // with 20 frames (end 119), trimIn 5 and trimOut 4 play 105 to 115.
        return Math.max(firstTick(), endTick() - Math.max(0, trimOut));
    }

    /** Whether {@code replayTick} lies in the trimmed window. */
    public boolean coversTick(int replayTick) {
        // An empty take covers nothing, even though firstTick and lastTick still return values.
        return !frames.isEmpty() && replayTick >= firstTick() && replayTick <= lastTick();
    }

    /** Restore the full window. */
    public void resetTrim() {
        trimIn = 0;
        trimOut = 0;
    }

    /**
     * A copy with a new identity. The lists are wrapped in <em>new</em> {@link ArrayList}s
     * so edits to one take don't affect the other.
     */
    public ActorTake copyAs(UUID newId, String newName) {
        // The lists are new but their elements are shared; recoveries share their coordinate and
        // rotation arrays.
        ActorTake copy = new ActorTake(
                newId,
                newName,
                dimension,
                startTick,
                new ArrayList<>(frames),
                new ArrayList<>(events),
                new ArrayList<>(equipment),
                new ArrayList<>(hits),
                new ArrayList<>(deaths),
                new ArrayList<>(recoveries)
        );
        copy.skinName = skinName;
        copy.offsetTicks = offsetTicks;
        copy.trimIn = trimIn;
        copy.trimOut = trimOut;
        copy.enabled = enabled;
        copy.colour = colour;
        return copy;
    }

    /** Events sitting exactly at {@code replayTick}. */
    public List<ActorEvent> eventsAt(int replayTick) {
        List<ActorEvent> out = new ArrayList<>();
        for (ActorEvent event : events) {
            if (event.tick() == replayTick) {
                out.add(event);
            }
        }
        return out;
    }
}
