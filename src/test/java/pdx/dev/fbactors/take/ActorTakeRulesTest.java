/*
 * Covers ActorTake's playback window and its equipment lookup, plus ActorCommands.parseSeconds.
 * The take helper gives every frame an x equal to its index, so reading x back shows which frame a
 * tick landed on, and covered lists the ticks from 90 to 129 that coversTick accepts.
 */
package pdx.dev.fbactors.take;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import pdx.dev.fbactors.actor.Actor;
import pdx.dev.fbactors.command.ActorCommands;

class ActorTakeRulesTest {
    private static ActorTake take(int startTick, int frames) {
        ActorTake take = new ActorTake(UUID.randomUUID(), "T", "minecraft:overworld", startTick);
        for (int i = 0; i < frames; i++) take.frames.add(new ActorFrame(i, 63, 0, 0f, 0f, 0f, (byte) 0, (byte) 0));
        return take;
    }

    private static int[] covered(ActorTake take) {
        return IntStream.range(90, 130).filter(take::coversTick).toArray();
    }

    @Test
    void trimmedAndOffsetWindows() {
        ActorTake take = take(100, 20);
        assertArrayEquals(IntStream.rangeClosed(100, 119).toArray(), covered(take));
        take.trimIn = 5;
        take.trimOut = 4;
        // trimIn 5 moves the first tick to 105 and trimOut 4 moves the last from 119 to 115.
        assertArrayEquals(IntStream.rangeClosed(105, 115).toArray(), covered(take));
        take.trimIn = 15;
        take.trimOut = 10;
        // 100 + 15 = 115 and 119 - 10 = 109 cross, yet tick 115 alone stays covered.
        assertArrayEquals(new int[] {115}, covered(take));
        take.trimIn = -3;
        take.trimOut = -3;
        // Negative trims cover the full 100 to 119, as zero trims would.
        assertArrayEquals(IntStream.rangeClosed(100, 119).toArray(), covered(take));
        // A take with no frames covers nothing.
        assertArrayEquals(new int[0], covered(take(100, 0)));

        take.offsetTicks = 40;
        Actor actor = new Actor(take);
        // offsetTicks 40 shifts playback: replay tick 140 maps to take tick 100, and replay 100
        // maps to 60, before the take.
        assertEquals(100, actor.takeTickFor(140));
        assertFalse(take.coversTick(actor.takeTickFor(100)));
        // frameAt holds at the ends: take tick 90 gives the first frame (x 0), 130 the last (x
        // 19), and 105 gives frame 5.
        assertEquals(0.0, take.frameAt(actor.takeTickFor(130)).x());
        assertEquals(19.0, take.frameAt(actor.takeTickFor(170)).x());
        assertEquals(5.0, take.frameAt(actor.takeTickFor(145)).x());
    }

    @Test
    void equipmentAtFollowsTheChangesUpToTheTick() {
        ActorTake take = take(0, 20);
        take.equipment.add(new ActorEquip(5, (byte) 0, "minecraft:iron_sword", 1));
        take.equipment.add(new ActorEquip(5, (byte) 5, "minecraft:iron_helmet", 1));
        // An empty id with count 0 clears the slot, so at tick 9 slot 0 reads null rather than an
        // entry.
        take.equipment.add(new ActorEquip(9, (byte) 0, "", 0));
        // Slot byte 9 lies outside the seven-slot arrays asked for below, and those lookups still
        // succeed.
        take.equipment.add(new ActorEquip(9, (byte) 9, "minecraft:stick", 1));
        take.equipment.add(new ActorEquip(12, (byte) 0, "minecraft:stone", 5));

        // Before tick 5 nothing is set, so all seven slots are null.
        assertArrayEquals(new ActorEquip[7], take.equipmentAt(4, 7));
        ActorEquip[] at7 = take.equipmentAt(7, 7);
        assertEquals("minecraft:iron_sword", at7[0].itemId());
        assertEquals("minecraft:iron_helmet", at7[5].itemId());
        ActorEquip[] at9 = take.equipmentAt(9, 7);
        assertEquals(null, at9[0]);
        assertEquals("minecraft:iron_helmet", at9[5].itemId());
        // At tick 30 slot 0 holds the tick-12 entry itself, its tick included.
        assertEquals(new ActorEquip(12, (byte) 0, "minecraft:stone", 5), take.equipmentAt(30, 7)[0]);
        assertTrue(take.hasEquipmentChangeAt(9));
        assertFalse(take.hasEquipmentChangeAt(10));
    }

    @Test
    void delaysReadAsSecondsMinutesOrHours() {
        // Plain digits are seconds, M counts minutes and h hours, with spaces trimmed; 5 M gives
        // 300. Results stop at 86,400: 25h and eleven nines both give it.
        assertEquals(90, ActorCommands.parseSeconds("90"));
        assertEquals(300, ActorCommands.parseSeconds(" 5 M "));
        assertEquals(0, ActorCommands.parseSeconds("0s"));
        assertEquals(86_400, ActorCommands.parseSeconds("25h"));
        assertEquals(86_400, ActorCommands.parseSeconds("99999999999"));
        // Each of these gives -1: empty, a bare unit, a sign, the unknown unit d, a decimal, and
        // twenty nines, which are refused while eleven are capped.
        for (String bad : new String[] {"", "s", "-5", "5d", "1.5m", "99999999999999999999"}) {
            assertEquals(-1, ActorCommands.parseSeconds(bad), bad);
        }
    }
}
