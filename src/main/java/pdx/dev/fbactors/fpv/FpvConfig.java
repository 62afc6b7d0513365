/*
 * Loads and saves the FPV settings as a small binary file: a magic int and a version int, then the
 * enabled flag and three floats in fixed order. load keeps the current field values when the file
 * is absent, its magic differs or its version is unsupported. If reading fails partway, fields
 * read before the failure keep their new values. Both methods log I/O failures instead of
 * throwing.
 */
package pdx.dev.fbactors.fpv;

import com.moulberry.flashback.Flashback;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import pdx.dev.fbactors.FlashbackActors;

/**
 * Persisted FPV settings, stored under Flashback's data directory.
 */
public final class FpvConfig {

    private static final int MAGIC = 0x44524E31; // "DRN1"
    private static final int VERSION = 1;

    /** Whether FPV mode is on. */
    public boolean enabled = false;
    /** Cam movement speed, clamped to 1..60 on load. */
    public float camSpeed = 14.0f;
    /** Turn rate, clamped to 10..360 on load. */
    public float turnSpeed = 90.0f;
    /** Bank strength, clamped to 0..2 on load. */
    public float bankStrength = 1.0f;

    public static Path path() {
        return Flashback.getDataDirectory().resolve("fbactors").resolve("fpv.dat");
    }

    public void load() {
        Path path = path();
        if (!Files.isRegularFile(path)) return;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(path)))) {
            if (in.readInt() != MAGIC) return;
            int version = in.readInt();
            // Files from a newer format version than VERSION are skipped, not partly read.
            if (version < 1 || version > VERSION) return;
            enabled = in.readBoolean();
            // Each float is clamped as read, e.g. a stored cam speed of 100 loads as 60 and 0
            // loads as 1.
            camSpeed = Math.max(1f, Math.min(60f, in.readFloat()));
            turnSpeed = Math.max(10f, Math.min(360f, in.readFloat()));
            bankStrength = Math.max(0f, Math.min(2f, in.readFloat()));
        } catch (IOException e) {
            FlashbackActors.LOGGER.warn("Failed to read fpv config {}", path, e);
        }
    }

    public void save() {
        Path path = path();
        try {
            Files.createDirectories(path.getParent());
            // The write order must match the read order in load.
            try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(path)))) {
                out.writeInt(MAGIC);
                out.writeInt(VERSION);
                out.writeBoolean(enabled);
                out.writeFloat(camSpeed);
                out.writeFloat(turnSpeed);
                out.writeFloat(bankStrength);
            }
        } catch (IOException e) {
            FlashbackActors.LOGGER.warn("Failed to write fpv config {}", path, e);
        }
    }
}
