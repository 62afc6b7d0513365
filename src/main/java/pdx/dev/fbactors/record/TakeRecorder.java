/*
 * Builds one ActorTake at a time from a viewer sampled on successive replay ticks. start creates
 * the take and resets the per-take state. sample then appends a frame per tick, plus swing events
 * and equipment changes, and recordAttack adds attack events. stop hands back the take and clears
 * it. The swing flag and the per-slot equipment arrays carry state between samples, so only
 * changes are logged, and calls made before start or after stop are ignored.
 */
package pdx.dev.fbactors.record;

import java.util.UUID;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;

import pdx.dev.fbactors.actor.ActorItems;
import pdx.dev.fbactors.compat.Compat;
import pdx.dev.fbactors.take.ActorEquip;
import pdx.dev.fbactors.take.ActorEvent;
import pdx.dev.fbactors.take.ActorFrame;
import pdx.dev.fbactors.take.ActorTake;

/**
 * Samples a server-side player into an in-memory {@link ActorTake}; the caller
 * decides where to persist it.
 */
public final class TakeRecorder {

    @Nullable
    private ActorTake take;
    private boolean lastSwinging;

    // Last recorded equipment per slot, for change detection.
    private String[] lastEquipIds;
    private int[] lastEquipCounts;

    public boolean isRecording() {
        return take != null;
    }

    @Nullable
    public ActorTake current() {
        return take;
    }

    public void start(class_3222 viewer, int replayTick, String name) {
        // The level is passed on only when it is a class_3218; otherwise Compat.dimensionId
        // receives null.
        class_3218 level = viewer.method_37908() instanceof class_3218 sl ? sl : null;
        String dimension = Compat.dimensionId(level);
        take = new ActorTake(UUID.randomUUID(), name, dimension, replayTick);
        lastSwinging = false;
        // Sized by the number of class_1304 values so a slot ordinal indexes the arrays directly;
        // the fresh null ids make the first sample log every slot, giving a full starting loadout.
        int slots = class_1304.values().length;
        lastEquipIds = new String[slots];
        lastEquipCounts = new int[slots];
    }

    /** Record one sample at {@code replayTick}, gap-filling skipped ticks. */
    public void sample(class_3222 viewer, int replayTick) {
        ActorTake take = this.take;
        if (take == null) {
            return;
        }
        // Frame i sits at startTick + i, so this is the next unfilled tick; e.g. startTick 100
        // with 5 frames gives 105, and any earlier tick is ignored.
        int expected = take.startTick + take.frames.size();
        if (replayTick < expected) {
            return; // already sampled
        }
        // Duplicate the last frame so seeking across a tick gap stays continuous.
        while (take.frames.size() < replayTick - take.startTick && !take.frames.isEmpty()) {
            // E.g. startTick 100, 5 frames and replayTick 108 copy the last frame three times, so
            // the new frame lands at index 8; with no frames yet nothing is copied.
            take.frames.add(take.frames.get(take.frames.size() - 1));
        }

        boolean swinging = viewer.field_6252;
        byte flags = ActorFrame.packFlags(
                viewer.method_5715(),
                viewer.method_5624(),
                viewer.method_24828(),
                swinging,
                viewer.method_6128());

        take.frames.add(new ActorFrame(
                viewer.method_23317(), viewer.method_23318(), viewer.method_23321(),
                viewer.method_36454(), viewer.method_36455(), viewer.method_5791(),
                (byte) viewer.method_18376().ordinal(),
                flags));

        // Sparse event: rising edge of a main-hand swing.
        if (swinging && !lastSwinging) {
            take.events.add(ActorEvent.swing(replayTick, false));
        }
        // A held swing therefore yields one event, at its first sampled tick.
        lastSwinging = swinging;

        // This is the tick of the frame just added, which keeps equipment changes on the frame
        // timeline.
        sampleEquipment(viewer, take.startTick + take.frames.size() - 1);
    }

    private void sampleEquipment(class_3222 viewer, int replayTick) {
        ActorTake take = this.take;
        if (take == null || lastEquipIds == null) {
            return;
        }
        for (class_1304 slot : class_1304.values()) {
            int index = slot.ordinal();
            if (index >= lastEquipIds.length) {
                continue;
            }
            class_1799 stack = viewer.method_6118(slot);
            String id = ActorItems.idOf(stack);
            int count = stack.method_7960() ? 0 : stack.method_7947();
            // Only a differing id or count emits an ActorEquip, so the list grows in tick order,
            // as equipmentAt expects.
            if (!id.equals(lastEquipIds[index]) || count != lastEquipCounts[index]) {
                lastEquipIds[index] = id;
                lastEquipCounts[index] = count;
                take.equipment.add(new ActorEquip(replayTick, (byte) index, id, count));
            }
        }
    }

    /** Record an attack against {@code target}. */
    public void recordAttack(UUID target, int replayTick) {
        if (take != null) {
            take.events.add(ActorEvent.attack(replayTick, target));
        }
    }

    /** Stop recording and return the clip, or {@code null} if nothing was captured. */
    @Nullable
    public ActorTake stop() {
        ActorTake finished = take;
        take = null;
        lastSwinging = false;
        // A take that never received a frame is discarded rather than returned.
        if (finished == null || finished.frames.isEmpty()) {
            return null;
        }
        return finished;
    }
}
