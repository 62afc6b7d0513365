// Stand-in for Flashback (Flashback): the open replay server and the data directory.
package com.moulberry.flashback;

import com.moulberry.flashback.playback.ReplayServer;

import java.nio.file.Path;

import net.minecraft.class_310;

public final class Flashback {
    private static ReplayServer replayServer;
    private static boolean exporting;

    private Flashback() {}

    public static ReplayServer getReplayServer() { return replayServer; }

    public static void setReplayServer(ReplayServer server) { replayServer = server; }

    public static Path getDataDirectory() {
        return class_310.method_1551().field_1697.toPath().resolve("flashback");
    }

    /**
     * Always false in this stub, as nothing sets the flag, where Flashback reports true while an
     * export runs.
     */
    public static boolean isExporting() { return exporting; }
}
