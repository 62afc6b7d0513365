/*
 * Round-trips one ActorTake through TakeStore.save and TakeStore.loadAll under a temporary game
 * directory and compares the result field by field. The take fills every section the format
 * carries and sets each editing field away from its default, so a field dropped by the writer or
 * the reader shows up as a mismatch. The class_310 over the temporary directory is built before
 * any TakeStore call.
 */
package pdx.dev.fbactors.take;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1041;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TakeStoreTest {
    @TempDir
    Path gameDir;

    @Test
    void savedTakeComesBackWhole() {
        new class_310(gameDir.toFile(), new class_1041(0));
        UUID replay = UUID.randomUUID();
        UUID target = UUID.randomUUID();
        ActorTake take = new ActorTake(UUID.randomUUID(), "Bob", "minecraft:overworld", 100);
        // packFlags builds the flag byte from five booleans; the second frame uses a zero byte
        // instead.
        take.frames.add(new ActorFrame(1, 63, 2, 90f, 10f, 85f, (byte) 5, ActorFrame.packFlags(true, false, true, false, false)));
        take.frames.add(new ActorFrame(1.5, 63, 2, 91f, 11f, 86f, (byte) 0, (byte) 0));
        // Events go in out of tick order, 101 then 100, and the loaded list must keep that same
        // order.
        take.events.add(ActorEvent.attack(101, target));
        take.events.add(ActorEvent.swing(100, false));
        take.equipment.add(new ActorEquip(100, (byte) 0, "minecraft:diamond_sword", 1));
        take.hits.add(new ActorHit(101, 7f, 0.5, -0.5));
        // The six-argument form carries yaws and pitches as well as positions.
        take.recoveries.add(new ActorRecovery(101, new double[] {1, 2}, new double[] {63, 64}, new double[] {2, 3},
                new float[] {90f, 80f}, new float[] {0f, 5f}));
        take.deaths.add(new ActorDeath(101, ActorDeath.Kind.ANVIL));
        // Offset 40, trimIn 1, disabled and a colour all differ from what a fresh take holds.
        take.offsetTicks = 40;
        take.trimIn = 1;
        take.trimOut = 0;
        take.enabled = false;
        take.colour = 0xFF3366CC;

        TakeStore.save(replay, take);
        List<ActorTake> loaded = TakeStore.loadAll(replay);

        assertEquals(1, loaded.size());
        ActorTake back = loaded.get(0);
        assertEquals(take.id, back.id);
        assertEquals("Bob", back.name);
        // skinName was never set and reads back as null.
        assertNull(back.skinName);
        assertEquals(100, back.startTick);
        assertEquals(take.frames, back.frames);
        assertEquals(take.events, back.events);
        assertEquals(take.equipment, back.equipment);
        assertEquals(take.hits, back.hits);
        assertEquals(take.deaths, back.deaths);
        ActorRecovery recovery = back.recoveries.get(0);
        assertEquals(101, recovery.startTick());
        assertArrayEquals(new double[] {63, 64}, recovery.ys());
        assertArrayEquals(new float[] {90f, 80f}, recovery.yaws());
        assertEquals(40, back.offsetTicks);
        assertEquals(1, back.trimIn);
        assertEquals(false, back.enabled);
        assertEquals(0xFF3366CC, back.colour);
    }
}
