package com.midadex.guardians.worldgen.hydra;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_2350;
import net.minecraft.class_5819;

/**
 * Plans WHERE the lair lives: cells, lengths, branches and ruin sites. No blocks touched.
 * <p>
 * The spine is a randomized snake from an outer-ring cell to a boss-adjacent cell; if no
 * long enough snake is found, the shortest path is used and the plan is flagged as a
 * fallback.
 *
 * <p>Sizing contract: {@link #plan} caps every size at {@code cellSize - 3}, rounded down
 * to an odd number.
 */
public final class LairPlanner {

    /** Step budget handed to the randomized walk. */
    private static final int ITERATION_CAP = 20_000;

    private static final int START_SIZE = 15;
    private static final int[] ARENA_SIZES = { 15, 17 };
    private static final int[] WAYPOINT_SIZES = { 7, 9 };
    private static final int[] LOOT_SIZES = { 9, 11 };
    private static final int MAX_STATUES = 2;

    private LairPlanner() {
    }

    /**
     * Plans the lair for one grid.
     *
     * @param arenaCount spaced ARENA cells to place along the spine (never at its ends)
     * @param branchChance per-cell chance to grow a LOOT side spur
     * @param turnBias bend bias passed to the router
     */
    public static LairLayout plan(HallGrid grid, class_5819 random, int arenaCount,
                                  float branchChance, float turnBias) {
        Set<Cell> blocked = grid.bossCells();
        Set<Cell> goals = grid.bossNeighbours();
        int freeCount = grid.cols() * grid.rows() - blocked.size();

        // Start: a random outer-ring cell that is neither a boss cell nor boss-adjacent.
        List<Cell> starts = new ArrayList<>();
        for (int r = 0; r < grid.rows(); r++) {
            for (int c = 0; c < grid.cols(); c++) {
                Cell cell = new Cell(c, r);
                if (grid.isOuterRing(cell) && !grid.isBoss(cell) && !goals.contains(cell)) starts.add(cell);
            }
        }
        // The grid needs at least one outer-ring cell that is neither boss nor boss-adjacent, or
        // this pick has no cells to choose from.
        Cell start = starts.get(random.method_43048(starts.size()));

        // Long enough for the arenas, and at least two thirds of the free cells.
        int minLength = Math.min(freeCount, Math.max(arenaCount * 3 + 8, (freeCount * 2) / 3));

        // Example: an 8x8 grid has 60 free cells. With 3 arenas, max(17, 40) = 40, then min(60,
        // 40) = 40.
        SnakeRouter router = new SnakeRouter(grid, random, turnBias, ITERATION_CAP);
        boolean fallback = false;
        Optional<List<Cell>> routed = router.route(start, blocked, goals, minLength);
        if (routed.isEmpty()) {
            // Relax the minimum length once; beyond that the shortest path takes over, flagged.
            routed = router.route(start, blocked, goals, minLength * 3 / 4);
        }
        List<Cell> spine;
        if (routed.isPresent()) {
            spine = routed.get();
        } else {
            // Used only after both route attempts fail, and the plan is flagged.
            spine = router.shortestPath(start, blocked, goals);
            fallback = true;
        }

        Map<Cell, CellRole> roles = new LinkedHashMap<>();
        Map<Cell, Integer> sizes = new LinkedHashMap<>();
        for (Cell b : blocked) roles.put(b, CellRole.BOSS);
        // Order matters: spine cells overwrite nothing boss, then START overwrites the first
        // WAYPOINT.
        for (Cell s : spine) roles.put(s, CellRole.WAYPOINT);
        roles.put(start, CellRole.START);

        // ARENAS, spaced along the spine, never within one cell of each other.
        List<Cell> arenas = new ArrayList<>();
        int n = spine.size();
        for (int k = 0; k < arenaCount; k++) {
            // Example: spine length 30 and 3 arenas give ideals 7, 15 (14.5 rounds up) and 22. The
            // search runs from the ideal toward the end. If no cell fits, that arena is dropped,
            // so fewer than arenaCount can be placed.
            int ideal = Math.round((float) ((k + 1) * (n - 1)) / (arenaCount + 1));
            for (int i = Math.max(1, ideal); i < n - 1; i++) {
                Cell c = spine.get(i);
                if (arenas.contains(c) || tooCloseToArena(c, arenas)) continue;
                arenas.add(c);
                roles.put(c, CellRole.ARENA);
                break;
            }
        }

        // SIZES, capped at cellSize - 3 and kept odd.
        int maxSize = grid.cellSize() - 3;
        // cellSize 20 gives 17. cellSize 19 gives 16, which becomes 15.
        if ((maxSize & 1) == 0) maxSize--;
        for (Cell s : spine) {
            // Only START, WAYPOINT and ARENA reach here, because every spine cell got one of those
            // roles above.
            int size = switch (roles.get(s)) {
                case START -> START_SIZE;
                case ARENA -> pick(ARENA_SIZES, random);
                default -> pick(WAYPOINT_SIZES, random);
            };
            sizes.put(s, Math.min(size, maxSize));
        }

        // LOOT spurs: free cells beside the spine, never a boss-adjacent cell.
        List<LairLayout.RuinSite> ruins = new ArrayList<>();
        List<LairLayout.Spur> spurs = new ArrayList<>();
        int lootCap = arenaCount + 1;
        for (int r = 0; r < grid.rows(); r++) {
            for (int c = 0; c < grid.cols(); c++) {
                Cell cell = new Cell(c, r);
                // roles now holds boss, spine and earlier loot cells. Loot cells are not spine
                // roles, so spurs never chain.
                if (roles.containsKey(cell) || goals.contains(cell)) continue;
                List<Cell> anchors = spineNeighbours(cell, roles);
                // The cap is checked before drawing, so once it is reached no more random values
                // are used here. The row-major scan means upper rows get first claim.
                if (anchors.isEmpty() || spurs.size() >= lootCap) continue;
                // branchChance >= 1 takes every eligible cell up to the cap. A chance of 0 or less
                // takes none.
                if (random.method_43057() >= branchChance) continue;
                Cell from = anchors.get(random.method_43048(anchors.size()));
                spurs.add(new LairLayout.Spur(from, cell));
                roles.put(cell, CellRole.LOOT);
                sizes.put(cell, Math.min(pick(LOOT_SIZES, random), maxSize));
            }
        }

        // RUIN DRESSING on whatever is still empty; spurs take priority (above).
        int statues = 0;
        for (int r = 0; r < grid.rows(); r++) {
            for (int c = 0; c < grid.cols(); c++) {
                Cell cell = new Cell(c, r);
                if (roles.containsKey(cell)) continue;
                // Marked before the ruin pick so every in-bounds cell ends with a role.
                // Boss-adjacent cells passed over for loot end up here too.
                roles.put(cell, CellRole.EMPTY);
                List<Cell> anchors = spineNeighbours(cell, roles);
                // canBridge is true only when anchors is non-empty, so the pick below always has
                // an anchor.
                RuinKind kind = pickRuin(random, !anchors.isEmpty(), statues < MAX_STATUES);
                if (kind == RuinKind.SERPENT_STATUE) statues++;
                if (kind == RuinKind.BROKEN_BRIDGE) {
                    Cell anchor = anchors.get(random.method_43048(anchors.size()));
                    // The anchor is face-adjacent by construction, so toward cannot throw.
                    ruins.add(new LairLayout.RuinSite(cell, kind, anchor.toward(cell), anchor));
                } else {
                    class_2350 facing = random.method_43056() ? class_2350.field_11034 : class_2350.field_11035;
                    ruins.add(new LairLayout.RuinSite(cell, kind, facing, null));
                }
            }
        }

        // The lists are copied, but roles and sizes are handed over as the live maps.
        return new LairLayout(grid, List.copyOf(spine), roles, sizes,
                List.copyOf(spurs), List.copyOf(ruins), fallback);
    }

