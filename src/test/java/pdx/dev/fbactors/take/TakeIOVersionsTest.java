/*
 * Writes take files by hand in each format version from 1 to 6 and checks that TakeIO.read fills
 * what a version carries and leaves later sections at their defaults, refuses version 8 and a
 * wrong magic, and that TakeStore.loadAll keeps only readable .take files ordered by start tick.
 * The file helper's write order has to follow TakeIO's reader field for field, so a field added to
 * the format needs a matching write here under the right version check.
 */
package pdx.dev.fbactors.take;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1041;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TakeIOVersionsTest {
    @TempDir
    Path dir;

    /** A take file of the given version, laid out as TakeIO reads it: one of each section the version has. */
    private Path file(String name, int magic, int version, int startTick) throws IOException {
        Path path = dir.resolve(name);
        try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(path))) {
            // Magic and version, then the id as two longs, 1 and the version, so each file reads
            // back as new UUID(1, version).
            out.writeInt(magic);
            out.writeInt(version);
            out.writeLong(1);
            out.writeLong(version);
            // The empty skin string reads back as a null skinName; the dimension id and start tick
            // follow.
            out.writeUTF("Old " + version);
            out.writeUTF("");
            out.writeUTF("minecraft:overworld");
            out.writeInt(startTick);
            out.writeInt(1); // frames
            // One frame: doubles 1, 2, 3, floats 0, 10, 20, a zero byte and the on-ground flag
            // byte.
            for (int i = 0; i < 3; i++) out.writeDouble(i + 1);
            for (int i = 0; i < 3; i++) out.writeFloat(10 * i);
            out.writeByte(0);
            out.writeByte(ActorFrame.FLAG_ON_GROUND);
            out.writeInt(2); // events: a main-hand swing, and one of a type this build does not know
            out.writeInt(startTick);
            out.writeByte(ActorEvent.Type.SWING_MAIN.ordinal());
            out.writeBoolean(false);
            out.writeInt(startTick);
            // Type 99 is past every known type; its flag is true and two longs follow it, which
            // the swing with flag false does not have, and read must skip them all to leave only
            // the swing.
            out.writeByte(99);
            out.writeBoolean(true);
            out.writeLong(7);
            out.writeLong(7);
            // Version 2 adds one equipment entry: tick, slot byte 0, item id and count 3.
            if (version >= 2) {
                out.writeInt(1);
                out.writeInt(startTick);
                out.writeByte(0);
                out.writeUTF("minecraft:stick");
                out.writeInt(3);
            }
            // Version 3 adds one hit, read back as ActorHit(100, 4f, 1, 0).
            if (version >= 3) {
                out.writeInt(1);
                out.writeInt(startTick);
                out.writeFloat(4f);
                out.writeDouble(1);
                out.writeDouble(0);
            }
            // Version 4 adds one recovery of one sample with x, y and z all 5; version 6 then adds
            // a true flag and the floats 45 and -5, the 45 read back as the yaw.
            if (version >= 4) {
                out.writeInt(1);
                out.writeInt(startTick);
                out.writeInt(1);
                for (int i = 0; i < 3; i++) out.writeDouble(5);
                if (version >= 6) {
                    out.writeBoolean(true);
                    out.writeFloat(45f);
                    out.writeFloat(-5f);
                }
            }
            // Version 5 adds the editing fields: 40 reads back as offsetTicks, 2 as trimOut, then
            // enabled false and the colour.
            if (version >= 5) {
                out.writeInt(40);
                out.writeInt(1);
                out.writeInt(2);
                out.writeBoolean(false);
                out.writeInt(0xFF00FF00);
            }
        }
        return path;
    }

    @Test
    void olderVersionsReadWithTheirLaterSectionsLeftAtDefaults() throws IOException {
        for (int version = 1; version <= 6; version++) {
            ActorTake take = TakeIO.read(file(version + ".take", 0x46424154, version, 100));
            String at = "version " + version;
            assertEquals(new UUID(1, version), take.id, at);
            assertEquals("Old " + version, take.name, at);
            assertNull(take.skinName, at);
            assertEquals(List.of(new ActorFrame(1, 2, 3, 0f, 10f, 20f, (byte) 0, (byte) ActorFrame.FLAG_ON_GROUND)), take.frames, at);
            assertEquals(List.of(ActorEvent.swing(100, false)), take.events, at);
            assertEquals(version >= 2 ? List.of(new ActorEquip(100, (byte) 0, "minecraft:stick", 3)) : List.of(), take.equipment, at);
            assertEquals(version >= 3 ? List.of(new ActorHit(100, 4f, 1, 0)) : List.of(), take.hits, at);
            assertEquals(version >= 4 ? 1 : 0, take.recoveries.size(), at);
            if (version >= 4) {
                assertArrayEquals(new double[] {5}, take.recoveries.get(0).zs(), at);
                assertEquals(version >= 6, take.recoveries.get(0).hasRotation(), at);
            }
            if (version >= 6) assertArrayEquals(new float[] {45f}, take.recoveries.get(0).yaws(), at);
            assertEquals(version >= 5 ? 40 : 0, take.offsetTicks, at);
            assertEquals(version >= 5 ? 2 : 0, take.trimOut, at);
            // Files before version 5 carry no enabled flag and read as enabled; from version 5 the
            // stored false is read.
            assertEquals(version < 5, take.enabled, at);
            assertEquals(version >= 5 ? 0xFF00FF00 : 0, take.colour, at);
            // No version written here has a deaths section, so deaths stay empty in all of them.
            assertTrue(take.deaths.isEmpty(), at);
        }
        IOException newer = assertThrows(IOException.class, () -> TakeIO.read(file("8.take", 0x46424154, 8, 0)));
        assertTrue(newer.getMessage().contains("newer"), newer.getMessage());
        // A wrong magic alone is enough for an IOException.
        assertThrows(IOException.class, () -> TakeIO.read(file("x.take", 0x12345678, 7, 0)));
    }

    @Test
    void loadAllSkipsWhatItCannotReadAndOrdersByStartTick() throws IOException {
        new class_310(dir.toFile(), new class_1041(0));
        UUID replay = UUID.randomUUID();
        // dir now points at the replay's take folder, so file writes straight into it.
        dir = Files.createDirectories(TakeStore.rootFor(replay));
        // Only late (version 3, start 50) and early (version 6, start 10) can be read: newer is
        // version 8, other has a wrong magic, notes.txt lacks the .take ending, and short.take
        // stops after two bytes.
        file("late.take", 0x46424154, 3, 50);
        file("early.take", 0x46424154, 6, 10);
        file("newer.take", 0x46424154, 8, 0);
        file("other.take", 0x0BADF00D, 6, 0);
        file("notes.txt", 0x46424154, 6, 0);
        Files.write(dir.resolve("short.take"), new byte[] {0x46, 0x42});

        List<ActorTake> takes = TakeStore.loadAll(replay);
        // early, start 10 and named Old 6, comes before late, start 50 and named Old 3.
        assertEquals(List.of("Old 6", "Old 3"), takes.stream().map(t -> t.name).toList());
        // A replay with no folder yields an empty list, not an error.
        assertTrue(TakeStore.loadAll(UUID.randomUUID()).isEmpty());
    }
}
