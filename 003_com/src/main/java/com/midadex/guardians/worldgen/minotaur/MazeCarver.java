/*
 * Carves a ring maze into open-wall bit sets and wraps them in a layout. It puts a door on the
 * innermost ring toward a random direction and a gate on the outer ring roughly opposite. From the
 * gate it grows a tree of openings by depth-first backtracking, then opens extra walls from a
 * random share of dead ends and marks those as collapsed. Finally it measures walking distance
 * from the gate and gives the farthest dead ends spawners, rare chests, chests and shrines, in
 * that order.
 */
package com.midadex.guardians.worldgen.minotaur;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

import net.minecraft.class_2350;
import net.minecraft.class_5819;

/**
 * Carves the layout: a recursive-backtracker spanning tree grown from the gate, then a share of the dead ends
 * (sized by braid) opened into a closed neighbour to make loops, then the surviving dead ends furnished with
 * rewards, deepest from the gate first.
 */
public final class MazeCarver {

    private static final double SPAWNER_SPACING = 20.0;
    private static final int RARE_CHESTS = 2;
    private static final int MAX_CHESTS = 6;
    private static final float SHRINE_SHARE = 0.5F;

    private MazeCarver() {}

    public static LabyrinthLayout carve(RingGrid grid, class_5819 random, int spawnerCount,
                                        float chestChance, float braid) {
        int cells = grid.cellCount();
        BitSet angular = new BitSet(cells);
        BitSet radial = new BitSet(cells);
        BitSet colAngular = new BitSet(cells);
        BitSet colRadial = new BitSet(cells);
        class_2350 arenaDir = class_2350.class_2353.field_11062.method_10183(random);
        double doorAngle = Math.atan2(arenaDir.method_10165(), arenaDir.method_10148());
        // atan2 of the direction's z and x steps turns it into an angle, so the door is the ring-0
        // sector lying toward arenaDir.
        int doorCell = grid.index(0, grid.sectorOf(0, doorAngle));
        int outer = grid.rings() - 1;
        int n = grid.sectors()[outer];
        int away = grid.sectorOf(outer, doorAngle + Math.PI); // gate within a quarter turn of opposite the door
        // The offset ranges from -n/4 to n/2 - n/4; with n = 16 the gate lands up to 4 sectors
        // either side of the sector opposite the door.
        int gateCell = grid.index(outer, away + random.method_43048(n / 2 + 1) - n / 4);

        // Recursive backtracker from the gate
        BitSet visited = new BitSet(cells);
        ArrayDeque<Integer> stack = new ArrayDeque<>();
        visited.set(gateCell);
        stack.push(gateCell);
        // Each step opens a wall from the top cell to a random unvisited neighbour and pushes it;
        // a cell with none left is popped. Since a wall only opens into an unvisited cell, the
        // openings form a tree with no loops.
        while (!stack.isEmpty()) {
            int cur = stack.peek();
            List<Integer> fresh = new ArrayList<>(4);
            for (int nb : neighbours(grid, cur))
                if (!visited.get(nb))
                    fresh.add(nb);
            if (fresh.isEmpty()) {
                stack.pop(); // no unvisited neighbour: backtrack
                continue;
            }
            int next = fresh.get(random.method_43048(fresh.size()));
            open(grid, angular, radial, cur, next);
            visited.set(next);
            stack.push(next);
        }

        // Braid: open a share of the dead ends into a closed neighbour
        LabyrinthLayout tree = new LabyrinthLayout(grid, angular, radial, colAngular, colRadial, arenaDir, doorCell, gateCell,
                List.of());
        List<Integer> deadEnds = deadEnds(tree);
        shuffle(deadEnds, random);
        // With 30 dead ends and braid 0.25 this rounds 7.5 up to 8 candidates; braid 0 leaves the
        // tree loop-free.
        int toCollapse = Math.round(deadEnds.size() * braid);
        for (int i = 0; i < toCollapse; i++) {
            int cell = deadEnds.get(i);
            if (tree.openNeighbours(cell).size() != 1)
                continue; // an earlier braid may already have opened this cell
            List<Integer> closed = new ArrayList<>();
            for (int nb : neighbours(grid, cell))
                if (!tree.openNeighbours(cell).contains(nb))
                    closed.add(nb);
            if (closed.isEmpty())
                continue;
            // The new wall is also recorded in the collapsed sets, which is what tells braid
            // openings apart from tree openings.
            int nb = closed.get(random.method_43048(closed.size()));
            open(grid, angular, radial, cell, nb);
            markCollapsed(grid, colAngular, colRadial, cell, nb);
        }

        // Furnish the surviving dead ends, deepest from the gate first
        int[] depth = distances(tree, gateCell);
        List<Integer> remaining = deadEnds(tree);
        // Sorts by descending depth so the farthest dead ends are furnished first.
        remaining.sort((a, b) -> Integer.compare(depth[b], depth[a]));
        List<LabyrinthLayout.Reward> rewards = new ArrayList<>();
        List<Integer> spawners = new ArrayList<>();
        for (int cell : remaining) {
            if (spawners.size() >= spawnerCount)
                break;
            // Ring-0 dead ends never get spawners, and each spawner must sit at least
            // SPAWNER_SPACING from all earlier ones.
            if (grid.ringOfIndex(cell) == 0 || tooClose(grid, cell, spawners))
                continue;
            spawners.add(cell);
            rewards.add(new LabyrinthLayout.Reward(cell, LabyrinthLayout.RewardKind.SPAWNER));
        }
        int rare = 0;
        int chests = 0;
        // The two deepest cells left become rare chests; after that a cell becomes a chest with
        // chestChance until MAX_CHESTS are placed, otherwise a shrine half the time, otherwise it
        // stays bare. The chest roll is skipped once the cap is hit, which changes how many random
        // draws follow.
        for (int cell : remaining) {
            if (spawners.contains(cell))
                continue;
            if (rare < RARE_CHESTS) {
                rewards.add(new LabyrinthLayout.Reward(cell, LabyrinthLayout.RewardKind.RARE_CHEST));
                rare++;
            } else if (chests < MAX_CHESTS && random.method_43057() < chestChance) {
                rewards.add(new LabyrinthLayout.Reward(cell, LabyrinthLayout.RewardKind.CHEST));
                chests++;
            } else if (random.method_43057() < SHRINE_SHARE) {
                rewards.add(new LabyrinthLayout.Reward(cell, LabyrinthLayout.RewardKind.SHRINE));
            }
        }
        // List.copyOf gives the layout an unmodifiable reward list.
        return new LabyrinthLayout(grid, angular, radial, colAngular, colRadial,
                arenaDir, doorCell, gateCell, List.copyOf(rewards));
    }

