/*
 * Tests the timeline editor through console UI commands. It covers a row per actor take plus the
 * New actor take and New drone take rows, mouse drags that move or trim a take's bar, the
 * right-click popup with its edit, solo, spectate, teleport, delete and skin items, and the side
 * menu for authored deaths. Takes are written with name-based ids into the demo replay folder
 * before the game opens it, and several tests read the file back to check that edits were saved.
 * inOrder asserts that fragments of the drawn UI appear in the given sequence.
 */
package pdx.dev.fbactors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pdx.dev.fbactors.take.ActorDeath;
import pdx.dev.fbactors.take.ActorFrame;
import pdx.dev.fbactors.take.ActorTake;
import pdx.dev.fbactors.take.TakeIO;

/** The timeline rows, their drag and popup, the side menu's deaths and the skins, played from the console. */
class TimelineTest {
    /**
     * This is the UUID the game derives from the replay name "demo", so takes written here load
     * when demo opens.
     */
    private static final UUID REPLAY = UUID.nameUUIDFromBytes("demo".getBytes(StandardCharsets.UTF_8));

    @TempDir
    Path gameDir;

    /** A take of `frames` standing frames from `start`, written where opening "demo" loads it. */
    private ActorTake take(String name, int start, int frames) throws IOException {
        // Deriving the id from the name lets a test find the file again, and distinct names give
        // distinct ids.
        ActorTake take = new ActorTake(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name, "minecraft:overworld", start);
        for (int i = 0; i < frames; i++) take.frames.add(new ActorFrame(0.5, 63, 0.5, 0f, 0f, 0f, (byte) 0, (byte) 4));
        TakeIO.write(file(take.id), take);
        return take;
    }

    private Path file(UUID id) {
        return gameDir.resolve("flashback/fbactors/" + REPLAY + "/" + id + ".take");
    }

    private static void inOrder(String out, String... parts) {
        // Each search starts after the previous match, so the fragments must occur in order
        // without overlapping. A missing fragment fails with its own text.
        int at = 0;
        for (String part : parts) {
            int found = out.indexOf(part, at);
            assertTrue(found >= 0, "not found in order: " + part);
            at = found + part.length();
        }
    }

    @Test
    void timelineHasARowPerActorAndRecordAndDroneRowsThatStartAndStop() throws Exception {
        take("Ann", 0, 21);
        take("Bob", 40, 21);
        // The take begun from its row is stopped by clicking the Recording row. One more actor row
        // of 21 px then takes the height from 84 to 105. Clicking the drone setup row cancels the
        // drone take.
        String out = GameRun.play(gameDir, "open demo 400 Alex", "tick", "timeline",
                "ui mouse 100 470", "ui wheel -1", "timeline",
                "ui click New actor take", "timeline", "/start 1", "tick 25", "ui click Recording", "timeline", "timeline",
                "ui click New drone take", "timeline", "ui click Get ready, then /start", "timeline", "timeline", "quit");
        // Two actors and no keyframe track: Flashback's add-element row plus three rows of 21 px.
        inOrder(out, "track rows height 84.0", "child ##TimelineTracks (0,460 1280x84) flags 0x00",
                "text \"Ann\" (25,460", "text \"Bob\" (25,482", " New actor take\" (4,504", " New drone take\" (4,526",
                "scroll max 23, scrollbar shown",
                // The wheel moves three rows, clamped to the scroll max.
                "scroll to 23", "scroll 23 of 23",
                "[action bar] Actor setup", "Recording actor take", "[action bar] Take saved", "track rows height 105.0",
                "Drone setup", "[action bar] Drone take cancelled", "text \"Drone take cancelled\"");
    }

    @Test
    void draggingRetimesWithSnapTrimsAtTheEdgesAndClicksSeekToTheEntrance() throws Exception {
        ActorTake take = take("Ann", 0, 21);
        // 400 ticks over 1016 px: 2.54 px a tick; the bar spans ticks 0..20 from x 248 at y 463..470.
        String out = GameRun.play(gameDir, "open demo 400 Alex", "tick", "seek 30",
                "ui mouse 270 466 down", "timeline", "ui mouse 370 466", "timeline",
                "ui mouse 301 466", "timeline", "ui mouse 301 466 up", "timeline",
                "ui mouse 274 466 down", "timeline", "ui mouse 287 466", "timeline", "ui mouse 287 466 up", "timeline",
                "ui mouse 322 466 down", "timeline", "ui mouse 312 466", "timeline", "ui mouse 312 466 up", "timeline",
                "seek 100", "ui mouse 300 466 double", "timeline",
                "seek 100", "ui mouse 10 466 down", "timeline", "quit");
        // Dragging from 270 to 370 is 100 px, or 39 ticks (100 / 2.54 ≈ 39.4). Pressing at 274
        // grabs the moved bar's left edge, and 13 px to 287 trims in 5 ticks (13 / 2.54 ≈ 5.1).
        // Dragging from 322 to 312 trims 4 off the end (10 / 2.54 ≈ 3.9). A double-click on the
        // bar and a press at x 10 both seek to the entrance, 10 + 5 = 15.
        inOrder(out, "mouse cursor move", "offset 39 ticks (1.95s)",
                // 12 ticks from the press; its end lands 2 ticks (5 px) from the playhead and snaps.
                "offset 10 ticks (0.50s)", "draw rect (273,463)-(324,470)",
                "mouse cursor resize", "draw rect (286,463)-(324,470)",
                "mouse cursor resize", "draw rect (286,463)-(314,470)",
                "[replay] at tick 100", "[replay] at tick 15", "[replay] at tick 100", "[replay] at tick 15");
        // The first press lands on the bar, so no drag-select starts from it.
        assertFalse(out.contains("drag-select from 270"), out);
        ActorTake back = TakeIO.read(file(take.id));
        assertEquals(List.of(10, 5, 4), List.of(back.offsetTicks, back.trimIn, back.trimOut));
    }

