// Stand-in for Flashback (ReplayServer): the replay's server; it ticks the replay unless paused,
// seeks, and lists the viewers.
package com.moulberry.flashback.playback;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

public class ReplayServer extends MinecraftServer {
    public static final class_5321<net.minecraft.class_1937> OVERWORLD =
            class_5321.method_29179(class_7924.field_41223, class_2960.method_60654("minecraft:overworld"));

    public boolean replayPaused;
    private final Metadata metadata;
    private final int totalTicks;
    private int replayTick;
    private final List<ReplayPlayer> viewers = new ArrayList<>();

    /**
     * Takes only an id and a length, where Flashback's ReplayServer is built from a replay file.
     */
    public ReplayServer(UUID replayId, int totalTicks) {
        this.metadata = new Metadata(replayId);
        this.totalTicks = totalTicks;
        addWorld(OVERWORLD);
    }

    public Metadata getMetadata() { return metadata; }

    public int getReplayTick() { return replayTick; }

    public int getTotalReplayTicks() { return totalTicks; }

    public List<ReplayPlayer> getReplayViewers() {
        viewers.removeIf(ReplayPlayer::method_31481);
        return viewers;
    }

    public void addViewer(ReplayPlayer viewer) { viewers.add(viewer); }

    public void goToReplayTick(int tick) {
        replayTick = Math.max(0, Math.min(totalTicks, tick));
        // Prints the new tick, which Flashback's server does not.
        System.out.println("[replay] at tick " + replayTick);
    }

    @Override
    public void tick() {
        super.tick();
        if (!replayPaused && replayTick < totalTicks) replayTick++;
    }

    /** What the replay file says about itself. */
    public static final class Metadata {
        public final UUID replayIdentifier;

        public Metadata(UUID replayIdentifier) {
            this.replayIdentifier = replayIdentifier;
        }
    }
}
