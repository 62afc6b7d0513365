/*
 * Writes takes with TakeIO into the folder a replay name maps to, plays them with GameRun.play,
 * and checks both the printed clone positions and what the game wrote back into the take file. The
 * tests cover a sword hit that knocks a walking clone back and stores a recovery path home past a
 * wall, a later hit replacing that recovery, killing hits that drop a body to the ground until it
 * leaves, and every authored death kind playing its effects once. track() turns the output into
 * per-tick positions by tying each clone line to the last replay tick printed before it.
 */
package pdx.dev.fbactors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pdx.dev.fbactors.take.ActorDeath;
import pdx.dev.fbactors.take.ActorFrame;
import pdx.dev.fbactors.take.ActorRecovery;
import pdx.dev.fbactors.take.ActorTake;
import pdx.dev.fbactors.take.TakeIO;

/** Job 5 (hits, knockback, walk home, killing hits) and the playback half of job 6 (authored deaths). */
class HitsTest {
    @TempDir
    Path gameDir;

    private Path file(String replay, ActorTake take) {
        // This is the layout the game loads from: the name-based UUID of the replay name, then the
        // take id with ".take".
        UUID replayId = UUID.nameUUIDFromBytes(replay.getBytes(StandardCharsets.UTF_8));
        return gameDir.resolve("flashback/fbactors/" + replayId + "/" + take.id + ".take");
    }

    /** A take of 200 ticks from tick 0 whose body stands (or walks, at 0.4 a tick up to x 8) along z 0.5. */
    private ActorTake take(String replay, String name, double x, double y, boolean walks) throws Exception {
        // The frames start at tick 0. A walking body gains 0.4 in x per frame until it is capped
        // at 8, which it reaches at frame 20 (0.4 × 20 = 8) and keeps from then on.
        ActorTake take = new ActorTake(UUID.randomUUID(), name, "minecraft:overworld", 0);
        for (int i = 0; i < 200; i++) {
            take.frames.add(new ActorFrame(walks ? Math.min(8, 0.4 * i) : x, y, 0.5, 0f, 0f, 0f, (byte) 0, (byte) 4));
        }
        TakeIO.write(file(replay, take), take);
        return take;
    }

    private static List<String> ticks(int n) {
        List<String> lines = new ArrayList<>();
        // Each tick is followed by an entities listing, so every played tick leaves a position for
        // track().
        for (int i = 0; i < n; i++) lines.addAll(List.of("tick", "entities"));
        return lines;
    }

    @SafeVarargs
    private static String[] lines(List<String>... parts) {
        return Arrays.stream(parts).flatMap(List::stream).toArray(String[]::new);
    }

    /** The clone's listed x y z (and the rest of its line) for each replay tick it was placed on. */
    private static TreeMap<Integer, String[]> track(String out, String name) {
        TreeMap<Integer, String[]> seen = new TreeMap<>();
        int applied = -1;
        for (String line : out.split("\n")) {
            // The replay prints the tick it has moved to, so the clone lines after it count as the
            // tick before: printed tick 13 is filed as 12.
            if (line.startsWith("[replay] tick ")) applied = Integer.parseInt(line.split(" ")[2]) - 1;
            // The text after " at " is split into x, y, z and the rest of the line. A later line
            // for the same tick replaces an earlier one.
            if (line.startsWith("  " + name + " ")) seen.put(applied, line.substring(line.indexOf(" at ") + 4).split(" "));
        }
        return seen;
    }

    private static double at(TreeMap<Integer, String[]> seen, int tick, int axis) {
        // A tick with no listing makes seen.get return null, so the parse throws.
        return Double.parseDouble(seen.get(tick)[axis]);
    }

