package pdx.dev.fbactors;

import com.moulberry.flashback.Flashback;
import com.moulberry.flashback.keyframe.KeyframeRegistry;
import com.moulberry.flashback.playback.ReplayPlayer;
import com.moulberry.flashback.playback.ReplayServer;

import java.util.Objects;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1269;
import net.minecraft.class_304;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pdx.dev.fbactors.actor.Actor;
import pdx.dev.fbactors.actor.ActorClonePlayer;
import pdx.dev.fbactors.actor.ActorManager;
import pdx.dev.fbactors.actor.ActorMode;
import pdx.dev.fbactors.actor.KnockbackSim;
import pdx.dev.fbactors.command.ActorCommands;
import pdx.dev.fbactors.compat.Compat;
import pdx.dev.fbactors.fpv.DroneKeyframeType;
import pdx.dev.fbactors.fpv.DroneMode;
import pdx.dev.fbactors.fpv.FpvController;
import pdx.dev.fbactors.record.TakeRecorder;
import pdx.dev.fbactors.take.ActorFrame;
import pdx.dev.fbactors.take.ActorHit;
import pdx.dev.fbactors.take.ActorRecovery;
import pdx.dev.fbactors.take.ActorTake;
import pdx.dev.fbactors.take.TakeStore;

/**
 * Entry point for the Flashback Actors mod.
 */
public class FlashbackActors implements ClientModInitializer {
    /**
     * Shared for the whole client session: the server tick, key handlers and attack callback all
     * go through these two.
     */
    public static final String MOD_ID = "fbactors";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    private static final byte HURT_ENTITY_EVENT = 2;

    public static final ActorManager ACTORS = new ActorManager();
    public static final TakeRecorder RECORDER = new TakeRecorder();

    /** The replay whose takes are currently loaded, or {@code null}. */
    private static @Nullable UUID loadedReplayId = null;

    /**
     * Assigned in onInitializeClient; the client tick listener that reads them is registered only
     * after that.
     */
    private static class_304 toggleActorKey;
    private static class_304 toggleDroneKey;

