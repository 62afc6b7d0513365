/*
 * Drives the game with console lines through GameRun.play and checks the printed output for the
 * actor-take workflow: recording and saving a take, reloading and playing it back, reading /start
 * delays, guarding blocks during a take, and pausing at the replay's end. The first test runs the
 * game twice on the same gameDir. The first run records a take. The test then uses TakeIO to write
 * three altered copies and a junk file next to it, and the second run plays them. Most assertions
 * read slices of the output, cut at the echoed commands.
 */
package pdx.dev.fbactors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pdx.dev.fbactors.take.ActorTake;
import pdx.dev.fbactors.take.TakeIO;

class ActorTakeTest {
    @TempDir
    Path gameDir;

    /** The entity line of NAME in the n-th `entities` listing, or "" when it is not there. */
    private static String entity(String out, int n, String name) {
        // Splitting on the echoed "> entities" puts the text before the first listing at index 0,
        // so n counts listings from 1. The second split ends the listing at the next echoed
        // command. The two-space indent and the trailing space keep "Actor_1" from matching a
        // longer name such as "Actor_10".
        String listing = out.split("> entities\n")[n].split("\n> ")[0];
        for (String line : listing.split("\n")) if (line.startsWith("  " + name + " ")) return line;
        return "";
    }

    @Test
    void recordedTakeIsSavedReloadedAndPlayedBackInItsWindow() throws Exception {
        // /actor enters setup and /start 1 begins a countdown, which tick 20 runs out. The moves,
        // the look and the swing between the later ticks are then recorded until /stop.
        String rec = GameRun.play(gameDir, "open demo 100 Alex", "/actor", "equip mainhand minecraft:diamond_sword",
                "/start 1", "tick 20", "move 1 63 1", "tick", "move 2 63 1", "look 90 10", "swing", "tick",
                "move 3 63 1", "tick 2", "/stop");
        // The countdown title shows the seconds left, and the "Action" title marks when recording
        // begins.
        assertTrue(rec.contains("[title] 1\n[subtitle] Take starts in"), rec);
        assertTrue(rec.contains("[title] Action\n[subtitle] Actor 1"), rec);
        assertTrue(rec.contains("[action bar] Take saved"), rec);
        assertTrue(rec.contains("Saved actor take 'Actor 1' (5 ticks from 0)"), rec);

        // Copies of the saved take: shifted along the timeline, trimmed, hidden; and a file nobody can read.
        Path dir = gameDir.resolve("flashback/fbactors").resolve(UUID.nameUUIDFromBytes("demo".getBytes(StandardCharsets.UTF_8)).toString());
        List<Path> saved = Files.list(dir).toList();
        // Only the recorded take is there before the copies are added, so saved.get(0) is that
        // take.
        assertEquals(1, saved.size());
        ActorTake take = TakeIO.read(saved.get(0));
        // Each copy gets its own random id and file. Late is shifted 50 ticks along the timeline,
        // Cut skips its first 3 frames, and Off is disabled. All three start at tick 1.
        for (String name : new String[] {"Late", "Cut", "Off"}) {
            ActorTake copy = take.copyAs(UUID.randomUUID(), name);
            copy.startTick = 1;
            copy.offsetTicks = name.equals("Late") ? 50 : 0;
            copy.trimIn = name.equals("Cut") ? 3 : 0;
            copy.enabled = !name.equals("Off");
            TakeIO.write(dir.resolve(copy.id + ".take"), copy);
        }
        // The loader must skip this file and still load the other four takes.
        Files.writeString(dir.resolve("junk.take"), "not a take");

        // A bare tick after pause shows tick 0, play and tick 3 reach the swing, and seek 53 and
        // seek 4 land in the copies' windows. "open other" loads a replay with no takes before
        // demo is opened again.
        String out = GameRun.play(gameDir, "open demo 100", "pause", "tick", "entities",
                "play", "tick 3", "entities",
                "pause", "seek 53", "tick", "entities",
                "seek 4", "tick", "entities",
                "ui click ##ActorOptions 1", "timeline", "ui click Solo", "timeline", "tick", "entities",
                "seek 6", "tick", "entities",
                "open other 30", "tick", "open demo 100", "tick");
        assertTrue(out.contains("Skipping unreadable take junk.take"), out);
        // The four are the recording plus Late, Cut and Off, with junk.take not counted. The count
        // is two because demo is opened twice.
        assertEquals(2, GameRun.count(out, "Loaded 4 actor(s) for replay"), out);
        assertTrue(out.contains("Loaded 0 actor(s) for replay"), out);
        // Off is loaded, but being disabled it is never spawned.
        assertFalse(out.contains("spawned Off "), out);
        // tick 0: the first frame with the sword; no window yet for the copies
        String first = entity(out, 1, "Actor_1");
        assertTrue(first.contains("at 1.00 63.00 1.00") && first.contains("mainhand=minecraft:diamond_sword"), first);
        // Joining both lookups checks in one assertion that neither copy is listed yet.
        assertEquals("", entity(out, 1, "Cut") + entity(out, 1, "Late"));
        // tick 2: the recorded swing and look
        assertTrue(out.contains("[world] Actor_1 swings main hand"), out);
        String second = entity(out, 2, "Actor_1");
        assertTrue(second.contains("at 2.00 63.00 1.00 yaw 90.0 pitch 10.0") && second.contains("mainhand=minecraft:diamond_sword"), second);
        // tick 53: only the shifted copy, on its second recorded position
        assertTrue(entity(out, 3, "Late").contains("at 2.00 63.00 1.00"), out);
        // By tick 53 the original take's window is over, so only Late remains.
        assertEquals("", entity(out, 3, "Actor_1"));
        // tick 4: the trimmed copy has come in; soloing Actor 1 sends it away
        assertTrue(entity(out, 4, "Actor_1").contains("at 3.00 63.00 1.00"), out);
        assertTrue(entity(out, 4, "Cut").contains("at 3.00 63.00 1.00"), out);
        // the clones that left stand no longer on the server's player list
        assertTrue(out.split("> entities\n")[4].contains("[server] players: Player, Actor_1, Cut\n"), out);
        assertTrue(entity(out, 5, "Actor_1").contains("at 3.00 63.00 1.00"), out);
        assertEquals("", entity(out, 5, "Cut"));
        // tick 6: past the recorded window
        assertEquals("", entity(out, 6, "Actor_1"));
    }

