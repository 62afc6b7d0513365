/*
 * Tests the drone camera. Key J enters drone setup, /start records the camera on each frame, and
 * /stop turns the samples into Drone keyframes, which steer the camera when those ticks are
 * played. The helpers cut out the output of one command, count keyframe rectangles on the Drone
 * row, and build a recording script. Other tests cover cancelling with a second J, keeping
 * Flashback's own camera keyframes off the camera while a take runs, and the drone preferences,
 * which a first run stores in gameDir for a second run to read back.
 */
package pdx.dev.fbactors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DroneTest {
    @TempDir
    Path gameDir;

    /** What the game printed the n-th time it was given this line. */
    private static String reply(String out, String line, int n) {
        // Starting at -1 makes the first search begin at 0, and each pass finds the next echo of
        // the line, so n counts from 1. The slice ends at the next echoed command or at the end of
        // the output.
        int at = -1;
        for (int i = 0; i < n; i++) at = out.indexOf("> " + line + "\n", at + 1);
        assertTrue(at >= 0, line);
        int end = out.indexOf("\n> ", at + 1);
        return out.substring(at, end < 0 ? out.length() : end);
    }

    /** Keyframes drawn on the Drone row of a timeline. */
    private static long droneKeyframes(String timeline) {
        // The slice runs from the Drone label to that row's "+" button, so only rectangles drawn
        // in the Drone row are counted, each one as a keyframe.
        String row = timeline.substring(timeline.indexOf("text \"Drone\""));
        return row.substring(0, row.indexOf("button \"+\"")).lines().filter(l -> l.contains("draw rect")).count();
    }

    /** A recording drone take with a frame on each of the next ticks. */
    private static List<String> flight(int ticks, String... before) {
        List<String> lines = new ArrayList<>(List.of(before));
        // J plus a tick enters setup, and /start 1 with tick 20 passes the countdown. Each later
        // "frame" and "tick" pair adds one sample. The lines in before run first.
        lines.addAll(List.of("key J", "tick", "/start 1", "tick 20"));
        for (int i = 0; i < ticks; i++) lines.addAll(List.of("frame", "tick"));
        return lines;
    }

    @Test
    void droneTakeTurnsIntoSpacedKeyframesThatDriveTheCamera() throws Exception {
        // The camera stays at 3 63 4 for all ten samples and reads y 64.62 there.
        List<String> lines = flight(10, "open demo 400 Alex", "move 3 63 4");
        // After /stop the player moves to 9 63 9. At seek 0, before the first keyframe, the camera
        // stays with the player. At seek 6 the keyframes move it back to the recorded spot.
        lines.addAll(List.of("/stop", "timeline", "move 9 63 9", "seek 0", "frame 1", "seek 6", "frame 1"));
        String out = GameRun.play(gameDir, lines.toArray(String[]::new));
        assertTrue(out.contains("[title] Drone\n[subtitle] Recording"), out);
        assertTrue(reply(out, "/stop", 1).contains("[action bar] Drone shot saved"), out);
        // samples on ticks 1..10 keep 1, 5 and 9
        assertEquals(3, droneKeyframes(reply(out, "timeline", 1)), out);
        String before = reply(out, "frame 1", 1);
        assertFalse(before.contains("[keyframe]"), out);
        assertTrue(before.contains("[camera] at 9.00 64.62 9.00"), out);
        String played = reply(out, "frame 1", 2);
        assertTrue(played.contains("[keyframe] camera moved to 3.00 64.62 4.00"), out);
        assertTrue(played.contains("[camera] at 3.00 64.62 4.00"), out);
    }

    @Test
    void jAgainInSetupCancelsWithoutKeyframes() throws Exception {
        // The second J comes before any /start, so nothing is recorded: the Drone row stays empty
        // and frame 1 moves nothing.
        String out = GameRun.play(gameDir, "open demo 400 Alex", "key J", "tick", "frame", "key J", "tick 1", "timeline", "frame 1");
        assertTrue(reply(out, "tick 1", 1).contains("[action bar] Drone take cancelled"), out);
        assertEquals(0, droneKeyframes(reply(out, "timeline", 1)), out);
        assertFalse(reply(out, "frame 1", 1).contains("[keyframe]"), out);
    }

    @Test
    void takesKeepFlashbacksCameraKeyframesOffTheCamera() throws Exception {
        // Adds a Flashback Camera track with a keyframe at tick 0, taken with the camera at 5 63
        // 5. During the actor take the camera follows the player at 0 63 0, after /stop the
        // keyframe applies again, and in drone setup it is held off once more. "+ 2" then adds a
        // drone keyframe by hand, taken from the drone camera facing yaw 90, which applies once
        // the second J has ended setup.
        String out = GameRun.play(gameDir, "open demo 400 Alex", "move 5 63 5", "frame 1",
                "ui click flashback.add_element", "timeline", "ui click Camera", "timeline", "ui click +", "timeline",
                "move 0 63 0", "/actor", "/start 0", "tick 2", "frame 1", "/stop", "tick", "frame 1",
                "look 90 0", "key J", "tick", "frame 1", "ui click + 2", "timeline", "key J", "tick", "frame 1");
        assertTrue(out.contains("[flashback] Camera keyframe at tick 0: camera 5.00 64.62 5.00"), out);
        String actorTake = reply(out, "frame 1", 2);
        assertFalse(actorTake.contains("[keyframe]"), out);
        assertTrue(actorTake.contains("[camera] at 0.00 64.62 0.00"), out);
        assertTrue(reply(out, "frame 1", 3).contains("[keyframe] camera moved to 5.00 64.62 5.00"), out);
        assertFalse(reply(out, "frame 1", 4).contains("[keyframe]"), out);
        // a drone keyframe added by hand, at the drone camera
        assertTrue(out.contains("[flashback] Drone keyframe at tick 0: camera 0.00 64.62 0.00 yaw 90.0"), out);
        assertTrue(reply(out, "frame 1", 5).contains("[keyframe] camera moved to 0.00 64.62 0.00 yaw 90.0"), out);
    }

    @Test
    void droneSettingsSaveAndConvertAndClearActOnTheDroneTrack() throws Exception {
        // This first run only stores out-of-range values. They persist in gameDir, and the second
        // run reads them back.
        GameRun.play(gameDir, "prefs", "ui set Camera speed (m/s) 100", "ui set Turn rate (deg/s) 5",
                "ui set Bank strength 1.5", "prefs");
        // The reply indices count every "prefs" echo, including the one inside the flight's
        // opening lines: 2 follows the five-sample flight, 4 follows Convert, 5 follows two more
        // frames, and 7 follows Clear.
        List<String> lines = flight(5, "prefs", "open demo 400 Alex");
        lines.addAll(List.of("prefs", "ui click Convert drone recording to path", "prefs", "prefs", "timeline",
                "frame", "tick", "frame", "prefs", "ui click Clear drone recording", "prefs", "prefs", "timeline"));
        String out = GameRun.play(gameDir, lines.toArray(String[]::new));
        // read back clamped to 1..60, 10..360 and 0..2
        String read = reply(out, "prefs", 1);
        // The pattern allows any text on the label's line before " = 60".
        assertTrue(read.matches("(?s).*Camera speed \\(m/s\\)\"[^\n]* = 60 .*"), out);
        assertTrue(read.matches("(?s).*Turn rate \\(deg/s\\)\"[^\n]* = 10 .*"), out);
        assertTrue(read.matches("(?s).*Bank strength\"[^\n]* = 1.50 .*"), out);
        assertTrue(reply(out, "prefs", 2).contains("Recorded ticks: 5"), out);
        assertTrue(reply(out, "prefs", 4).contains("Wrote 2 camera keyframes"), out);
        assertEquals(2, droneKeyframes(reply(out, "timeline", 1)), out);
        assertTrue(reply(out, "prefs", 5).contains("Recorded ticks: 2"), out);
        assertTrue(reply(out, "prefs", 7).contains("Recorded ticks: 0"), out);
        assertEquals(0, droneKeyframes(reply(out, "timeline", 2)), out);
    }
}
