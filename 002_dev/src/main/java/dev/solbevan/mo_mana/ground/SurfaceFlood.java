package dev.solbevan.mo_mana.ground;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3486;
import net.minecraft.class_3532;

import org.jetbrains.annotations.Nullable;

/**
 * Spreads over the walkable surface around a point, column by column, the way water would run:
 * nearest columns first, climbing at most one block and dropping at most two between neighbours.
 */
public final class SurfaceFlood {
    /** How far the surface may rise from one column to the next. */
    static final int STEP_UP = 1;
    /** How far the surface may fall from one column to the next. */
    static final int STEP_DOWN = 2;
    /** How far below a point its ground is looked for. */
    private static final int REACH_DOWN = 6;

    /**
     * One covered column, relative to the field's origin: {@code surfaceYOffset} is the height the
     * surface is walked on, above the origin's y.
     */
    public record Cell(int dx, int dz, float surfaceYOffset) {}

    private SurfaceFlood() {}

    /** The surface at or below a point (the air block standing on ground), or null over a void or a drop. */
    @Nullable
    public static class_2338 ground(class_1937 level, class_243 at) {
        int x = class_3532.method_15357(at.field_1352);
        int z = class_3532.method_15357(at.field_1350);
        Integer y = surfaceY(level, x, z, class_3532.method_15357(at.field_1351), 1, REACH_DOWN);
        return y == null ? null : new class_2338(x, y, z);
    }

    /** The cells of the surface within {@code radius} of {@code origin} (itself a surface), nearest first. */
    public static List<Cell> flood(class_1937 level, class_2338 origin, double radius, int maxCells) {
        List<Cell> cells = new ArrayList<>();
        if (maxCells <= 0) return cells;
        // Each entry: dx, dz, surface y.
        PriorityQueue<int[]> open = new PriorityQueue<>(Comparator.comparingInt(e -> e[0] * e[0] + e[1] * e[1]));
        Set<Long> seen = new HashSet<>();
        open.add(new int[]{0, 0, origin.method_10264()});
        seen.add(key(0, 0));
        double reach = radius * radius;
        while (!open.isEmpty() && cells.size() < maxCells) {
            int[] at = open.poll();
            cells.add(new Cell(at[0], at[1], at[2] - origin.method_10264()));
            for (int[] step : STEPS) {
                int dx = at[0] + step[0];
                int dz = at[1] + step[1];
                if (dx * dx + dz * dz > reach || !seen.add(key(dx, dz))) continue;
                Integer y = surfaceY(level, origin.method_10263() + dx, origin.method_10260() + dz, at[2], STEP_UP, STEP_DOWN);
                if (y != null) open.add(new int[]{dx, dz, y});
            }
        }
        return cells;
    }

    /** The highest surface in the column from {@code fromY + up} down to {@code fromY - down}, or null. */
    @Nullable
    public static Integer surfaceY(class_1937 level, int x, int z, int fromY, int up, int down) {
        for (int y = fromY + up; y >= fromY - down; y--) {
            if (isSurface(level, x, y, z)) return y;
        }
        return null;
    }

    /** Open space (not water) resting on something solid or on water. */
    static boolean isSurface(class_1937 level, int x, int y, int z) {
        class_2338 here = new class_2338(x, y, z);
        class_2338 below = new class_2338(x, y - 1, z);
        class_2680 floor = level.method_8320(below);
        class_2680 space = level.method_8320(here);
        boolean solidFloor = !floor.method_26220(level, below).method_1110() || isWater(floor);
        return solidFloor && space.method_26220(level, here).method_1110() && !isWater(space);
    }

    static boolean isWater(class_2680 state) {
        return state.method_26227().method_15767(class_3486.field_15517);
    }

    static long key(int dx, int dz) {
        return ((long) dx << 32) | (dz & 0xFFFFFFFFL);
    }

    private static final int[][] STEPS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
}