    @Test
    void popupRenamesRecoloursMovesTrimsAndResets() throws Exception {
        ActorTake take = take("Ann", 0, 21);
        // Double-clicking the name opens an inline name input, and a blank rename is not taken.
        // Reset undoes Set colour, and Move take to playhead at 100 gives offset 100. Trimming at
        // 103 and 110 cuts 3 and 10, leaving 21 − 3 − 10 = 8 ticks from 103. Hovering at 30 466
        // shows the tooltip before Reset trim.
        String out = GameRun.play(gameDir, "open demo 400 Alex", "tick",
                "ui click Ann double", "timeline", "ui type Bob", "timeline", "timeline",
                "ui click Bob right", "timeline", "ui click Rename", "timeline", "ui type", "timeline", "timeline",
                "ui click Bob right", "timeline", "ui click Set colour", "timeline",
                "ui set Actor colour 1 0 0.5", "timeline", "timeline", "ui click Reset", "timeline", "timeline",
                "seek 100", "ui click Bob right", "timeline", "ui click Move take to playhead", "timeline",
                "seek 103", "ui click Bob right", "timeline", "ui click Trim start here", "timeline",
                "seek 110", "ui click Bob right", "timeline", "ui click Trim end here", "timeline",
                "ui mouse 30 466", "timeline", "ui click Bob right", "timeline", "ui click Reset trim", "timeline",
                "timeline", "tick", "entities", "quit");
        // The text after Ann's first label is her default colour, kept so the Reset can be checked
        // against it.
        String own = "#" + out.split("text \"Ann\" \\(25,460 21x13\\) #")[1].substring(0, 6);
        inOrder(out, "keyboard focus on the next item", "input \"##ActorName\" (25,460 140x19) = \"Bob\"", "text \"Bob\"",
                // A blank name is not taken.
                "input \"##ActorName\" (25,460 140x19) = \"\"", "text \"Bob\"",
                "colour picker \"Actor colour\"", "text \"Bob\" (25,460 21x13) #FF0080/FF", "text \"Bob\" (25,460 21x13) " + own,
                "tooltip: Bob | 8 ticks from 103 | offset 100 ticks | trimmed 3 / 10",
                "tooltip: Bob | 21 ticks from 100 | offset 100 ticks |", "shown as 'Bob'");
        ActorTake back = TakeIO.read(file(take.id));
        // After Reset the file holds colour 0, and Reset trim leaves both trims at 0 while the
        // offset stays 100.
        assertEquals(List.of("Bob", 100, 0, 0, 0), List.of(back.name, back.offsetTicks, back.trimIn, back.trimOut, back.colour));
    }

    @Test
    void popupDuplicatesSolosSpectatesTeleportsAndDeletes() throws Exception {
        ActorTake take = take("Ann", 0, 21);
        // Duplicate adds a disabled "Ann copy" row, and Solo marks Ann with " *", so the later
        // clicks use that label. After Delete the copy moves up to the first row.
        String out = GameRun.play(gameDir, "open demo 400 Alex", "seek 5", "tick",
                "ui click Ann right", "timeline", "ui click Duplicate", "timeline",
                "ui click Ann right", "timeline", "ui click Solo", "timeline", "timeline",
                "ui click Ann * right", "timeline", "ui click Spectate", "timeline",
                "ui click Ann * right", "timeline", "ui click Teleport to", "timeline",
                "ui click Ann * right", "timeline", "ui click Delete", "timeline", "timeline", "quit");
        inOrder(out, "Duplicated actor 'Ann' as 'Ann copy'", "text \"Ann *\"", "text \"Ann copy\" (25,482 56x13) disabled",
                "[server] Player now spectates Ann", "[server] Teleported Player to Ann at 0.50 63.00 0.50",
                "Removed actor 'Ann'", "text \"Ann copy\" (25,460 56x13)");
        assertFalse(Files.exists(file(take.id)));
        // try-with-resources closes the directory stream that Files.list opens. Only the copy's
        // file should remain.
        try (Stream<Path> left = Files.list(file(take.id).getParent())) {
            assertEquals(1, left.count());
        }
    }