    @Test
    void hitKnocksTheCloneBackAndWalksItHomeAroundAWall() throws Exception {
        ActorTake take = take("walk", "Walker", 0, 63, true);
        List<String> wall = new ArrayList<>(List.of("open walk 400"));
        // The wall is two blocks high at x 4, spanning z 1 to 9 beside the clone's z 0.5 path. The
        // recovery is later expected to pass x 4.
        for (int z = 1; z <= 9; z++) wall.addAll(List.of("setblock 4 63 " + z + " minecraft:stone", "setblock 4 64 " + z + " minecraft:stone"));

        // Pausing lets the move, equip and attack happen without the replay advancing, and the
        // strike lands at take tick 3. The 110 listed ticks then cover the whole recovery plus
        // five ticks after it.
        String out = GameRun.play(gameDir, lines(wall, List.of("seek 2", "tick", "pause", "move 0.8 63 -2",
                "equip mainhand minecraft:diamond_sword", "attack Walker", "play"), ticks(110)));
        assertTrue(out.contains("Actor 'Walker' struck at take tick 3"), out);
        assertTrue(out.contains("[damage] Walker"), out);

        ActorTake hit = TakeIO.read(file("walk", take));
        assertEquals(1, hit.hits.size());
        assertEquals(8f, hit.hits.get(0).damage());
        assertEquals(1, hit.recoveries.size());
        ActorRecovery recovery = hit.recoveries.get(0);
        assertEquals(3, recovery.startTick());
        int peak = 0;
        // This finds the recovery's highest y. It must rise over 64, a block above the ground at
        // 63, and a later sample must be exactly 63 again.
        for (int i = 0; i < recovery.length(); i++) if (recovery.ys()[i] > recovery.ys()[peak]) peak = i;
        assertTrue(recovery.ys()[peak] > 64, "the arc leaves the ground");
        double[] afterPeak = Arrays.copyOfRange(recovery.ys(), peak, recovery.length());
        assertTrue(Arrays.stream(afterPeak).anyMatch(y -> y == 63.0), "and lands");
        int end = recovery.endTick();
        // At its last tick the recovery rejoins the take: its x and z equal the take's own frame
        // there.
        assertEquals(take.frameAt(end).x(), recovery.x(end), 1e-9);
        assertEquals(take.frameAt(end).z(), recovery.z(end), 1e-9);
        assertTrue(Arrays.stream(recovery.xs()).anyMatch(x -> x > 4), "it walked past the wall");

        TreeMap<Integer, String[]> seen = track(out, "Walker");
        // Each recovery tick must be played within 0.006, which allows for the two decimals the
        // listing prints.
        for (int t = recovery.startTick(); t <= end; t++) {
            assertEquals(recovery.x(t), at(seen, t, 0), 0.006, "x at " + t);
            assertEquals(recovery.y(t), at(seen, t, 1), 0.006, "y at " + t);
            assertEquals(recovery.z(t), at(seen, t, 2), 0.006, "z at " + t);
        }
        // Five ticks after the recovery ends, the clone is back on its recorded frames, which
        // stand at x 8 by then.
        assertEquals(8.0, at(seen, end + 5, 0), 1e-9);

        // a second hit later on drops the first recovery, which ends after it
        out = GameRun.play(gameDir, lines(wall, List.of("seek 12", "tick", "pause", "move 4 63 -2", "attack Walker", "tick", "entities")));
        ActorTake twice = TakeIO.read(file("walk", take));
        assertEquals(List.of(3, 13), twice.hits.stream().map(h -> h.tick()).toList());
        assertEquals(List.of(13), twice.recoveries.stream().map(r -> r.startTick()).toList());
        // The value fits a health of 20 less the sword's stored 8 and a bare-handed 1 from the
        // second strike.
        assertTrue(out.contains("health 11.0"), out);
    }

