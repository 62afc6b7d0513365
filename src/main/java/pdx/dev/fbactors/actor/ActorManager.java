package pdx.dev.fbactors.actor;

import com.mojang.datafixers.util.Pair;
import com.moulberry.flashback.playback.ReplayServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2596;
import net.minecraft.class_2744;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_4050;
import net.minecraft.class_8143;

import org.jetbrains.annotations.Nullable;

import pdx.dev.fbactors.compat.Compat;
import pdx.dev.fbactors.fx.DeathFx;
import pdx.dev.fbactors.take.ActorDeath;
import pdx.dev.fbactors.take.ActorEquip;
import pdx.dev.fbactors.take.ActorEvent;
import pdx.dev.fbactors.take.ActorFrame;
import pdx.dev.fbactors.take.ActorRecovery;
import pdx.dev.fbactors.take.ActorTake;

/**
 * The set of recorded takes and the replay-time driver that puts them back on
 * screen.
 *
 * <p>Every replay tick, {@link #applyTick} walks the takes and places each
 * one's clone where its take says it should be, spawning or despawning the
 * clone as needed.
 */
public final class ActorManager {

    /** Ticks over which a dead actor is pulled down onto the ground. */
    private static final int DEATH_FALL_TICKS = 6;
    /** How far below a death point we look for the ground to fall onto. */
    private static final int GROUND_SEARCH_BLOCKS = 24;

    // ── Wire packets ─────────────────────────────────────────────────────────

    /**
     * Send a hurt packet for the entity to every replay viewer so their client
     * shows the red flicker, and play the hurt sound at the entity.
     */
    public static void signalHit(ReplayServer server, class_3218 level, class_1297 entity) {
        // The one packet is built once and sent to each viewer in turn.
        class_8143 packet = new class_8143(entity, level.method_48963().method_48830());
        for (class_3222 viewer : server.getReplayViewers()) viewer.field_13987.method_14364(packet);
        level.method_43128(null, entity.method_23317(), entity.method_23318(), entity.method_23321(),
                class_3417.field_15115, class_3419.field_15248, 1.0F, 1.0F);
    }

    /** Send the clone's current position to every replay viewer. */
    private static void syncPosition(ReplayServer server, ActorClonePlayer clone) {
        class_2596<?> sync = Compat.positionSyncPacket(clone);
        for (class_3222 viewer : server.getReplayViewers()) viewer.field_13987.method_14364(sync);
    }

    /**
     * Y of the top face of the first solid block below a column, or {@code fromY}
     * if none is found within {@link #GROUND_SEARCH_BLOCKS}.
     */
    private static double groundBelow(class_3218 level, double x, double fromY, double z) {
        // Works in block coordinates: the probe starts at the floored column and only its Y moves
        // after that.
        class_2338.class_2339 probe = new class_2338.class_2339(
                class_3532.method_15357(x), class_3532.method_15357(fromY), class_3532.method_15357(z));
        for (int i = 0; i < GROUND_SEARCH_BLOCKS; i++) {
            // The scan starts at the block holding fromY itself. Example: fromY 64.3 with the
            // first solid shape at block 62 gives 63.0.
            probe.method_33098(class_3532.method_15357(fromY) - i);
            if (!level.method_8320(probe).method_26220(level, probe).method_1110())
                return probe.method_10264() + 1.0;
        }
        return fromY;
    }

    private final List<Actor> actors = new ArrayList<>();

    public List<Actor> actors() {
        // Callers get a read-only view, so adding and removing go through this class.
        return Collections.unmodifiableList(actors);
    }

    public Actor add(ActorTake take) {
        Actor actor = new Actor(take);
        actors.add(actor);
        return actor;
    }

    /** Find the actor playing the given take; null if there is none. */
    @Nullable
    public Actor byTakeId(UUID takeId) {
        for (Actor actor : actors) {
            if (actor.take.id.equals(takeId)) return actor;
        }
        return null;
    }

    public void remove(Actor actor) {
        // Despawn before dropping from the list, or the clone would stay in the level with nothing
        // left to remove it.
        actor.despawn();
        actors.remove(actor);
    }

    public void clear() {
        despawnAll();
        actors.clear();
    }

    public void despawnAll() {
        for (Actor actor : actors) actor.despawn();
    }

