/*
 * Checks start-up in one run: loading the mod registers the R key, the Drone keyframe type and a
 * ready message, and pressing R in an open replay puts the player into actor setup on the next
 * tick.
 */
package pdx.dev.fbactors;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir
    Path gameDir;

    @Test
    void gameLoadsTheModAndRPutsThePlayerIntoActorSetup() throws Exception {
        String out = GameRun.play(gameDir, "open demo 400 Alex", "key R", "tick");
        assertTrue(out.contains("[keys] Actor take on R in Flashback Actors"), out);
        assertTrue(out.contains("[flashback] keyframe type fbactors.drone (Drone)"), out);
        assertTrue(out.contains("Flashback Actors ready"), out);
        assertTrue(out.contains("[action bar] Actor setup: gear up, then /start"), out);
    }
}
