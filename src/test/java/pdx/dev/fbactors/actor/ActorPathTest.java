/*
 * Exercises ActorPath.find and ActorPath.smooth on a level whose floor is solid through y 62, so
 * walkable feet sit at y 63. Each test places blocks with stone and wall, asks for a path, and
 * then checks it cell by cell with the solid helper, which reads blocks back from the same level
 * the path finder used. JUnit builds a fresh test instance, and so a fresh level, for each test
 * method, so placed blocks pile up within one method but never carry into another.
 */
package pdx.dev.fbactors.actor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

import org.junit.jupiter.api.Test;

/** The ground is solid up to y 62, so feet stand at y 63. */
class ActorPathTest {
    private final class_3218 level = new class_3218(null, null);

    private void stone(int x, int y, int z) {
        level.method_8501(new class_2338(x, y, z), class_2246.field_10340.method_9564());
    }

    private boolean solid(int x, int y, int z) {
        class_2338 pos = new class_2338(x, y, z);
        return !level.method_8320(pos).method_26220(level, pos).method_1110();
    }

    /** A wall two blocks high across x = 2, from z = -2 to 2. */
    private void wall() {
        // Covers z -2 to 2 at heights 63 and 64, so feet at 63 cannot pass and a one-block climb
        // cannot get over it; a path has to go round the ends at z 3 or -3.
        for (int z = -2; z <= 2; z++) {
            stone(2, 63, z);
            stone(2, 64, z);
        }
    }

    @Test
    void findWalksAroundAWallWithoutCuttingItsCorners() {
        wall();
        // the start is asked for in the air and settles onto the floor
        List<class_2338> path = ActorPath.find(level, new class_2338(0, 65, 0), new class_2338(4, 63, 0));
        assertEquals(new class_2338(0, 63, 0), path.get(0));
        assertEquals(new class_2338(4, 63, 0), path.get(path.size() - 1));
        // The wall ends at z 2 and -2, so some cell must reach |z| of 3 or more; a path staying
        // within |z| 2 would have crossed stone.
        assertTrue(path.stream().anyMatch(p -> Math.abs(p.method_10260()) >= 3), path.toString());
        for (int i = 1; i < path.size(); i++) {
            class_2338 a = path.get(i - 1), b = path.get(i);
            int dx = b.method_10263() - a.method_10263(), dz = b.method_10260() - a.method_10260();
            // Every step moves at most one block on x and on z and stays at foot height 63, since
            // the floor is level apart from the wall.
            assertTrue(Math.abs(dx) <= 1 && Math.abs(dz) <= 1 && b.method_10264() == 63, path.toString());
            assertFalse(solid(b.method_10263(), 63, b.method_10260()), path.toString());
            // On a diagonal step both side neighbours must be open: from (1,63,2) to (2,63,3) the
            // check looks at (2,63,2), which is wall stone, so that corner-cutting step would fail
            // here.
            if (dx != 0 && dz != 0) {
                assertFalse(solid(a.method_10263() + dx, 63, a.method_10260()) || solid(a.method_10263(), 63, a.method_10260() + dz), path.toString());
            }
        }
    }

    @Test
    void findClimbsOneBlockButNotTwo() {
        stone(4, 63, 0);
        List<class_2338> up = ActorPath.find(level, new class_2338(0, 63, 0), new class_2338(4, 64, 0));
        // With one stone at (4,63,0) the goal stands on top of it at y 64, and the cell before it
        // must still be on the floor at 63, so the climb is one single step.
        assertEquals(new class_2338(4, 64, 0), up.get(up.size() - 1));
        assertEquals(63, up.get(up.size() - 2).method_10264());

        // A second stone makes the column two high, so y 65 cannot be reached and find gives null
        // rather than a partial path.
        stone(4, 64, 0);
        assertNull(ActorPath.find(level, new class_2338(0, 63, 0), new class_2338(4, 65, 0)));
        // A goal in open air one block above the start's floor cell gives a one-cell path holding
        // only the start, not null.
        assertEquals(List.of(new class_2338(0, 63, 0)), ActorPath.find(level, new class_2338(0, 63, 0), new class_2338(0, 64, 0)));

        // a pit under a wall two blocks high can only be reached through the wall
        wall();
        // Clearing (2,62,0) and (2,61,0) digs a pit right under the wall's middle, whose top is
        // still covered by the stone at 63 and 64.
        level.method_8501(new class_2338(2, 62, 0), class_2246.field_10124.method_9564());
        level.method_8501(new class_2338(2, 61, 0), class_2246.field_10124.method_9564());
        assertNull(ActorPath.find(level, new class_2338(0, 63, 0), new class_2338(2, 61, 0)));
    }

    @Test
    void smoothKeepsOnlyTheTurnsAStraightWalkCannotSkip() {
        List<class_2338> straight = ActorPath.find(level, new class_2338(0, 63, 0), new class_2338(6, 63, 0));
        // Open floor from x 0 to 6 gives one cell per block, seven in all; smooth keeps just the
        // two ends.
        assertEquals(7, straight.size());
        assertEquals(List.of(straight.get(0), straight.get(6)), ActorPath.smooth(level, straight));

        wall();
        List<class_2338> around = ActorPath.find(level, new class_2338(0, 63, 0), new class_2338(4, 63, 0));
        List<class_2338> smooth = ActorPath.smooth(level, around);
        // Going round the wall at least one turn has to survive, so smooth keeps three or more
        // points but fewer than find's cell-by-cell path.
        assertTrue(smooth.size() >= 3 && smooth.size() < around.size(), smooth.toString());
        assertEquals(around.get(0), smooth.get(0));
        assertEquals(around.get(around.size() - 1), smooth.get(smooth.size() - 1));
        for (int i = 1; i < smooth.size(); i++) {
            class_2338 a = smooth.get(i - 1), b = smooth.get(i);
            // Steps about every 0.05 of each segment between cell centres (the +0.5), so a
            // shortcut through any wall cell at y 63 would put a sample inside stone.
            for (double t = 0; t <= 1; t += 0.05) {
                double x = a.method_10263() + 0.5 + (b.method_10263() - a.method_10263()) * t;
                double z = a.method_10260() + 0.5 + (b.method_10260() - a.method_10260()) * t;
                assertFalse(solid((int) Math.floor(x), 63, (int) Math.floor(z)), smooth.toString());
            }
        }
    }
}