    // True if c is within one cell (diagonals included) of a placed arena.
    private static boolean tooCloseToArena(Cell c, List<Cell> arenas) {
        for (Cell a : arenas) {
            // A distance of 1 or less covers the cell itself and all eight neighbours.
            if (a.chebyshev(c) <= 1) return true;
        }
        return false;
    }

    private static List<Cell> spineNeighbours(Cell cell, Map<Cell, CellRole> roles) {
        List<Cell> out = new ArrayList<>();
        for (class_2350 d : Cell.HORIZONTAL) {
            // Cells off the grid have no entry and are ignored.
            CellRole role = roles.get(cell.offset(d));
            if (role == CellRole.START || role == CellRole.WAYPOINT || role == CellRole.ARENA) {
                out.add(cell.offset(d));
            }
        }
        return out;
    }

    /** Weighted pick; bridges need a spine anchor and statues are capped. */
    private static RuinKind pickRuin(class_5819 random, boolean canBridge, boolean canStatue) {
        List<RuinKind> pool = new ArrayList<>();
        // The full pool holds 11 entries: pillars 3, bridge 3, column 2, statue 1, rubble 2.
        // Without bridges it holds 8, and without statues 10.
        addN(pool, RuinKind.SUNKEN_PILLARS, 3);
        if (canBridge) addN(pool, RuinKind.BROKEN_BRIDGE, 3);
        addN(pool, RuinKind.TOPPLED_COLUMN, 2);
        if (canStatue) addN(pool, RuinKind.SERPENT_STATUE, 1);
        addN(pool, RuinKind.RUBBLE_SHOAL, 2);
        return pool.get(random.method_43048(pool.size()));
    }

    private static void addN(List<RuinKind> pool, RuinKind kind, int n) {
        for (int i = 0; i < n; i++) pool.add(kind);
    }

    private static int pick(int[] options, class_5819 random) {
        return options[random.method_43048(options.length)];
    }
}
