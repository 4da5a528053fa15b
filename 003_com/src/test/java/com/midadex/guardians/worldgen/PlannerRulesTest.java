/*
 * Checks the layout rules of the world-generation planners on fixed seeds, so each run plans the
 * same layout. The ring grid's indexing must round-trip and nest children inside parents; a carved
 * labyrinth must be fully connected from its gate; a descent's tier runs must chain sector to
 * sector down the shaft; lair rooms must stay small; camp features must keep to their ring and
 * clear of paths, and the ramp must fall towards the floor. Each test builds its planner's input
 * directly and inspects only the returned layout.
 */
package com.midadex.guardians.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midadex.guardians.worldgen.chimera.CampPlanner;
import com.midadex.guardians.worldgen.chimera.PitLayout;
import com.midadex.guardians.worldgen.chimera.PitShape;
import com.midadex.guardians.worldgen.hydra.HallGrid;
import com.midadex.guardians.worldgen.hydra.LairLayout;
import com.midadex.guardians.worldgen.hydra.LairPlanner;
import com.midadex.guardians.worldgen.minotaur.LabyrinthLayout;
import com.midadex.guardians.worldgen.minotaur.MazeCarver;
import com.midadex.guardians.worldgen.minotaur.RingGrid;
import com.midadex.guardians.worldgen.phoenix.DescentPlanner;
import com.midadex.guardians.worldgen.phoenix.ShaftGrid;
import com.midadex.guardians.worldgen.phoenix.ShaftLayout;
import java.util.ArrayDeque;
import java.util.BitSet;
import net.minecraft.class_5819;
import org.junit.jupiter.api.Test;

class PlannerRulesTest {
    /**
     * Ring sizes from the inside out: three rings of 20 sectors and three of 40, 3 · 20 + 3 · 40 =
     * 180 cells, the count the first test expects. Each grid gets its own clone, so no grid shares
     * this array with another.
     */
    private static final int[] SECTORS = {20, 20, 20, 40, 40, 40};

    @Test
    void ringGridIndexesEveryCellOnceAndChildrenLieInTheirParent() {
        RingGrid grid = new RingGrid(0, 0, 64, SECTORS.clone());
        assertEquals(180, grid.cellCount());
        for (int idx = 0; idx < grid.cellCount(); idx++) {
            int k = grid.ringOfIndex(idx);
            int j = grid.sectorOfIndex(idx);
            assertEquals(idx, grid.index(k, j));
            // Round trip through angles: a cell's centre angle must map back to its own sector,
            // and in any ring past the first that same angle must fall in the parent's sector one
            // ring in, so every child lies inside its parent.
            assertEquals(j, grid.sectorOf(k, grid.centreAngle(k, j)));
            if (k > 0) {
                assertEquals(grid.parent(k, j), grid.sectorOf(k - 1, grid.centreAngle(k, j)));
            }
        }
        // Sector indices wrap: ring 3 has 40 sectors, so sector 40 names the same cell as sector
        // 0.
        assertEquals(grid.index(3, 0), grid.index(3, 40));
        assertEquals(grid.mazeStart() + 5, grid.ringStart(1));
    }

    @Test
    void everyMazeCellIsReachableFromTheGate() {
        LabyrinthLayout maze = MazeCarver.carve(new RingGrid(0, 0, 64, SECTORS.clone()),
                class_5819.method_43049(5), 5, 0.7f, 0.15f);
        // Breadth-first walk from the gate over open neighbours only; marking a cell when it is
        // queued keeps each cell from being queued twice, so the loop ends once the reachable part
        // is exhausted.
        BitSet seen = new BitSet();
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        queue.add(maze.gateCell());
        seen.set(maze.gateCell());
        while (!queue.isEmpty()) {
            for (int nb : maze.openNeighbours(queue.poll())) {
                if (!seen.get(nb)) {
                    seen.set(nb);
                    queue.add(nb);
                }
            }
        }
        // The walk must reach every cell of the grid, so no carved cell is walled off from the
        // gate.
        assertEquals(maze.grid().cellCount(), seen.cardinality());
        // The door must lie in ring 0.
        assertEquals(0, maze.grid().ringOfIndex(maze.doorCell()));
    }

