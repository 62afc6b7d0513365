/*
 * Encodes an ActorTake as a fixed sequence of sections and decodes them in the same order, so
 * write and read must change in lockstep. write always emits the current VERSION layout. read
 * accepts that layout and every older one, filling in defaults for sections that a file's version
 * predates. Lists are written as a count followed by their entries, strings go through writeUTF,
 * and UUIDs are split into their two long halves.
 */
package pdx.dev.fbactors.take;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Binary {@code .take} file codec, big-endian via {@link DataOutputStream}.
 */
public final class TakeIO {

    /**
     * read checks this first and rejects a file that does not start with it before parsing
     * anything else.
     */
    private static final int MAGIC = 0x46424154;
    /**
     * Format version.
     *   v7: death list ({@link ActorDeath}s).
     *   v6: per-recovery rotation arrays (yaws + pitches). Recoveries from older files
     *       read back with yaws/pitches = null.
     *   v5: per-take {@code offsetTicks} + {@code trimIn} + {@code trimOut} + {@code enabled}
     *       + {@code colour}. Older files keep the defaults.
     *   v4: per-take {@code recoveries} block. Older files get an empty list.
     *   v3: damage-event list ({@link ActorHit}s). Older files get an empty list.
     *   v2: equipment-change list. Older files get an empty list.
     */
    private static final int VERSION = 7;

    private TakeIO() {
    }

