package com.midadex.guardians.worldgen.hydra;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_3341;

import org.jetbrains.annotations.Nullable;

/**
 * The block-space frame: turns abstract {@link Cell}s into interior boxes and the spaces
 * between them into bridges.
 * <p>
 * Each cell owns a {@code cellSize}-sided slot. The grid is centred on a given origin
 * ({@link #centredOn}), with the 2x2 boss block in the middle.
 */
public record HallGrid(int cols, int rows, int cellSize, int minX, int minZ, int floorY) {

    /** Height of the boss span and hall boxes above the floor. */
    public static final int MAX_RISE = 33;
    /** Height of an island box, floor included. */
    public static final int ISLAND_HEIGHT = 7;
    /** Height of a bridge box, floor included. */
    public static final int BRIDGE_HEIGHT = 4;
    /** A bridge is {@code 2*half + 1} blocks wide: 5. */
    public static final int BRIDGE_HALF_WIDTH = 2;

    /**
     * A grid centred on {@code center}, with its floor at the centre's height.
     */
    public static HallGrid centredOn(class_2338 center, int cols, int rows, int cellSize) {
        // Integer halving. With 8 columns of 20 blocks, minX = center.x - 80, so the centre lands
        // on the seam inside the 2x2 boss block (columns 3 and 4).
        return new HallGrid(cols, rows, cellSize,
                center.method_10263() - (cols * cellSize) / 2,
                center.method_10260() - (rows * cellSize) / 2,
                center.method_10264());
    }

    public boolean inBounds(Cell c) {
        return c.col() >= 0 && c.col() < cols && c.row() >= 0 && c.row() < rows;
    }

    /** The low corner of the 2x2 boss block. */
    public Cell bossMin() {
        // Needs at least 2 columns and 2 rows, or the corner goes negative. With an odd count the
        // block sits one cell toward the low side: 7 columns give columns 2..3.
        return new Cell(cols / 2 - 1, rows / 2 - 1);
    }

    public Cell bossMax() {
        return new Cell(cols / 2, rows / 2);
    }

    public boolean isBoss(Cell c) {
        Cell lo = bossMin();
        Cell hi = bossMax();
        // Inclusive on both ends, so exactly four cells match.
        return c.col() >= lo.col() && c.col() <= hi.col()
                && c.row() >= lo.row() && c.row() <= hi.row();
    }

    public boolean isOuterRing(Cell c) {
        // No bounds check. A cell outside the grid can still match on one coordinate.
        return c.col() == 0 || c.row() == 0 || c.col() == cols - 1 || c.row() == rows - 1;
    }

    /** The four boss cells, in a fixed order. */
    public Set<Cell> bossCells() {
        Set<Cell> out = new LinkedHashSet<>();
        Cell lo = bossMin();
        Cell hi = bossMax();
        // Row-major, so iteration runs low row left to right, then high row.
        for (int r = lo.row(); r <= hi.row(); r++) {
            for (int c = lo.col(); c <= hi.col(); c++) {
                out.add(new Cell(c, r));
            }
        }
        return out;
    }

    /** Every in-bounds cell face-adjacent to the 2x2 block, excluding the block itself. */
    public Set<Cell> bossNeighbours() {
        Set<Cell> out = new LinkedHashSet<>();
        for (Cell b : bossCells()) {
            for (class_2350 d : Cell.HORIZONTAL) {
                Cell n = b.offset(d);
                // A 2x2 block has at most 8 such cells, each touching exactly one boss cell. Cells
                // past the grid edge are dropped.
                if (inBounds(n) && !isBoss(n)) out.add(n);
            }
        }
        return out;
    }

    /** A boss-block cell face-adjacent to {@code c}, or {@code null} if none is. */
    @Nullable
    public Cell bossCellBeside(Cell c) {
        // A cell outside the block can touch at most one of its cells, so HORIZONTAL order does
        // not change the answer.
        for (class_2350 d : Cell.HORIZONTAL) {
            Cell n = c.offset(d);
            if (isBoss(n)) return n;
        }
        return null;
    }

    /** The building-grid interior: {@code minX..interiorMaxX} etc. */
    public int interiorMaxX() {
        // Inclusive last block: the interior is cols * cellSize blocks wide.
        return minX + cols * cellSize - 1;
    }

    public int interiorMaxZ() {
        return minZ + rows * cellSize - 1;
    }