    @Test
    void shaftRunsChainDownTheTiersFromTheStartRoom() {
        ShaftGrid grid = new ShaftGrid(0, 0, 0, 28, 12, 5, 8);
        ShaftLayout layout = DescentPlanner.plan(grid, class_5819.method_43049(9), 2, 0.75f, 0.5f);
        // Five tier runs; each run is checked against the one before it.
        assertEquals(5, layout.runs().size());
        assertEquals(layout.runs().get(0).startSector(), layout.startRoom().sector());
        assertEquals(1, layout.count(ShaftLayout.RoomKind.START));
        assertTrue(layout.count(ShaftLayout.RoomKind.ARENA) <= 2);
        int cells = 0;
        for (int t = 0; t < 5; t++) {
            ShaftLayout.TierRun run = layout.runs().get(t);
            cells += run.length();
            if (t > 0) {
                // A run starts where the previous run's stair came down; both are passed through
                // wrap so a sector counted past the end of the tier still matches its wrapped
                // value.
                assertEquals(grid.wrap(layout.runs().get(t - 1).stairSector()), grid.wrap(run.startSector()));
            }
        }
        // The route's cell count is exactly the sum of the run lengths, so runs neither overlap in
        // the count nor leave cells out.
        assertEquals(cells, layout.routeCells());
        // The bottom sector is where the last run's stair lands.
        assertEquals(grid.wrap(layout.runs().get(4).stairSector()), layout.bottomSector());
        assertEquals(7, layout.render().size());
    }

    @Test
    void everyLairRoomIsCappedToItsCell() {
        LairLayout lair = LairPlanner.plan(new HallGrid(8, 8, 12, 0, 0, 64), class_5819.method_43049(4), 3, 1f, 0.5f);
        assertFalse(lair.spurs().isEmpty());
        // Every entry of islandSizes must be at most 9; the message shows the offending size.
        lair.islandSizes().values().forEach(size -> assertTrue(size <= 9, "room size " + size));
    }

    @Test
    void campFeaturesStayInTheCampAndTheRampLeadsDown() {
        PitLayout pit = CampPlanner.plan(0, 0, 64, class_5819.method_43049(3), 4, 7);
        PitShape shape = new PitShape(pit);
        // The test expects the floor at 57, seven below the 64 passed to the planner.
        assertEquals(57, pit.floorY());
        // This seed must produce at least one large hut.
        assertTrue(pit.features().stream().anyMatch(f -> f.kind() == PitLayout.FeatureKind.HUT_LARGE));
        for (PitLayout.CampFeature f : pit.features()) {
            for (int x = f.minX(); x <= f.maxX(); x++) {
                for (int z = f.minZ(); z <= f.maxZ(); z++) {
                    // Every block of every feature must lie more than 21 and less than 36.5 from
                    // the centre, and off both the keep-out area and the path.
                    assertTrue(pit.distance(x, z) > 21 && pit.distance(x, z) < 36.5);
                    assertFalse(shape.keepOut(x, z) || shape.onPath(x, z));
                }
            }
        }
        PitLayout.Tunnel first = pit.tunnels().get(0);
        // A point 23.5 out along the first tunnel's angle, rounded to a block: for angle 0 that is
        // Math.round(23.5) = 24, giving (24, 0).
        int dx = (int) Math.round(23.5 * Math.cos(first.angle()));
        int dz = (int) Math.round(23.5 * Math.sin(first.angle()));
        assertSame(first, shape.tunnelAt(dx, dz));
        int top = Integer.MIN_VALUE;
        int bottom = Integer.MAX_VALUE;
        // Scans a 33 by 33 square around the centre; rampTop gives Integer.MIN_VALUE where no ramp
        // stands, and those points are skipped.
        for (int x = -16; x <= 16; x++) {
            for (int z = -16; z <= 16; z++) {
                int y = shape.rampTop(x, z);
                if (y != Integer.MIN_VALUE) {
                    // Every ramp block lies inside the pit radius.
                    assertTrue(pit.distance(x, z) < PitShape.PIT_RADIUS);
                    top = Math.max(top, y);
                    bottom = Math.min(bottom, y);
                }
            }
        }
        // The ramp runs from 64 at its top down to 58, one above the 57 floor.
        assertEquals(64, top);
        assertEquals(58, bottom);
    }
}
