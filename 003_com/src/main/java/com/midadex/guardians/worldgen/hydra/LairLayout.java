package com.midadex.guardians.worldgen.hydra;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2350;

import org.jetbrains.annotations.Nullable;

/**
 * The planner's whole output: an abstract plan of cells, never a block.
 * <p>
 * {@link #render} is the planner's debug surface: an ASCII map of roles and links.
 */
public record LairLayout(
        HallGrid grid,
        /** The main snake, outer-ring start to boss-adjacent end. */
        List<Cell> spine,
        /** Every in-bounds cell's role. Spine cells appear as WAYPOINT/ARENA/START. */
        Map<Cell, CellRole> roles,
        /** Built square size per placed cell (spine + loot rooms). Absent = unbuilt. */
        Map<Cell, Integer> islandSizes,
        /** Loot side branches, in reading order. */
        List<Spur> spurs,
        /** Ruin dressing sites, on empty cells only. */
        List<RuinSite> ruins,
        /** True when routing fell back to the shortest path. */
        boolean fallback
) {

    /** A side passage: {@code from} is on the spine, {@code to} the loot cell. */
    public record Spur(Cell from, Cell to) {
    }

    /**
     * A ruin prop site. For {@link RuinKind#BROKEN_BRIDGE} the {@link #anchor()} is the
     * spine cell it springs from; other kinds have no anchor.
     *
     * @param facing the direction from the anchor for a bridge, otherwise nominal
     */
    public record RuinSite(Cell cell, RuinKind kind, class_2350 facing, @Nullable Cell anchor) {
    }

    public Cell start() {
        // Both ends assume a non-empty spine. An empty one throws here.
        return spine.get(0);
    }

    public Cell last() {
        return spine.get(spine.size() - 1);
    }

    public CellRole role(Cell c) {
        // Any unmapped cell reads as EMPTY, out-of-bounds cells included.
        return roles.getOrDefault(c, CellRole.EMPTY);
    }

    public long count(CellRole role) {
        // A linear scan of every role on each call.
        return roles.values().stream().filter(r -> r == role).count();
    }

    /**
     * ASCII debug map: one glyph per cell plus link characters between face-adjacent
     * cells. Glyphs: {@code S} start, {@code A} arena, {@code o} waypoint,
     * {@code L} loot, {@code B} boss, {@code .} empty, and the ruin glyphs
     * {@code p c r s b} (pillars, column, rubble, statue, broken bridge). Links:
     * {@code -} and {@code |} a spine, spur or boss link, {@code ~} and {@code :} a
     * broken-bridge anchor.
     */
    public List<String> render() {
        Set<String> links = new HashSet<>();
        Set<String> stubs = new HashSet<>();
        for (int i = 0; i + 1 < spine.size(); i++) {
            links.add(key(spine.get(i), spine.get(i + 1)));
        }
        for (Spur s : spurs) {
            links.add(key(s.from(), s.to()));
        }
        // The final spine cell's link into the boss block is drawn only when it actually touches
        // the block.
        Cell bossSide = grid.bossCellBeside(last());
        if (bossSide != null) {
            links.add(key(last(), bossSide));
        }
        for (RuinSite r : ruins) {
            if (r.anchor() != null) {
                stubs.add(key(r.anchor(), r.cell()));
            }
        }

        List<String> out = new ArrayList<>();
        for (int row = 0; row < grid.rows(); row++) {
            StringBuilder cells = new StringBuilder();
            StringBuilder below = new StringBuilder();
            for (int col = 0; col < grid.cols(); col++) {
                Cell c = new Cell(col, row);
                cells.append(glyph(c));
                if (col + 1 < grid.cols()) {
                    String k = key(c, new Cell(col + 1, row));
                    // Every cell is followed by three characters so the "|" row below stays
                    // aligned under each glyph.
                    cells.append(links.contains(k) ? " - " : (stubs.contains(k) ? " ~ " : "   "));
                }
                // On the last row this key matches nothing, and that row of links is not emitted
                // anyway.
                String kv = key(c, new Cell(col, row + 1));
                below.append(links.contains(kv) ? "|" : (stubs.contains(kv) ? ":" : " "));
                if (col + 1 < grid.cols()) below.append("   ");
            }
            out.add(cells.toString());
            if (row + 1 < grid.rows()) out.add(below.toString());
        }
        return out;
    }

    private char glyph(Cell c) {
        // Boss beats ruins, and ruins beat roles, so a ruin shows over the EMPTY role beneath it.
        if (grid.isBoss(c)) return 'B';
        for (RuinSite r : ruins) {
            if (r.cell().equals(c)) {
                return switch (r.kind()) {
                    case SUNKEN_PILLARS -> 'p';
                    case TOPPLED_COLUMN -> 'c';
                    case RUBBLE_SHOAL -> 'r';
                    case SERPENT_STATUE -> 's';
                    case BROKEN_BRIDGE -> 'b';
                };
            }
        }
        return switch (role(c)) {
            case START -> 'S';
            case ARENA -> 'A';
            case WAYPOINT -> 'o';
            case LOOT -> 'L';
            case BOSS -> 'B';
            case EMPTY -> '.';
        };
    }

    private static String key(Cell a, Cell b) {
        // Orders the pair so key(a,b) equals key(b,a). For example, (2,1) and (1,1) both give
        // "1,1>2,1".
        boolean aFirst = a.row() < b.row() || (a.row() == b.row() && a.col() <= b.col());
        Cell lo = aFirst ? a : b;
        Cell hi = aFirst ? b : a;
        return lo.col() + "," + lo.row() + ">" + hi.col() + "," + hi.row();
    }
}
