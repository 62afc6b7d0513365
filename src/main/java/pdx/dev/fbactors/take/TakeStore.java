/*
 * Maps a replay id and a take id to a file under Flashback's data directory and wraps TakeIO, so
 * that save, load and delete log failures instead of throwing.
 */
package pdx.dev.fbactors.take;

import com.moulberry.flashback.Flashback;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import pdx.dev.fbactors.FlashbackActors;

/**
 * On-disk takes, one directory per replay id under Flashback's data directory.
 */
public final class TakeStore {

    private TakeStore() {
    }

    public static Path rootFor(UUID replayId) {
        return Flashback.getDataDirectory().resolve("fbactors").resolve(replayId.toString());
    }

    public static Path pathFor(UUID replayId, UUID takeId) {
        return rootFor(replayId).resolve(takeId + ".take");
    }

    /**
     * The error is only logged, so the caller gets no signal that the take was not written.
     */
    public static void save(UUID replayId, ActorTake take) {
        try {
            TakeIO.write(pathFor(replayId, take.id), take);
        } catch (IOException e) {
            FlashbackActors.LOGGER.error("Failed to save take {}", take.id, e);
        }
    }

    /** All takes for a replay, ordered by start tick. Unreadable files are skipped. */
    public static List<ActorTake> loadAll(UUID replayId) {
        List<ActorTake> takes = new ArrayList<>();
        Path root = rootFor(replayId);
        // A replay with no saved takes has no directory and gets an empty list.
        if (!Files.isDirectory(root)) {
            return takes;
        }
        try (Stream<Path> files = Files.list(root)) {
            // Only names ending in .take are read, and one unreadable file is logged without
            // stopping the rest.
            for (Path file : files.filter(p -> p.toString().endsWith(".take")).toList()) {
                try {
                    takes.add(TakeIO.read(file));
                } catch (IOException e) {
                    FlashbackActors.LOGGER.warn("Skipping unreadable take {}", file.getFileName(), e);
                }
            }
        } catch (IOException e) {
            FlashbackActors.LOGGER.error("Failed to list takes for replay {}", replayId, e);
        }
        // Sorting after all reads orders the result by startTick whatever the listing order; the
        // sort is stable, so equal starts keep listing order.
        takes.sort((a, b) -> Integer.compare(a.startTick, b.startTick));
        return takes;
    }

    public static void delete(UUID replayId, UUID takeId) {
        try {
            // deleteIfExists makes deleting an absent take a no-op.
            Files.deleteIfExists(pathFor(replayId, takeId));
        } catch (IOException e) {
            FlashbackActors.LOGGER.error("Failed to delete take {}", takeId, e);
        }
    }
}
