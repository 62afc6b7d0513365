package pdx.dev.fbactors.actor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import net.minecraft.class_2338;
import net.minecraft.class_3218;

/**
 * A small A* pathfinder over the floor of the level. Nodes are foot-column
 * positions; edges are the four cardinals plus the four diagonals (a diagonal
 * is only taken when both flanking cardinals are passable). Steps up of one
 * block and drops of up to three blocks are allowed. The search is capped at
 * a fixed number of expanded nodes.
 */
public final class ActorPath {
    /** Search budget: maximum number of expanded nodes. */
    private static final int MAX_NODES = 1500;
    private static final int MAX_STEP_UP = 1;
    private static final int MAX_DROP = 3;
    private static final int[][] HORIZONTAL = {
            {1, 0}, {-1, 0}, {0, 1}, {0, -1}, // cardinals
            {1, 1}, {1, -1}, {-1, 1}, {-1, -1} // diagonals (corner-cut guarded)
    };

    private ActorPath() {}

    /** Standing space: two empty blocks and something solid to stand on. */
    private static boolean standable(class_3218 level, class_2338 feet) {
        // Two passable blocks for body and head, and a non-passable one beneath.
        return passable(level, feet) && passable(level, feet.method_10084())
                && !passable(level, feet.method_10074());
    }

    private static boolean passable(class_3218 level, class_2338 pos) {
        return level.method_8320(pos).method_26220(level, pos).method_1110();
    }

    /** Settle a requested column onto the nearest standable floor at or below it. */
    public static class_2338 settle(class_3218 level, class_2338 pos) {
        // Looks at most MAX_DROP + 2 = 5 blocks down. If none is standable, the position comes
        // back unchanged and is used as it is.
        for (int dy = 0; dy <= MAX_DROP + 2; dy++) {
            class_2338 candidate = pos.method_10087(dy);
            if (standable(level, candidate)) return candidate;
        }
        return pos;
    }

    /**
     * Route from {@code start} to {@code goal}. Both are column positions
     * (typically foot positions) and are first settled onto the floor beneath
     * them. Returns the node list including both ends — a single node when
     * start == goal — or null when no walkable route fits the budget.
     */
    public static List<class_2338> find(class_3218 level, class_2338 start, class_2338 goal) {
        start = settle(level, start);
        goal = settle(level, goal);
        // The single-node result is an immutable list.
        if (start.equals(goal)) return List.of(start);

        Map<class_2338, class_2338> cameFrom = new HashMap<>();
        Map<class_2338, Double> cost = new HashMap<>();
        Set<class_2338> closed = new HashSet<>();
        PriorityQueue<Node> open = new PriorityQueue<>();
        cost.put(start, 0.0);
        open.add(new Node(start, heuristic(start, goal)));

        int visited = 0;
        while (!open.isEmpty() && visited < MAX_NODES) {
            Node current = open.poll();
            // A node can be queued several times with different priorities; only its first pop
            // counts.
            if (!closed.add(current.pos)) continue;
            visited++;
            // The goal is tested when popped, not when queued.
            if (current.pos.equals(goal)) return reconstruct(cameFrom, current.pos);

            for (class_2338 next : neighbours(level, current.pos)) {
                if (closed.contains(next)) continue;
                // current.pos always has a cost, because every queued node was given one first.
                double tentative = cost.get(current.pos) + stepCost(current.pos, next);
                Double known = cost.get(next);
                if (known == null || tentative < known) {
                    cost.put(next, tentative);
                    cameFrom.put(next, current.pos);
                    open.add(new Node(next, tentative + heuristic(next, goal)));
                }
            }
        }
        // Null both when the queue empties and when the MAX_NODES budget runs out.
        return null;
    }

