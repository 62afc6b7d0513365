/*
 * Drives TakeRecorder with a class_3222 on a ReplayServer and checks the ActorTake that stop
 * returns. The recorder is started at a tick, then sampled with ticks that may skip ahead, repeat
 * or go backwards, then stopped; the tests fix how frames are filled in and which gear changes and
 * swings get logged. stop gives null before any start and again right after a take has been
 * returned.
 */
package pdx.dev.fbactors.record;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.mojang.authlib.GameProfile;
import com.moulberry.flashback.playback.ReplayServer;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_8791;

import org.junit.jupiter.api.Test;

import pdx.dev.fbactors.take.ActorEquip;
import pdx.dev.fbactors.take.ActorEvent;
import pdx.dev.fbactors.take.ActorTake;

class TakeRecorderTest {
    private final ReplayServer server = new ReplayServer(UUID.randomUUID(), 500);
    private final class_3222 player = new class_3222(server, server.method_3847(ReplayServer.OVERWORLD),
            new GameProfile(UUID.randomUUID(), "P"), class_8791.method_53821());
    private final TakeRecorder recorder = new TakeRecorder();

    /**
     * Puts count of the item registered under id into the slot, so the next sample sees a change
     * of gear.
     */
    private void hold(class_1304 slot, String id, int count) {
        player.method_5673(slot, new class_1799(class_7923.field_41178.method_10223(class_2960.method_60654(id)), count));
    }

    @Test
    void skippedTicksRepeatTheLastFrameAndRepeatsAreIgnored() {
        assertNull(recorder.stop());
        recorder.start(player, 100, "A");
        player.method_5814(1, 63, 0);
        recorder.sample(player, 102); // the first frame always lands at the start
        // Tick 100 already holds the first frame, so this repeat adds nothing.
        recorder.sample(player, 100);
        player.method_5814(2, 63, 0);
        recorder.sample(player, 101);
        player.method_5814(9, 63, 0);
        // A second sample for tick 101 is dropped, so x 9 never reaches the take.
        recorder.sample(player, 101);
        // Tick 99 lies before the frames already recorded and is dropped as well.
        recorder.sample(player, 99);
        player.method_5814(3, 63, 0);
        recorder.sample(player, 104);
        ActorTake take = recorder.stop();
        // Trace: 100 holds x 1, 101 holds x 2, the jump to 104 fills 102 and 103 with copies of x
        // 2, and 104 holds x 3.
        assertEquals(List.of(1.0, 2.0, 2.0, 2.0, 3.0), take.frames.stream().map(f -> f.x()).toList());
        assertEquals(104, take.endTick());
        assertNull(recorder.stop());
    }

    @Test
    void equipmentChangesAndSwingsAreLoggedOnce() {
        hold(class_1304.MAINHAND, "minecraft:stone", 1);
        recorder.start(player, 0, "A");
        recorder.sample(player, 1); // the first frame, and the gear with it, at the start
        // The swing made after the tick-1 frame is still logged at tick 1, although that sample is
        // a repeat.
        player.method_23667(null, true);
        recorder.sample(player, 1);
        // field_6252 is still true here, yet the test expects no swing event at tick 2.
        recorder.sample(player, 2);
        // The same item with a new count, 1 to 5, is logged as a change at tick 3.
        hold(class_1304.MAINHAND, "minecraft:stone", 5);
        hold(class_1304.HEAD, "minecraft:iron_helmet", 1);
        player.field_6252 = false;
        recorder.sample(player, 3);
        // An emptied main hand is logged as an entry with id "" and count 0 at tick 4.
        player.method_5673(class_1304.MAINHAND, class_1799.field_8037);
        player.method_23667(null, true);
        recorder.sample(player, 4);
        ActorTake take = recorder.stop();

        // The first frame logs one entry per slot value, so this many entries make up the starting
        // gear; slot byte 5, where the helmet later goes, starts as "" with count 0.
        List<ActorEquip> first = take.equipment.subList(0, class_1304.values().length);
        assertEquals(new ActorEquip(0, (byte) 0, "minecraft:stone", 1), first.get(0));
        assertEquals(new ActorEquip(0, (byte) 5, "", 0), first.get(5));
        assertEquals(List.of(new ActorEquip(3, (byte) 0, "minecraft:stone", 5), new ActorEquip(3, (byte) 5, "minecraft:iron_helmet", 1),
                new ActorEquip(4, (byte) 0, "", 0)), take.equipment.subList(first.size(), take.equipment.size()));
        assertEquals(List.of(ActorEvent.swing(1, false), ActorEvent.swing(4, false)), take.events);
        // The recorder leaves the player's own main hand as the test last set it.
        assertEquals(class_1802.field_8162, player.method_6118(class_1304.MAINHAND).method_7909());
    }
}