    @Override
    public void onInitializeClient() {
        // 82 = R, 74 = J
        toggleActorKey = Compat.registerKey(MOD_ID, "key.fbactors.toggle_actor", GLFW.GLFW_KEY_R);
        toggleDroneKey = Compat.registerKey(MOD_ID, "key.fbactors.toggle_drone", GLFW.GLFW_KEY_J);

        // register the drone keyframe type and load the FPV controller
        KeyframeRegistry.register(DroneKeyframeType.INSTANCE);
        FpvController.load();

        ActorCommands.register();

        // server tick: load takes on replay change, apply the timeline, drive setup/recording
        ServerTickEvents.START_SERVER_TICK.register(FlashbackActors::onServerTick);

        // key handling
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            while (toggleActorKey.method_1436()) onToggleKey();
            while (toggleDroneKey.method_1436()) onDroneKey();
        });

        // Returning false cancels the break, so no block can be broken while ActorMode is active.
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) -> !ActorMode.isActive());
        // The result depends only on ActorMode.isActive(), never on the block or hand.
        UseBlockCallback.EVENT.register((player, world, hand, hit) ->
                ActorMode.isActive() ? class_1269.field_5814 : class_1269.field_5811);

        // route server-side attacks to onAttack
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            // Only calls where world.method_8608() is false reach onAttack. Both paths return
            // class_1269.field_5811, so the attack itself is never altered.
            if (world.method_8608()) return class_1269.field_5811;
            float damage = (float) player.method_45325(class_5134.field_23721);
            // Damage is floored at 1, so a zero or negative attribute value still records a hit of
            // 1.
            onAttack(entity.method_5667(), player.method_23317(), player.method_23321(), Math.max(1f, damage));
            return class_1269.field_5811;
        });

        LOGGER.info("Flashback Actors ready");
    }

    // ---- server tick -----------------------------------------------------------------------

    private static boolean reachedEnd = false;

    /**
     * Order matters: takes are reloaded first, the modes tick next, then actors are posed, and the
     * end-pause check runs last on the same tick.
     */
    private static void onServerTick(MinecraftServer server) {
        if (!(server instanceof ReplayServer replay)) {
            return;
        }
        UUID replayId = replay.getMetadata().replayIdentifier;
        // Objects.equals lets a null id compare safely. On the first replay tick loadedReplayId is
        // null, so takes always load once.
        if (!Objects.equals(replayId, loadedReplayId)) {
            // Cleared first so actors from the previous replay never mix with the new one.
            ACTORS.clear();
            for (ActorTake take : TakeStore.loadAll(replayId)) {
                ACTORS.add(take);
            }
            loadedReplayId = replayId;
            reachedEnd = false;
            LOGGER.info("Loaded {} actor(s) for replay {}", ACTORS.actors().size(), replayId);
        }

        int tick = replay.getReplayTick();
        // Each mode needs a viewer; with none, that mode is skipped for this tick but actors are
        // still applied.
        if (ActorMode.isActive()) {
            var viewer = viewerOf(replay);
            if (viewer != null) ActorMode.tick(replay, viewer, tick);
        }
        if (DroneMode.isActive()) {
            var viewer = viewerOf(replay);
            if (viewer != null) DroneMode.tick(replay, viewer, tick);
        }
        ACTORS.applyTick(replay, tick);
        maybePauseAtEnd(replay, tick);
    }

    /**
     * Pauses the replay once it reaches its last tick. Skipped while the replay is already paused,
     * during actor setup/recording ({@link ActorMode}), drone mode ({@link DroneMode}) and export.
     */
    private static void maybePauseAtEnd(ReplayServer replay, int tick) {
        // A total of zero or less has no end to pause at.
        int total = replay.getTotalReplayTicks();
        if (total <= 0 || replay.replayPaused
                || ActorMode.isActive() || DroneMode.isActive() || Flashback.isExporting()) {
            // Being paused or busy clears the latch. Resuming while still at or past the end
            // therefore pauses again on the next tick.
            reachedEnd = false;
            return;
        }
        // The latch makes the pause happen once per arrival at the end, not on every tick past it.
        if (tick >= total && !reachedEnd) {
            reachedEnd = true;
            replay.replayPaused = true;
            LOGGER.info("Replay finished at tick {}, pausing", tick);
        }
    }

    // ---- take management -------------------------------------------------------------------

    /** Saves a take for the loaded replay. */
    public static void save(ActorTake take) {
        // With no replay loaded the take is not written anywhere.
        if (loadedReplayId != null) TakeStore.save(loadedReplayId, take);
    }

    /**
     * Adds a copy of {@code source} as a new actor with a fresh id and a " copy" name, and saves it.
     */
    public static Actor duplicateActor(Actor source) {
        // Only a null name falls back to "Actor"; a blank name is kept as it is. A source named
        // "Actor" gives "Actor copy".
        String base = source.take.name == null ? "Actor" : source.take.name;
        ActorTake copy = source.take.copyAs(UUID.randomUUID(), shortened(base + " copy"));
        Actor actor = ACTORS.add(copy);
        save(copy);
        LOGGER.info("Duplicated actor '{}' as '{}'", base, copy.name);
        return actor;
    }

    /** Cuts a name to at most 32 characters. */
    private static String shortened(String name) {
        // A 40-character name keeps its first 32 characters, so repeated duplication can cut off
        // the " copy" suffix.
        return name.length() <= 32 ? name : name.substring(0, 32);
    }

    /** Removes an actor from the manager and deletes its saved take. */
    public static void removeActor(Actor actor) {
        // The actor always leaves the manager; its saved take is deleted only when a replay is
        // loaded.
        ACTORS.remove(actor);
        if (loadedReplayId != null) TakeStore.delete(loadedReplayId, actor.take.id);
        LOGGER.info("Removed actor '{}'", actor.take.name);
    }

    // ---- key handling ----------------------------------------------------------------------

    private static void onToggleKey() {
        ReplayServer replay = Flashback.getReplayServer();
        if (replay == null) return;
        // Key handling runs on the client tick, so the mode change is queued onto the replay
        // server's thread.
        replay.execute(() -> {
            var viewer = viewerOf(replay);
            if (viewer == null) return;
            if (ActorMode.isActive()) {
                finishTake(replay, viewer);
            } else {
                ActorMode.enterSetup(replay, viewer);
            }
        });
    }

    /**
     * The drone key: turns drone mode on ({@link DroneMode#enterSetup}) and off ({@link DroneMode#finish}).
     */
    private static void onDroneKey() {
        ReplayServer replay = Flashback.getReplayServer();
        if (replay == null) return;
        replay.execute(() -> {
            var viewer = viewerOf(replay);
            if (viewer == null) return;
            if (DroneMode.isActive()) {
                DroneMode.finish(replay, viewer);
            } else {
                // make sure the drone keyframe track exists
                FpvController.ensureDroneTrack();
                DroneMode.enterSetup(replay, viewer);
            }
        });
    }

    // ---- hits / hurt animation -------------------------------------------------------------

    public static void onAttack(UUID targetId, double attackerX, double attackerZ, float damage) {
        ReplayServer replay = Flashback.getReplayServer();
        if (replay == null) return;
        // The tick is read before queueing, so the hit lands on the tick of the attack rather than
        // the tick the task runs.
        int tick = replay.getReplayTick();
        replay.execute(() -> {
            // Attacks are recorded only while RECORDING; damage and the hit signal apply in every
            // phase.
            if (ActorMode.phase() == ActorMode.Phase.RECORDING) {
                RECORDER.recordAttack(targetId, tick);
            }
            // The attacked entity's UUID is looked up as a take id, which matches because clone
            // profiles are built from take.id.
            Actor target = ACTORS.byTakeId(targetId);
            if (target != null) damageActor(target, tick, attackerX, attackerZ, damage);
            flash(replay, targetId);
        });
    }

    /**
     * Records a hit on an actor at {@code replayTick}, simulates the resulting knockback on its clone
     * and saves the take.
     */
    private static void damageActor(Actor actor, int replayTick, double attackerX, double attackerZ, float damage) {
        int takeTick = actor.takeTickFor(replayTick);
        // A hit outside the take, or on a tick with no frame, is ignored and nothing is saved.
        if (!actor.take.coversTick(takeTick)) return;
        ActorFrame at = actor.take.frameAt(takeTick);
        if (at == null) return;

        // direction the actor is pushed in: horizontally away from the attacker
        double ox = at.x() - attackerX, oz = at.z() - attackerZ;
        // When the attacker is within 0.001 blocks horizontally, the push falls back to +Z so the
        // direction is never zero.
        if (ox * ox + oz * oz < 1e-6) { oz = 1; }

        actor.take.hits.add(new ActorHit(takeTick, damage, ox, oz));
        // drop recoveries that end at or after this hit
        actor.take.recoveries.removeIf(r -> r.endTick() >= takeTick);

        ActorClonePlayer clone = actor.clone();
        if (clone != null && clone.method_37908() instanceof class_3218 world) {
            // fatal when the take's health at this tick is already zero
            boolean killing = actor.take.healthAt(takeTick) <= 0f;
            ActorRecovery recovery = KnockbackSim.simulate(world, clone, actor.take, takeTick, ox, oz, damage, killing);
            // When simulate returns null, only the hit is stored.
            if (recovery != null) actor.take.recoveries.add(recovery);
        }
        if (loadedReplayId != null) TakeStore.save(loadedReplayId, actor.take);
        LOGGER.info("Actor '{}' struck at take tick {}", actor.take.name, takeTick);
    }

    /** Signals a hit on the attacked entity in the viewer's level. */
    private static void flash(ReplayServer replay, UUID targetId) {
        var viewer = viewerOf(replay);
        // Nothing is signalled without a viewer, or when the viewer's level is not a class_3218.
        if (viewer == null || !(viewer.method_37908() instanceof class_3218 world)) return;
        var target = Compat.entityByUuid(world, targetId);
        if (target == null) return;
        ActorManager.signalHit(replay, world, target);
    }

    // ---- helpers ---------------------------------------------------------------------------

    /** Finishes the take, saves it, adds it, and returns the timeline to its start. */
    public static void finishTake(ReplayServer replay, class_3222 viewer) {
        // A null take means nothing is saved or added and the timeline is not moved.
        ActorTake take = ActorMode.finish(replay, viewer);
        if (take == null) return;
        if (loadedReplayId != null) TakeStore.save(loadedReplayId, take);
        ACTORS.add(take);
        // return to where the recording started
        replay.goToReplayTick(take.startTick);
        LOGGER.info("Saved actor take '{}' ({} ticks from {})", take.name, take.length(), take.startTick);
    }

    @Nullable
    public static class_3222 viewerOf(ReplayServer replay) {
        // Returns only the first viewer, in the order getReplayViewers gives.
        for (ReplayPlayer viewer : replay.getReplayViewers()) return viewer;
        return null;
    }
}