    public int centreX(Cell c) {
        // For an even cellSize this is the upper of the two middle blocks. With cellSize 20 it is
        // offset 10 of 0..19.
        return minX + c.col() * cellSize + cellSize / 2;
    }

    public int centreZ(Cell c) {
        return minZ + c.row() * cellSize + cellSize / 2;
    }

    /**
     * A cell's box: its slot footprint inset by {@code inset} on each side, spanning from
     * {@code below} blocks under the floor to {@code above} blocks over it.
     */
    public class_3341 cellBox(Cell c, int inset, int below, int above) {
        // Corners are inclusive. Example: cellSize 20, inset 2 gives x+2..x+17, 16 blocks wide.
        int x = minX + c.col() * cellSize;
        int z = minZ + c.row() * cellSize;
        return new class_3341(
                x + inset, floorY - below, z + inset,
                x + cellSize - 1 - inset, floorY + above, z + cellSize - 1 - inset);
    }

    /**
     * A centred island's solid footprint, spanning floor to {@code ISLAND_HEIGHT - 1}.
     */
    public class_3341 islandBox(Cell c, int size) {
        // An odd size is exactly size wide (2h + 1). An even size comes out one wider: 14 gives h
        // = 7, so 15 blocks.
        int h = size / 2;
        int cx = centreX(c);
        int cz = centreZ(c);
        return new class_3341(cx - h, floorY, cz - h, cx + h, floorY + ISLAND_HEIGHT - 1, cz + h);
    }

    /**
     * The boss's territory: the 2x2 block, floor to {@link #MAX_RISE}.
     */
    public class_3341 bossSpanBox() {
        Cell lo = bossMin();
        Cell hi = bossMax();
        // Both Y ends are inclusive, so the span is MAX_RISE + 1 blocks tall.
        return new class_3341(
                minX + lo.col() * cellSize, floorY, minZ + lo.row() * cellSize,
                minX + (hi.col() + 1) * cellSize - 1, floorY + MAX_RISE,
                minZ + (hi.row() + 1) * cellSize - 1);
    }

    /**
     * The whole built interior plus a one-block margin, reaching 9 blocks below
     * {@link #floorY} and up to {@link #MAX_RISE}.
     */
    public class_3341 hallBox() {
        // The low Y is floorY - 9: eight blocks under the floor plus the margin.
        return new class_3341(minX - 1, floorY - 8 - 1, minZ - 1,
                interiorMaxX() + 1, floorY + MAX_RISE, interiorMaxZ() + 1);
    }

    /**
     * The bridge across the gap between two face-adjacent boxes: it spans the gap along
     * {@code dir}, is {@code 2*BRIDGE_HALF_WIDTH + 1} wide around {@code centre}, and is
     * {@code BRIDGE_HEIGHT} tall from the floor.
     *
     * @param dir direction from {@code a} to {@code b}
     * @return the bridge, or {@code null} if there is no gap to bridge
     */
    @Nullable
    public class_3341 bridgeBox(class_3341 a, class_3341 b, class_2350 dir, int centre) {
        // The gap between the two boxes along dir's axis.
        int lo;
        int hi;
        switch (dir) {
            // lo..hi are the blocks strictly between the two boxes on dir's axis. The box that
            // comes first on that axis supplies lo.
            case field_11034 -> { lo = a.method_35418() + 1; hi = b.method_35415() - 1; }
            case field_11039 -> { lo = b.method_35418() + 1; hi = a.method_35415() - 1; }
            case field_11035 -> { lo = a.method_35420() + 1; hi = b.method_35417() - 1; }
            case field_11043 -> { lo = b.method_35420() + 1; hi = a.method_35417() - 1; }
            default -> throw new IllegalArgumentException("Bad dir: " + dir);
        }
        // Boxes that touch or overlap leave an empty gap, so no bridge is made.
        if (hi < lo) return null;
        int w = BRIDGE_HALF_WIDTH;
        int top = floorY + BRIDGE_HEIGHT - 1;
        // When the gap runs along X, centre is a Z coordinate. Otherwise it is an X coordinate.
        // Either way the bridge is 5 wide.
        return dir.method_10166() == class_2350.class_2351.field_11048
                ? new class_3341(lo, floorY, centre - w, hi, top, centre + w)
                : new class_3341(centre - w, floorY, lo, centre + w, top, hi);
    }
}