    /** Any actor soloed means only soloed actors render (like track-mute in a DAW). */
    public boolean anySolo() {
        for (Actor actor : actors) if (actor.solo) return true;
        return false;
    }

    /** Place every actor for the current replay tick. */
    public void applyTick(ReplayServer server, int replayTick) {
        // Solo state is read once per tick, so every actor is judged against the same answer.
        boolean solo = anySolo();
        for (Actor actor : actors) applyOne(server, actor, replayTick, solo);
    }

    private void applyOne(ReplayServer server, Actor actor, int replayTick, boolean solo) {
        // Hidden actors are despawned every tick, so toggling enabled or solo takes effect on the
        // next tick.
        if (!actor.enabled() || (solo && !actor.solo)) {
            actor.despawn();
            return;
        }
        int takeTick = actor.takeTickFor(replayTick);
        // Outside the take's recorded window the entity isn't rendered at all
        // (no clone, no waiting at spawn) — it appears as a fresh spawn when
        // the timeline enters its range.
        if (!actor.take.coversTick(takeTick)) {
            actor.despawn();
            return;
        }
        // Until the target dimension exists we simply don't drive the actor.
        class_3218 level = server.method_3847(actor.dimensionKey());
        if (level == null) {
            actor.despawn();
            return;
        }

        int deathTick = actor.take.deathTick();
        boolean dead = deathTick >= 0 && takeTick >= deathTick;
        // Shortly after death the corpse is no longer rendered: the clone despawns.
        if (dead && takeTick > deathTick + DEATH_FALL_TICKS + 24) {
            actor.despawn();
            return;
        }

        // A dead actor keeps the death-tick frame, so its pose freezes there. A null frame inside
        // the covered window also hides the actor.
        ActorFrame frame = actor.take.frameAt(dead ? deathTick : takeTick);
        if (frame == null) {
            actor.despawn();
            return;
        }
        // An authored recovery overrides the recorded position (and rotation,
        // when it has one); the take beneath stays intact.
        ActorRecovery recovery = actor.take.recoveryAt(takeTick);
        double x = frame.x();
        double y = frame.y();
        double z = frame.z();
        float yRot = frame.yRot();
        float xRot = frame.xRot();
        float yHeadRot = frame.yHeadRot();
        boolean recovering = recovery != null;
        // Recovery is applied before the death fall, so a dead body falls from the recovered spot.
        if (recovering) {
            x = recovery.x(takeTick);
            y = recovery.y(takeTick);
            z = recovery.z(takeTick);
            if (recovery.hasRotation()) {
                yRot = recovery.yaw(takeTick);
                xRot = recovery.pitch(takeTick);
                yHeadRot = yRot;
            }
        }
        if (dead) {
            // The body keeps its recorded pose and is pulled down onto the
            // ground underneath its death point over a few ticks, rather than
            // snapping there at once.
            double ground = groundBelow(level, x, y, z);
            // Fraction of the fall: at deathTick + 3 it is 0.5, halfway down; from deathTick + 6
            // on it stays at 1.
            double fall = Math.min(1.0, (takeTick - deathTick) / (double) DEATH_FALL_TICKS);
            y = y + (ground - y) * fall;
        }

        ActorClonePlayer clone = actor.clone();
        boolean fresh = false;
        // The clone is respawned when it is missing, removed from the world, or in another level
        // than this tick's target.
        if (clone == null || clone.method_31481() || clone.method_37908() != level) {
            actor.despawn();
            clone = ActorClone.spawn(server, level, actor.profile(), frame);
            actor.setClone(clone);
            // setClone has already run, so a failed spawn leaves no stale clone and the next tick
            // tries again.
            if (clone == null) return;
            ActorSkins.applyDefault(actor);
            fresh = true;
        }

        // Position is placed and sent before health and the dead pose are set.
        applyFrame(clone, frame, x, y, z, yRot, xRot, yHeadRot, recovering);
        syncPosition(server, clone);
        clone.method_6033(actor.take.healthAt(takeTick));
        if (dead) clone.method_18380(class_4050.field_18082);

        // Wear the take's gear when it changes at this tick, or always on a fresh spawn.
        if (fresh || actor.take.hasEquipmentChangeAt(takeTick)) {
            applyEquipment(server, clone, actor.take, takeTick);
        }

        // Events fire only when the take tick has changed since the last apply.
        if (takeTick != actor.lastAppliedTakeTick()) {
            fireEvents(server, level, actor, takeTick);
            if (actor.take.wasHitAt(takeTick)) signalHit(server, level, clone);
            // Death effects play only when the take tick lands exactly on deathTick; a jump past
            // it skips them but still shows the fallen body.
            if (dead && takeTick == deathTick) {
                level.method_8421(clone, (byte) 3);
                level.method_43128(null, clone.method_23317(), clone.method_23318(), clone.method_23321(),
                        class_3417.field_14904, class_3419.field_15248, 1.0F, 1.0F);
                // The authored death effect, if one was written for this death.
                ActorDeath authored = actor.take.deathAt(deathTick);
                if (authored != null) {
                    DeathFx.play(level, clone, authored.kind());
                }
            }
            // Marked even when no event fired, so a paused timeline does not replay hits or the
            // death.
            actor.markApplied(takeTick);
        }
    }