    /**
     * Lists every adjacent cell whatever its walls: both sectors beside it on its ring, its parent
     * on the ring inside unless on ring 0, and the ratio(k) children outward unless on the outer
     * ring.
     */
    public static List<Integer> neighbours(RingGrid grid, int idx) {
        List<Integer> out = new ArrayList<>(4);
        int k = grid.ringOfIndex(idx);
        int j = grid.sectorOfIndex(idx);
        out.add(grid.index(k, j + 1));
        out.add(grid.index(k, j - 1));
        if (k > 0)
            out.add(grid.index(k - 1, grid.parent(k, j)));
        if (k + 1 < grid.rings()) {
            int ratio = grid.ratio(k);
            for (int c = 0; c < ratio; c++)
                out.add(grid.index(k + 1, j * ratio + c));
        }
        return out;
    }

    /**
     * A same-ring wall is stored on whichever cell has the other as its next sector; for sectors 3
     * and 4, wrap(3 + 1) = 4 so the bit goes on cell 3.
     */
    private static void open(RingGrid grid, BitSet angular, BitSet radial, int a, int b) {
        int ka = grid.ringOfIndex(a);
        int kb = grid.ringOfIndex(b);
        if (ka == kb) {
            int ja = grid.sectorOfIndex(a);
            int jb = grid.sectorOfIndex(b);
            angular.set(grid.wrap(ka, ja + 1) == jb ? a : b); // the wall to sector j+1 is stored on cell j
        } else {
            radial.set(ka > kb ? a : b); // the wall to the inner ring is stored on the outer cell
        }
    }

    private static void markCollapsed(RingGrid grid, BitSet colAngular, BitSet colRadial, int a, int b) {
        // same encoding as open(), on the parallel collapsed set
        open(grid, colAngular, colRadial, a, b);
    }

    private static List<Integer> deadEnds(LabyrinthLayout layout) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < layout.grid().cellCount(); i++) {
            if (i == layout.doorCell() || i == layout.gateCell()) // door and gate never count as dead ends
                continue;
            if (layout.openNeighbours(i).size() == 1)
                out.add(i);
        }
        return out;
    }

    /**
     * Breadth-first search over open walls; cells that cannot be reached keep -1.
     */
    private static int[] distances(LabyrinthLayout layout, int from) {
        int[] dist = new int[layout.grid().cellCount()];
        Arrays.fill(dist, -1);
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        dist[from] = 0;
        queue.add(from);
        while (!queue.isEmpty()) {
            int cur = queue.poll();
            for (int nb : layout.openNeighbours(cur)) {
                if (dist[nb] >= 0)
                    continue;
                dist[nb] = dist[cur] + 1;
                queue.add(nb);
            }
        }
        return dist;
    }

    private static boolean tooClose(RingGrid grid, int cell, List<Integer> others) {
        int k = grid.ringOfIndex(cell);
        int j = grid.sectorOfIndex(cell);
        for (int o : others) {
            int ko = grid.ringOfIndex(o);
            int jo = grid.sectorOfIndex(o);
            double dx = grid.cellX(k, j) - grid.cellX(ko, jo);
            double dz = grid.cellZ(k, j) - grid.cellZ(ko, jo);
            // Straight-line distance between cell centres; cells exactly 20 apart, such as offsets
            // 12 and 16, are allowed.
            if (Math.sqrt(dx * dx + dz * dz) < SPAWNER_SPACING)
                return true;
        }
        return false;
    }

    /**
     * Fisher–Yates shuffle driven by the maze's random source, so the braid order follows the
     * seed.
     */
    private static void shuffle(List<Integer> list, class_5819 random) {
        for (int i = list.size() - 1; i > 0; i--) {
            int s = random.method_43048(i + 1);
            Integer t = list.get(i);
            list.set(i, list.get(s));
            list.set(s, t);
        }
    }
}