    @Test
    void killingHitsDropTheBodyToTheGroundWhereItLingersThenGoes() throws Exception {
        // The body stands at y 66, three blocks above the ground at 63.
        take("fall", "Faller", 0.5, 66, false);
        String out = GameRun.play(gameDir, lines(List.of("open fall 400", "seek 10", "tick", "pause", "move 0.5 63 -2",
                "equip mainhand minecraft:diamond_axe", "attack Faller", "attack Faller", "play"), ticks(34)));
        // Although the body is struck twice, the death event and the death sound appear once each.
        assertEquals(1, GameRun.count(out, "entity event 3 on Faller"), out);
        assertEquals(1, GameRun.count(out, "player.death"), out);

        TreeMap<Integer, String[]> seen = track(out, "Faller");
        // Tick 11, the first played after the hits, still shows 66. Ticks 12 to 16 fall strictly
        // and stay above the ground, ticks 17 to 41 (25 ticks) lie at 63 dying, and at 42 the body
        // is gone.
        assertEquals(66.0, at(seen, 11, 1));
        for (int t = 12; t <= 16; t++) {
            assertTrue(at(seen, t, 1) < at(seen, t - 1, 1) && at(seen, t, 1) > 63, "falling at " + t);
        }
        for (int t = 17; t <= 41; t++) {
            assertEquals(63.0, at(seen, t, 1), "on the ground at " + t);
            assertTrue(String.join(" ", seen.get(t)).contains("pose dying on-ground health 0.0"), "dead at " + t);
        }
        assertFalse(seen.containsKey(42), "gone after lingering");
    }

    @Test
    void authoredDeathsPlayTheirKindsEffectsOnceAndNotWhenSeekedPast() throws Exception {
        // Each row holds the expected output fragments for one death kind, indexed by ordinal, so
        // the rows follow the declared order of ActorDeath.Kind.
        String[][] effects = {
            {"spawned lightning_bolt", "minecraft:thunder"},
            {"spawned falling anvil", "poof", "player.hurt"},
            {"explosion", "minecraft:explode"},
            {"lava at", "minecraft:fire"},
            {"wither smoke", "minecraft:wither"},
            {"crit", "player.hurt"},
            {"bubble", "player.drown"},
            {"instant effect", "minecraft:poison"},
            {"end rod", "minecraft:teleport"},
            {"spawned lightning_bolt", "spawned falling anvil", "explosion", "minecraft:thunder", "minecraft:explode"},
        };
        // Each kind gets its own take, placed 3 blocks apart along x, with its death at tick 10 +
        // 2 × ordinal. Kind 0 dies at 10 and kind 3 at 16, so no two deaths share a tick.
        for (ActorDeath.Kind kind : ActorDeath.Kind.values()) {
            ActorTake take = new ActorTake(UUID.randomUUID(), kind.name(), "minecraft:overworld", 0);
            for (int i = 0; i < 100; i++) take.frames.add(new ActorFrame(3 * kind.ordinal(), 63, 9, 0f, 0f, 0f, (byte) 0, (byte) 4));
            take.deaths.add(new ActorDeath(10 + 2 * kind.ordinal(), kind));
            TakeIO.write(file("deaths", take), take);
        }
        // Thirty ticks of play pass every death tick. Seeking back to 0 and then jumping to 40
        // past them all checks that a seek does not replay any death.
        List<String> play = new ArrayList<>(List.of("open deaths 400", "play"));
        for (int i = 0; i < 30; i++) play.add("tick");
        String out = GameRun.play(gameDir, lines(play, List.of("seek 0", "tick", "seek 40", "tick", "entities")));

        for (ActorDeath.Kind kind : ActorDeath.Kind.values()) {
            int tick = 10 + 2 * kind.ordinal();
            // The text between this tick's line and the next one holds what happened on that tick.
            String during = out.substring(out.indexOf("[replay] tick " + tick + "\n"), out.indexOf("[replay] tick " + (tick + 1) + "\n"));
            assertTrue(during.contains("entity event 3 on " + kind.name()), kind + ": " + during);
            for (String effect : effects[kind.ordinal()]) assertTrue(during.contains(effect), kind + " " + effect + ": " + during);
            // The trailing newline stops a kind's name from also matching a longer name that
            // starts with it.
            assertEquals(1, GameRun.count(out, "entity event 3 on " + kind.name() + "\n"), kind.name());
        }
        String seeked = out.substring(out.indexOf("> seek 40"));
        assertFalse(seeked.contains("entity event") || seeked.contains("[particles]") || seeked.contains("spawned lightning"), seeked);
        // After the seek the bodies are still listed in the dying pose, but none of the effects
        // play.
        assertTrue(seeked.contains("  METEOR ") && seeked.contains("pose dying"), seeked);
    }
}