    /**
     * String-pull a column path into straight segments: greedily cut from each
     * waypoint to the furthest node still reachable by a clear straight walk.
     * This removes the grid's zigzag without clipping corners.
     */
    public static List<class_2338> smooth(class_3218 level, List<class_2338> path) {
        // One- and two-node paths are returned as the same list.
        if (path.size() <= 2) return path;
        List<class_2338> out = new ArrayList<>();
        out.add(path.get(0));
        int anchor = 0;
        while (anchor < path.size() - 1) {
            int next = anchor + 1;
            // Scans from the far end, so the first clear walk found is the furthest. With none
            // clear it steps to the next node, so the loop always advances.
            for (int i = path.size() - 1; i > anchor + 1; i--) {
                if (walkableBetween(level, path.get(anchor), path.get(i))) { next = i; break; }
            }
            out.add(path.get(next));
            anchor = next;
        }
        return out;
    }

    /** Straight-line walkability from foot column {@code a} to {@code b}. */
    private static boolean walkableBetween(class_3218 level, class_2338 a, class_2338 b) {
        double dx = b.method_10263() - a.method_10263();
        double dy = b.method_10264() - a.method_10264();
        double dz = b.method_10260() - a.method_10260();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // Ends more than one block apart in height are never merged, and neither are columns at
        // the same spot.
        if (Math.abs(dy) > MAX_STEP_UP || horizontal < 1.0e-6) return false;
        // Four samples per block of horizontal distance, so 3 blocks gives 12. Samples start past
        // a and sit at block centres in X and Z.
        int samples = (int) Math.ceil(horizontal * 4);
        for (int i = 1; i <= samples; i++) {
            double t = i / (double) samples;
            class_2338 pos = class_2338.method_49637(
                    a.method_10263() + 0.5 + dx * t, a.method_10264() + dy * t, a.method_10260() + 0.5 + dz * t);
            if (!standable(level, pos)) return false;
        }
        return true;
    }

    private static List<class_2338> neighbours(class_3218 level, class_2338 pos) {
        List<class_2338> out = new ArrayList<>(8);
        for (int[] dir : HORIZONTAL) {
            boolean diagonal = dir[0] != 0 && dir[1] != 0;
            // A diagonal needs both flanking cardinals passable, or a player
            // wouldn't actually make it around the corner.
            if (diagonal && (!passable(level, pos.method_10069(dir[0], 0, 0))
                    || !passable(level, pos.method_10069(0, 0, dir[1])))) continue;
            // Tries heights from one up down to three below and keeps the highest standable one.
            for (int dy = MAX_STEP_UP; dy >= -MAX_DROP; dy--) {
                // A drop goes down through the neighbour column, so it must be clear from head
                // height down to the landing.
                if (dy <= 0 && !passable(level, pos.method_10069(dir[0], dy + 1, dir[1]))) break;
                class_2338 candidate = pos.method_10069(dir[0], dy, dir[1]);
                if (standable(level, candidate)) {
                    // A step up needs headroom above the current column.
                    if (dy > 0 && !passable(level, pos.method_10086(2))) break;
                    out.add(candidate);
                    break;
                }
            }
        }
        return out;
    }

    /** Horizontal distance matters more than the hop of a step-up or drop. */
    private static double stepCost(class_2338 from, class_2338 to) {
        double dx = to.method_10263() - from.method_10263();
        double dy = to.method_10264() - from.method_10264();
        double dz = to.method_10260() - from.method_10260();
        // Example: a diagonal step up costs √2 + 0.5 ≈ 1.91.
        return Math.sqrt(dx * dx + dz * dz) + Math.abs(dy) * 0.5;
    }

    private static double heuristic(class_2338 a, class_2338 b) {
        double dx = b.method_10263() - a.method_10263();
        double dy = b.method_10264() - a.method_10264();
        double dz = b.method_10260() - a.method_10260();
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    private static List<class_2338> reconstruct(Map<class_2338, class_2338> cameFrom, class_2338 end) {
        List<class_2338> path = new ArrayList<>();
        class_2338 current = end;
        // start has no cameFrom entry, which ends the walk back.
        while (current != null) {
            path.add(current);
            current = cameFrom.get(current);
        }
        Collections.reverse(path);
        return path;
    }

    private record Node(class_2338 pos, double priority) implements Comparable<Node> {
        @Override
        public int compareTo(Node other) {
            return Double.compare(priority, other.priority);
        }
    }
}
