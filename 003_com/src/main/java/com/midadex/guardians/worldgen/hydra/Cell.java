package com.midadex.guardians.worldgen.hydra;

import net.minecraft.class_2350;

/**
 * One hall cell in the lair's abstract map. Cells are positions, not blocks — the
 * {@link HallGrid} turns a cell into an actual floor-footprint area, and the planner
 * only ever thinks in cells.
 * <p>
 * Rows grow toward +Z (south), columns toward +X (east).
 */
public record Cell(int col, int row) {

    /** The four horizontal neighbours, in a fixed order so iteration is deterministic. */
    public static final class_2350[] HORIZONTAL =
            { class_2350.field_11043, class_2350.field_11034, class_2350.field_11035, class_2350.field_11039 };

    /** The cell one step from this one in {@code dir}. */
    public Cell offset(class_2350 dir) {
        // Adds the direction's X step to col and its Z step to row, matching the +X column and +Z
        // row axes above.
        return new Cell(col + dir.method_10148(), row + dir.method_10165());
    }

    /** Which horizontal direction {@code other} lies in, from {@code this}. Must be face-adjacent. */
    public class_2350 toward(Cell other) {
        int dc = other.col - col;
        int dr = other.row - row;
        if (dc == 1 && dr == 0) return class_2350.field_11034;
        if (dc == -1 && dr == 0) return class_2350.field_11039;
        if (dc == 0 && dr == 1) return class_2350.field_11035;
        if (dc == 0 && dr == -1) return class_2350.field_11043;
        // Diagonal cells, the same cell and anything farther away all end up here.
        throw new IllegalArgumentException(this + " is not face-adjacent to " + other);
    }

    public boolean isFaceAdjacent(Cell other) {
        // Manhattan distance of exactly 1. Diagonal neighbours and the cell itself are false.
        return Math.abs(col - other.col) + Math.abs(row - other.row) == 1;
    }

    /** Chebyshev distance — diagonals count — used to keep arenas from clustering. */
    public int chebyshev(Cell other) {
        // Example: from (2,3) to (4,4) is max(2,1) = 2. Any of the eight surrounding cells is 1.
        return Math.max(Math.abs(col - other.col), Math.abs(row - other.row));
    }
}