    /**
     * Place a clone on the given transform, with no interpolation and no
     * motion left over, and apply the frame's pose.
     */
    private static void applyFrame(ActorClonePlayer clone, ActorFrame frame,
                                    double x, double y, double z,
                                    float yRot, float xRot, float yHeadRot, boolean recovering) {
        Compat.snapTo(clone, x, y, z, yRot, xRot);
        Compat.cancelInterpolation(clone);
        clone.method_18799(class_243.field_1353);
        clone.method_5847(yHeadRot);
        clone.method_5636(yRot);
        // Pose follows the recorded frame.
        clone.applyPoseState(frame);
        if (recovering) {
            // Recorded sprint and sneak flags must not carry into a recovery.
            clone.method_5728(false);
            clone.method_5660(false);
        }
    }

    // ── Take playback: gear ───────────────────────────────────────────────────

    /**
     * Dress every equipment slot from the take's record at this point in time
     * and broadcast the result to the replay viewers.
     */
    private static void applyEquipment(ReplayServer server, ActorClonePlayer clone, ActorTake take, int takeTick) {
        class_1304[] slots = class_1304.values();
        ActorEquip[] rec = take.equipmentAt(takeTick, slots.length);
        List<Pair<class_1304, class_1799>> changes = new ArrayList<>();
        for (class_1304 slot : slots) {
            // A record array shorter than the slot list hands null to toStack for the remaining
            // slots.
            ActorEquip record = slot.ordinal() < rec.length ? rec[slot.ordinal()] : null;
            class_1799 stack = ActorItems.toStack(record);
            // Every slot is set and sent, not just changed ones, so a fresh spawn gets the full
            // outfit.
            clone.method_5673(slot, stack);
            changes.add(Pair.of(slot, stack));
        }
        class_2744 packet = new class_2744(clone.method_5628(), changes);
        for (class_3222 viewer : server.getReplayViewers()) viewer.field_13987.method_14364(packet);
    }

    // ── Take playback: events ─────────────────────────────────────────────────

    /** Replay a moment's recorded events onto the clone. */
    private static void fireEvents(ReplayServer server, class_3218 level, Actor actor, int takeTick) {
        ActorClonePlayer clone = actor.clone();
        if (clone == null) return;
        for (ActorEvent event : actor.take.eventsAt(takeTick)) {
            switch (event.type()) {
                case HURT -> signalHit(server, level, clone);
                case SWING_MAIN -> clone.method_23667(class_1268.field_5808, true);
                case SWING_OFF -> clone.method_23667(class_1268.field_5810, true);
                case USE_ITEM -> clone.method_23667(class_1268.field_5808, true);
                case ATTACK -> {
                    clone.method_23667(class_1268.field_5808, true);
                    if (event.target() != null) {
                        // A target not found in this level takes no hit; the swing still plays.
                        class_1297 target = Compat.entityByUuid(level, event.target());
                        if (target != null) signalHit(server, level, target);
                    }
                }
            }
        }
    }

    private static class_4050 poseOf(byte ordinal) {
        class_4050[] poses = class_4050.values();
        return ordinal >= 0 && ordinal < poses.length ? poses[ordinal] : class_4050.field_18076;
    }
}