    public static void write(Path path, ActorTake take) throws IOException {
        Files.createDirectories(path.getParent());
        // newOutputStream truncates an existing file, and bytes still held by the buffer reach it
        // only when the try-with-resources close flushes them.
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(path)))) {
            out.writeInt(MAGIC);
            out.writeInt(VERSION);
            out.writeLong(take.id.getMostSignificantBits());
            out.writeLong(take.id.getLeastSignificantBits());
            // Null name and skin become empty strings; read turns an empty skin back into null but
            // keeps an empty name as the empty string.
            out.writeUTF(take.name == null ? "" : take.name);
            out.writeUTF(take.skinName == null ? "" : take.skinName);
            // A null dimension is saved as the overworld id, so it never reads back as null.
            out.writeUTF(take.dimension == null ? "minecraft:overworld" : take.dimension);
            out.writeInt(take.startTick);

            // Each frame costs 38 bytes: three doubles (24), three floats (12) and the pose and
            // flags bytes; 100 frames add 3800 bytes after this count.
            out.writeInt(take.frames.size());
            for (ActorFrame f : take.frames) {
                out.writeDouble(f.x());
                out.writeDouble(f.y());
                out.writeDouble(f.z());
                out.writeFloat(f.yRot());
                out.writeFloat(f.xRot());
                out.writeFloat(f.yHeadRot());
                out.writeByte(f.pose());
                out.writeByte(f.flags());
            }

            out.writeInt(take.events.size());
            for (ActorEvent e : take.events) {
                out.writeInt(e.tick());
                // Stored by ordinal in one byte, so reordering or inserting ActorEvent.Type
                // constants changes what existing files decode to.
                out.writeByte(e.type().ordinal());
                boolean hasTarget = e.target() != null;
                // The presence flag makes a targetless event 6 bytes instead of 22.
                out.writeBoolean(hasTarget);
                if (hasTarget) {
                    out.writeLong(e.target().getMostSignificantBits());
                    out.writeLong(e.target().getLeastSignificantBits());
                }
            }

            out.writeInt(take.equipment.size());
            for (ActorEquip e : take.equipment) {
                out.writeInt(e.tick());
                out.writeByte(e.slot());
                // A null item id is written as the empty string, which ActorEquip.isEmpty treats
                // the same as null.
                out.writeUTF(e.itemId() == null ? "" : e.itemId());
                out.writeInt(e.count());
            }

            out.writeInt(take.hits.size());
            for (ActorHit h : take.hits) {
                out.writeInt(h.tick());
                out.writeFloat(h.damage());
                out.writeDouble(h.dirX());
                out.writeDouble(h.dirZ());
            }

            out.writeInt(take.recoveries.size());
            for (ActorRecovery r : take.recoveries) {
                out.writeInt(r.startTick());
                // Only the xs length is stored and is used to index ys, zs and the rotations; a
                // length-10 recovery with rotation costs 8 + 240 + 1 + 80 = 329 bytes.
                out.writeInt(r.length());
                for (int i = 0; i < r.length(); i++) {
                    out.writeDouble(r.xs()[i]);
                    out.writeDouble(r.ys()[i]);
                    out.writeDouble(r.zs()[i]);
                }
                // v6: rotation flag + per-tick arrays.
                out.writeBoolean(r.hasRotation());
                // hasRotation needs both arrays present and matching xs in length, so a partial
                // rotation set is not written.
                if (r.hasRotation()) {
                    for (int i = 0; i < r.length(); i++) {
                        out.writeFloat(r.yaws()[i]);
                        out.writeFloat(r.pitches()[i]);
                    }
                }
            }

            // v5: offset / trim / enabled / colour.
            out.writeInt(take.offsetTicks);
            out.writeInt(take.trimIn);
            out.writeInt(take.trimOut);
            out.writeBoolean(take.enabled);
            out.writeInt(take.colour);

            // v7: death events.
            out.writeInt(take.deaths.size());
            for (ActorDeath d : take.deaths) {
                out.writeInt(d.tick());
                // Death kinds are also stored by ordinal, so the ActorDeath.Kind order is part of
                // the format.
                out.writeByte(d.kind().ordinal());
            }
        }
    }

    public static ActorTake read(Path path) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(path)))) {
            int magic = in.readInt();
            if (magic != MAGIC) {
                throw new IOException("Not a take file: " + path.getFileName());
            }
            int version = in.readInt();
            // Newer files are refused because their extra sections could not be skipped; older
            // versions fall through to the version-gated sections below.
            if (version > VERSION) {
                throw new IOException("Take file version " + version + " is newer than this build understands (" + VERSION + ")");
            }

            UUID id = new UUID(in.readLong(), in.readLong());
            String name = in.readUTF();
            // Empty string means "no override".
            String skinName = in.readUTF();
            String dimension = in.readUTF();
            int startTick = in.readInt();

            int frameCount = in.readInt();
            // Math.max only guards the initial capacity; with a negative count the loop simply
            // does not run.
            List<ActorFrame> frames = new ArrayList<>(Math.max(0, frameCount));
            for (int i = 0; i < frameCount; i++) {
                frames.add(new ActorFrame(
                        in.readDouble(), in.readDouble(), in.readDouble(),
                        in.readFloat(), in.readFloat(), in.readFloat(),
                        in.readByte(), in.readByte()));
            }

            int eventCount = in.readInt();
            List<ActorEvent> events = new ArrayList<>(Math.max(0, eventCount));
            ActorEvent.Type[] types = ActorEvent.Type.values();
            for (int i = 0; i < eventCount; i++) {
                int tick = in.readInt();
                int typeOrdinal = in.readByte();
                UUID target = null;
                if (in.readBoolean()) {
                    target = new UUID(in.readLong(), in.readLong());
                }
                // An unknown type drops the event only after its target bytes were read, so later
                // events stay aligned; readByte is signed, so a stored byte above 127 arrives
                // negative and is dropped too.
                if (typeOrdinal >= 0 && typeOrdinal < types.length) {
                    events.add(new ActorEvent(tick, types[typeOrdinal], target));
                }
            }

            List<ActorEquip> equipment = new ArrayList<>();
            // Each gated section is read only if the file's version includes it, in write order;
            // e.g. a version 3 file reads equipment and hits, then leaves recoveries empty and
            // every later field at its default.
            if (version >= 2) {
                int equipCount = in.readInt();
                for (int i = 0; i < equipCount; i++) {
                    int tick = in.readInt();
                    byte slot = in.readByte();
                    String itemId = in.readUTF();
                    int count = in.readInt();
                    equipment.add(new ActorEquip(tick, slot, itemId, count));
                }
            }

            List<ActorHit> hits = new ArrayList<>();
            if (version >= 3) {
                int hitCount = in.readInt();
                for (int i = 0; i < hitCount; i++) {
                    hits.add(new ActorHit(in.readInt(), in.readFloat(), in.readDouble(), in.readDouble()));
                }
            }

            // v4 recoveries; earlier versions ship without this section.
            List<ActorRecovery> recoveries = new ArrayList<>();
            if (version >= 4) {
                int recoveryCount = in.readInt();
                for (int i = 0; i < recoveryCount; i++) {
                    int start = in.readInt();
                    int len = in.readInt();
                    double[] xs = new double[len];
                    double[] ys = new double[len];
                    double[] zs = new double[len];
                    for (int j = 0; j < len; j++) {
                        xs[j] = in.readDouble();
                        ys[j] = in.readDouble();
                        zs[j] = in.readDouble();
                    }
                    float[] yaws = null;
                    float[] pitches = null;
                    // Before version 6 there is no rotation flag, so readBoolean is skipped by the
                    // short circuit and both arrays stay null.
                    if (version >= 6 && in.readBoolean()) {
                        yaws = new float[len];
                        pitches = new float[len];
                        for (int j = 0; j < len; j++) {
                            yaws[j] = in.readFloat();
                            pitches[j] = in.readFloat();
                        }
                    }
                    recoveries.add(new ActorRecovery(start, xs, ys, zs, yaws, pitches));
                }
            }

            // Deaths start empty because their section follows the v5 fields in the stream and is
            // appended to take.deaths afterwards.
            ActorTake take = new ActorTake(id, name, dimension, startTick, frames, events, equipment, hits, new ArrayList<>(), recoveries);
            take.skinName = skinName.isEmpty() ? null : skinName;

            // v5: offset / trim / enabled / colour.
            if (version >= 5) {
                take.offsetTicks = in.readInt();
                take.trimIn = in.readInt();
                take.trimOut = in.readInt();
                take.enabled = in.readBoolean();
                take.colour = in.readInt();
            }

            // v7: death events.
            if (version >= 7) {
                ActorDeath.Kind[] kinds = ActorDeath.Kind.values();
                int deathCount = in.readInt();
                for (int i = 0; i < deathCount; i++) {
                    int tick = in.readInt();
                    int kindOrdinal = in.readByte();
                    // An unknown kind is skipped after its tick was read, so the next entry stays
                    // aligned.
                    if (kindOrdinal >= 0 && kindOrdinal < kinds.length) {
                        take.deaths.add(new ActorDeath(tick, kinds[kindOrdinal]));
                    }
                }
            }
            return take;
        }
    }
}