    @Test
    void startAnswersEachDelayAndRefusesOutsideASetup() throws Exception {
        // /actor before any replay is open, and /start before /actor, are both refused. After
        // "abc" is rejected, the same setup still takes /start 5. Bare 5 and 5s both read as 5
        // seconds, hence the count of two, while 2m becomes 120s and 1h becomes 3600s. Each of the
        // four /stop lines cancels actor mode.
        String out = GameRun.play(gameDir, "/actor", "open demo 100", "/start 5", "/actor", "/start abc",
                "/start 5", "tick", "/stop", "/actor", "/start 5s", "/stop", "/actor", "/start 2m", "tick", "/stop",
                "/actor", "/start 1h", "/stop");
        assertTrue(out.contains("> /actor\n[chat] Not in a replay."), out);
        assertTrue(out.contains("> /start 5\n[chat] Not in a take setup."), out);
        assertTrue(out.contains("[chat] Could not read a duration from \"abc\". Try 5, 5s, 5m or 5h."), out);
        assertEquals(2, GameRun.count(out, "[chat] Recording in 5s…"), out);
        assertTrue(out.contains("[title] 5\n"), out);
        assertTrue(out.contains("[chat] Recording in 120s…"), out);
        assertTrue(out.contains("[title] 120\n"), out);
        assertTrue(out.contains("[chat] Recording in 3600s…"), out);
        assertEquals(4, GameRun.count(out, "[action bar] Actor mode cancelled"), out);
    }

    @Test
    void blocksAreGuardedOnlyDuringATake() throws Exception {
        // Before /actor and after /stop, breaking and using blocks go through. In setup and while
        // recording, breaks are stopped and uses are refused, which gives two refusals and two
        // passes at 1 62 1.
        String out = GameRun.play(gameDir, "open demo 100", "break 0 62 0", "use 1 62 1", "/actor", "break 1 62 0",
                "use 1 62 1", "/start 0", "tick 2", "break 2 62 0", "use 1 62 1", "/stop", "break 3 62 0", "use 1 62 1");
        assertTrue(out.contains("[world] broke minecraft:stone at 0 62 0"), out);
        assertTrue(out.contains("[world] breaking minecraft:stone at 1 62 0 was stopped"), out);
        assertTrue(out.contains("[world] breaking minecraft:stone at 2 62 0 was stopped"), out);
        assertTrue(out.contains("[world] broke minecraft:stone at 3 62 0"), out);
        assertEquals(2, GameRun.count(out, "at 1 62 1 was refused"), out);
        assertEquals(2, GameRun.count(out, "at 1 62 1: pass"), out);
    }

    @Test
    void replayPausesOnceAtItsEndButNotDuringATake() throws Exception {
        // The replay is 30 ticks long, so tick 35 runs past its end and triggers the single pause.
        // Then seek 25 and an immediate take cross tick 30 again within the 10 ticks.
        String out = GameRun.play(gameDir, "open demo 30", "tick 35", "seek 25", "/actor", "/start 0", "tick 10",
                "/stop");
        // A count of one shows that crossing the end during the take did not pause.
        assertEquals(1, GameRun.count(out, "Replay finished at tick 30, pausing"), out);
        assertTrue(out.contains("Replay finished at tick 30, pausing\n[replay] tick 30 (paused)"), out);
        // After tick 10, tick 30 is printed without "(paused)".
        assertTrue(out.contains("> tick 10\n") && out.split("> tick 10\n")[1].contains("[replay] tick 30\n"), out);
    }
}