    @Test
    void skinsComeFromTheDefaultPngAReplayPlayerOrAFile() throws Exception {
        Path defaultSkin = gameDir.resolve("flashback/fbactors/default_skin.png");
        Path own = gameDir.resolve("own.png");
        // Blank 64×64 PNGs are written as the default skin in the mod's folder and as a file to
        // pick.
        Files.createDirectories(defaultSkin.getParent());
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB), "png", defaultSkin.toFile());
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB), "png", own.toFile());
        take("Ann", 0, 21);
        List<String> lines = new ArrayList<>(List.of("open demo 400 Alex", "seek 5", "tick", "entities", "timeline"));
        // Seeking to 300, past the 21-tick take, and back to 5 respawns the clone.
        lines.addAll(skinMenu("Alex", "seek 300", "tick", "seek 5", "tick"));
        // bad.png is never written, so applying it fails.
        lines.addAll(skinMenu("From file...", "ui type " + gameDir.resolve("bad.png"), "timeline", "timeline"));
        lines.addAll(skinMenu("From file...", "ui edit /", "timeline", "ui type " + own, "timeline", "timeline"));
        lines.addAll(skinMenu("Default"));
        lines.add("quit");
        String out = GameRun.play(gameDir, lines.toArray(String[]::new));
        // For each Ann listing this keeps the text from "skin" onward, or "none" when the line has
        // no skin.
        List<String> skins = out.lines().filter(l -> l.startsWith("  Ann "))
                .map(l -> l.contains(" skin ") ? l.substring(l.indexOf(" skin ") + 1) : "none").toList();
        // The respawned clone keeps the player's skin; a bad path leaves the actor without one.
        assertEquals(List.of("skin from " + defaultSkin, "skin of Alex", "none", "skin from " + own, "none"), skins);
        // Steve and Alex are textures 1 and 2; the heads show the file's face and hat.
        inOrder(out, "draw image texture 3 (4,460)-(17,473) uv (0.125,0.125)-(0.250,0.250)",
                "draw image texture 3 (4,460)-(17,473) uv (0.625,0.125)-(0.750,0.250)", "[world] spawned Ann",
                "Could not apply actor skin from " + gameDir.resolve("bad.png"), "draw image texture 4 (4,460)");
    }

    /**
     * Opens Ann's popup, its Skin submenu and the chosen item, then runs the extra lines. The
     * closing entities line gives each choice exactly one Ann listing.
     */
    private static List<String> skinMenu(String item, String... then) {
        List<String> lines = new ArrayList<>(List.of("ui click Ann right", "timeline", "ui click Skin", "timeline", "ui click " + item, "timeline"));
        lines.addAll(List.of(then));
        lines.add("entities");
        return lines;
    }

    @Test
    void sideMenuPlacesReplacesCyclesAndRemovesDeaths() throws Exception {
        ActorTake take = take("Ann", 0, 21);
        // Clicking Ann opens the side menu, and each death goes in at the playhead. A second kind
        // at tick 5 replaces the first, and ◀ and ▶ cycle through the kinds. At seek 30, past the
        // take's last tick 20, Blown up is placed at 20, and ✕ then removes the tick-5 death.
        String out = GameRun.play(gameDir, "open demo 400 Alex", "tick", "seek 5", "ui click Ann", "timeline",
                "ui click Struck by lightning", "timeline", "ui click Anvil", "timeline",
                "ui click ◀", "timeline", "ui click ◀", "timeline", "ui click ▶", "timeline", "timeline",
                "seek 30", "ui click Blown up", "timeline", "ui click ✕", "timeline", "timeline", "quit");
        List<String> states = new ArrayList<>();
        Pattern row = Pattern.compile("text \"(\\d+ ticks · [^\"]+)\"");
        // Collects the death rows from each timeline draw and keeps a state only when it differs
        // from the last one kept, so repeated draws of one state count once.
        for (String frame : out.split("> timeline")) {
            List<String> rows = new ArrayList<>();
            for (Matcher m = row.matcher(frame); m.find(); ) rows.add(m.group(1));
            String state = String.join(", ", rows);
            if (!state.isEmpty() && (states.isEmpty() || !states.get(states.size() - 1).equals(state))) states.add(state);
        }
        // Same tick replaces, the cycle wraps both ways, the playhead past the take clamps to its last tick.
        assertEquals(List.of("5 ticks · Struck by lightning", "5 ticks · Anvil", "5 ticks · Struck by lightning",
                "5 ticks · Meteor", "5 ticks · Struck by lightning", "5 ticks · Struck by lightning, 20 ticks · Blown up",
                "20 ticks · Blown up"), states);
        // Only the tick-20 death is saved, and Blown up is stored as Kind.TNT.
        assertEquals(List.of(new ActorDeath(20, ActorDeath.Kind.TNT)), TakeIO.read(file(take.id)).deaths);
    }
}
