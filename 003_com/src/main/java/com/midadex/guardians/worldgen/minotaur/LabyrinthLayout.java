package com.midadex.guardians.worldgen.minotaur;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import net.minecraft.class_2350;

/**
 * The complete decided form of one maze: every open wall, which openings are collapsed, where the door and gate sit,
 * and where rewards sit.
 *
 * @param grid the ring grid the maze lives on
 * @param angular bit i set means the wall between cell i and the next sector of its ring is open
 * @param radial bit i set means the wall between cell i and its inner-ring parent is open
 */
public record LabyrinthLayout(
        RingGrid grid,
        BitSet angular,
        BitSet radial,
        BitSet collapsedAngular, 
        BitSet collapsedRadial,
        class_2350 arenaDir,
        int doorCell,
        int gateCell,
        List<Reward> rewards
) {

    public enum RewardKind { CHEST, RARE_CHEST, SPAWNER, SHRINE }

    public record Reward(int cell, RewardKind kind) {}

    /**
     * Only the grid is replaced. The wall sets, collapsed sets and reward list are the same
     * objects as in this layout, so changing one changes both.
     */
    public LabyrinthLayout withGrid(RingGrid newGrid) {
        return new LabyrinthLayout(newGrid, angular, radial, collapsedAngular, collapsedRadial, arenaDir, doorCell,
                gateCell, rewards);
    }

    /**
     * Centre of the gate's sector on the outermost ring; gateCell is expected to lie on that ring.
     */
    public double gateAngle() {
        return grid.centreAngle(grid.rings() - 1, grid.sectorOfIndex(gateCell));
    }

    /**
     * A sector wall is stored on the cell before it, so the way back to j-1 is read from cell
     * j-1's bit. A radial wall is stored on the outer cell, so the way in is this cell's bit and
     * the ways out are the children's bits.
     */
    public List<Integer> openNeighbours(int idx) {
        List<Integer> out = new ArrayList<>(4);
        int k = grid.ringOfIndex(idx);
        int j = grid.sectorOfIndex(idx);
        if (angular.get(idx))
            out.add(grid.index(k, j + 1)); // the wall to sector j+1 is stored on this cell
        if (angular.get(grid.index(k, j - 1)))
            out.add(grid.index(k, j - 1));
        if (k > 0 && radial.get(idx))
            out.add(grid.index(k - 1, grid.parent(k, j)));
        if (k + 1 < grid.rings()) {
            int ratio = grid.ratio(k);
            // Children of sector j are j*ratio to j*ratio+ratio-1; with ratio 2, sector 3 has
            // children 6 and 7.
            for (int c = 0; c < ratio; c++) {
                int child = grid.index(k + 1, j * ratio + c);
                if (radial.get(child))
                    out.add(child);
            }
        }
        return out;
    }

    public long count(RewardKind kind) {
        return rewards.stream().filter(r -> r.kind() == kind).count();
    }

    public int collapsedCount() {
        return collapsedAngular.cardinality() + collapsedRadial.cardinality();
    }

    /**
     * Plain-text render, outermost ring first. Two lines per ring: cells with their wall to the next sector, then
     * the wall to the ring inside. Glyphs: D door, G gate, Z spawner, C chest, R rare chest, s shrine, . plain floor.
     * Sector walls print as | closed, : collapsed, space open; inward walls as _ closed, * collapsed, ^ open, and v
     * marks the door on the innermost ring.
     */
    public List<String> render() {
        int widest = 0;
        for (int s : grid.sectors())
            widest = Math.max(widest, s);
        List<String> out = new ArrayList<>();
        for (int k = grid.rings() - 1; k >= 0; k--) {
            int n = grid.sectors()[k];
            // Each cell takes pad*2 columns: widest 16 with 8 sectors gives pad 2, so glyph, two
            // spaces, wall. Columns line up only where the sector count divides the widest.
            int pad = widest / n;
            StringBuilder cells = new StringBuilder("r" + k + " ");
            StringBuilder inward = new StringBuilder("   ");
            for (int j = 0; j < n; j++) {
                int idx = grid.index(k, j);
                cells.append(glyph(idx));
                char wall = !angular.get(idx) ? '|' : collapsedAngular.get(idx) ? ':' : ' ';
                // Ring 0 has no inward opening, so this slot only marks the door.
                inward.append(k == 0 ? (idx == doorCell ? 'v' : ' ')
                        : !radial.get(idx) ? '_' : collapsedRadial.get(idx) ? '*' : '^');
                for (int p = 1; p < pad * 2 - 1; p++) {
                    cells.append(' ');
                    inward.append(' ');
                }
                cells.append(wall);
                inward.append(' ');
            }
            out.add(cells.toString());
            out.add(inward.toString());
        }
        out.add("   (arena " + arenaDir.method_15434() + ")");
        return out;
    }

    
    private char glyph(int idx) {
        // Door and gate win over a reward on the same cell; otherwise the first matching reward
        // wins.
        if (idx == doorCell) return 'D';
        if (idx == gateCell) return 'G';
        for (Reward r : rewards) {
            if (r.cell() != idx) continue;
            return switch (r.kind()) {
                case CHEST -> 'C';
                case RARE_CHEST -> 'R';
                case SPAWNER -> 'Z';
                case SHRINE -> 's';
            };
        }
        return '.';
    }
}
