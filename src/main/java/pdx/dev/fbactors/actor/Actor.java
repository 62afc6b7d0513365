package pdx.dev.fbactors.actor;

import com.mojang.authlib.GameProfile;

import net.minecraft.class_1937;
import net.minecraft.class_5321;

import org.jetbrains.annotations.Nullable;

import pdx.dev.fbactors.compat.Compat;
import pdx.dev.fbactors.take.ActorTake;

/**
 * One actor in the live scene: a recorded take plus the runtime state of its spawned clone.
 */
public final class Actor {
    /**
     * Setters write straight into this take, so enabled and offset changes persist on its next
     * save.
     */
    public final ActorTake take;

    /**
     * Runtime solo flag. It always starts off and lives here rather than in the saved take.
     */
    public boolean solo = false;

    /** The spawned NPC clone, or {@code null} if it hasn't spawned (or failed to). */
    private @Nullable ActorClonePlayer clone;
    /** The last take tick state was applied for. */
    private int lastAppliedTakeTick = Integer.MIN_VALUE;

    public Actor(ActorTake take) {
        this.take = take;
    }

    /** A game profile built from the take's id and name. */
    public GameProfile profile() {
        String name = take.name != null && !take.name.isBlank() ? take.name : "Actor";
        // MC usernames are alphanumeric/underscore only — strip anything else so the profile is sound
        name = name.replaceAll("[^A-Za-z0-9_]", "_");
        // names must be <=16 chars
        if (name.length() > 16) name = name.substring(0, 16);
        // The profile's UUID is the take id, which lets an attacked clone be found through
        // byTakeId. For example, "Mr. Bob!" becomes "Mr__Bob_".
        return new GameProfile(take.id, name);
    }

    public class_5321<class_1937> dimensionKey() {
        return Compat.dimensionKey(take.dimension);
    }

    /** The actor's local take-tick for the matching replay tick, given this actor's {@link #offset}. */
    public int takeTickFor(int replayTick) {
        // With an offset of 40, replay tick 100 maps to take tick 60. Replay ticks before the
        // offset give negative take ticks.
        return replayTick - take.offsetTicks;
    }

    public boolean enabled() { return take.enabled; }
    public void setEnabled(boolean on) { take.enabled = on; }
    public int offset() { return take.offsetTicks; }
    public void setOffset(int offset) { take.offsetTicks = offset; }
    public String displayName() { return take.name != null && !take.name.isBlank() ? take.name : "Actor"; }

    @Override
    public @Nullable ActorClonePlayer clone() { return clone; }

    public void setClone(@Nullable ActorClonePlayer clone) {
        this.clone = clone;
        // Integer.MIN_VALUE means nothing has been applied yet, so a new clone always gets its
        // first frame.
        this.lastAppliedTakeTick = Integer.MIN_VALUE;
    }

    public int lastAppliedTakeTick() { return lastAppliedTakeTick; }

    public void markApplied(int takeTick) { this.lastAppliedTakeTick = takeTick; }

    /** Removes the live clone from the world and the server's player list, and releases it. */
    public void despawn() {
        // Does nothing when there is no clone.
        if (clone != null) {
            clone.method_31472();
            clone.method_5682().method_3760().method_14611(clone);
            clone = null;
            lastAppliedTakeTick = Integer.MIN_VALUE;
        }
    }
}
