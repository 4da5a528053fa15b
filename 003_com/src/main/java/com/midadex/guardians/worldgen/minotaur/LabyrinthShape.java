package com.midadex.guardians.worldgen.minotaur;

import java.util.BitSet;

import net.minecraft.class_2350;

/**
 * Decides, block by block, what the maze layout turns into: solid wall, air, gate, rubble or the zigzag lane out of
 * the spawn room, and whether the top of a wall is open, obsidian or barred. Barred patches sit two or three to a
 * ring, moved onto closed sector boundaries of the ring inside where one is near.
 *
 * Everything is a pure function of the maze bits, the grid and the patch seed.
 */
public final class LabyrinthShape {

    public enum Fill {
        SOLID, AIR, ZIGZAG, GATE, RUBBLE
    }

    public enum Upper {
        OPEN, OBSIDIAN, BARS
    }

    public static final double PATCH_HALF_WIDTH = 2.0;

    public static final int PATCH_HEIGHT = 3;

    private final RingGrid grid;
    private final BitSet angular;
    private final BitSet radial;
    private final BitSet colAngular;
    private final BitSet colRadial;
    private final class_2350 arenaDir;
    private final double gateAngle;
    private final long patchSeed;
    private final double[][] patchCache;

    public LabyrinthShape(RingGrid grid, BitSet angular, BitSet radial, BitSet colAngular, BitSet colRadial, class_2350 arenaDir,
                          double gateAngle, long patchSeed) {
        this.grid = grid;
        this.angular = angular;
        this.radial = radial;
        this.colAngular = colAngular;
        this.colRadial =  colRadial;
        this.arenaDir = arenaDir;
        this.gateAngle = gateAngle;
        this.patchSeed = patchSeed;
        this.patchCache = new double[grid.rings()][];
    }

    public boolean hasLintel(double r) {
        if (r < grid.ringStart(1) || r >= grid.mazeOuter())
            return false;
        // Rings are RING_WIDTH (5) blocks wide from mazeStart, the same spacing as behind
        // ringStart; with mazeStart 20, r 31.5 falls in ring 2.
        int k = (int)((r - grid.mazeStart()) / RingGrid.RING_WIDTH);
        return r - grid.ringStart(k) < 2.0;
    }

    public boolean wallTop(Fill fill, double r) {
        return fill == Fill.SOLID || fill == Fill.GATE || fill == Fill.ZIGZAG || hasLintel(r);
    }

    public static LabyrinthShape of(LabyrinthLayout layout, long patchSeed) {
        return new LabyrinthShape(layout.grid(), layout.angular(), layout.radial(),
               layout.collapsedAngular(), layout.collapsedRadial(), layout.arenaDir(), layout.gateAngle(), patchSeed);
    }

    /**
     * Only the first block of a ring's inward wall band gets a top. Within it, bars go where the
     * arc distance to a patch angle is at most PATCH_HALF_WIDTH, about 4 blocks per patch.
     */
    public Upper upper(double r, double theta) {
        if (r < grid.ringStart(1) || r >= grid.mazeOuter())
            return Upper.OPEN;
        int k = (int)((r - grid.mazeStart()) / RingGrid.RING_WIDTH);
        double rho = r - grid.ringStart(k);
        if (rho >= 1.0)
            return Upper.OPEN;
        for (double angle : patchAngles(k)) {
            if (r * angularGap(theta, angle) <= PATCH_HALF_WIDTH)
                return Upper.BARS;
        }
        return Upper.OBSIDIAN;
    }

    public int patchCount(int k) {
        // Salt 2k here and 2k+1 in patchAngles keep a ring's two draws apart.
        return 2 + (int)(mix(patchSeed, 2 * (long)k) & 1L); // 2 or 3
    }

    /**
     * k must be at least 1 because patches follow boundaries of ring k-1. Results are cached per
     * ring, so the wall bits must not change after the first call.
     */
    public double[] patchAngles(int k) {
        double[] cached = patchCache[k];
        if (cached != null)
            return cached;
        int count = patchCount(k);
        // Top 53 bits scaled into [0, 1), then to a full turn; patches then sit evenly spaced, 120
        // degrees apart when there are three.
        double base = (mix(patchSeed, 2 * (long)k + 1) >>> 11) * 0x1.0p-53 * Math.PI * 2;
        double[] out = new double[count];
        int inner = k - 1; // boundaries of the ring inside
        int n = grid.sectors()[inner];
        for (int i = 0; i < count; i++) {
            double target = base + Math.PI * 2 * i / count;
            int nearest = (int) Math.round((target - grid.offset()) / grid.step(inner));
            out[i] = target; // fallback when no closed boundary is near
            // Searches up to half the ring either way; at equal distance the boundary after
            // nearest wins.
            for (int d = 0; d <= n / 2; d++) {
                int b = closedBoundary(inner, nearest + d) ? nearest + d
                        : closedBoundary(inner, nearest - d) ? nearest - d : Integer.MIN_VALUE;
                if (b != Integer.MIN_VALUE) {
                    out[i] = grid.boundaryAngle(inner, b);
                    break;
                }
            }
        }
        return patchCache[k] = out;
    }

    private boolean closedBoundary(int k, int b) {
        // Boundary b lies between sectors b-1 and b, and its bit is stored on b-1.
        return !angular.get(grid.index(k, b - 1));
    }

    private static long mix(long seed, long salt) {
        long z = seed + salt * 0x9E3779B97F4A7C15L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    public Fill classify(int dx, int dz, double r, double theta) {
        // The lane test comes first because the lane runs through the solid core below mazeStart.
        if (r < grid.mazeStart() + 2 && onZigzag(dx, dz))
            return Fill.ZIGZAG;
        if (r < grid.mazeStart())
            return Fill.SOLID;
        if (r >= grid.mazeOuter())
            return angularGap(theta, gateAngle) * r <= 1.5 ? Fill.GATE : Fill.SOLID;
        int k = (int)((r - grid.mazeStart()) / RingGrid.RING_WIDTH);
        double rho = r - grid.ringStart(k);
        if (rho < 2.0) {
            if (k == 0)
                return Fill.SOLID; // the innermost ring has no inward openings
            int j = grid.sectorOf(k, theta);
            int idx = grid.index(k, j);
            if (!radial.get(idx))
                return Fill.SOLID; // inward wall closed
            if (angularGap(theta, grid.centreAngle(k, j)) * r > 1.5)
                return Fill.SOLID; // outside the opening's width
            return colRadial.get(idx) ? Fill.RUBBLE : Fill.AIR;
        }
        double t = (theta - grid.offset()) / grid.step(k);
        int b = (int) Math.round(t);
        // Arc distance to the nearest sector boundary; a wall covers under 1 block either side.
        double toWall = Math.abs(t - b) * grid.step(k) * r;
        if (toWall >= 1.0)
            return Fill.AIR; // clear of the sector boundary
        int idx = grid.index(k, b - 1);
        if (!angular.get(idx))
            return Fill.SOLID;
        return colAngular.get(idx) ? Fill.RUBBLE : Fill.AIR;
    }

    public boolean onZigzag(int dx, int dz) {
        int u = dx * arenaDir.method_10148() + dz * arenaDir.method_10165();
        class_2350 side = arenaDir.method_10170();
        int v = dx * side.method_10148() + dz * side.method_10165();
        int b = grid.innerRadius();
        int end = grid.mazeStart() + 2;
        // Five segments from innerRadius: out 2, sideways 3, out 3, back 3, then out to
        // mazeStart+2, where classify stops testing the lane.
        return v == 0 && u >= b && u <= b + 2
                || u == b + 2 && v >= 0 && v <= 3
                || v == 3 && u >= b + 2 && u <= b + 5
                || u == b + 5 && v >= 0 && v <= 3
                || v == 0 && u >= b + 5 && u <= end;
    }

    public static double angularGap(double a, double b) {
        // Folds the difference into [-pi, pi]; 350 and 10 degrees are 20 apart.
        return Math.abs(Math.IEEEremainder(a - b, Math.PI * 2));
    }
}
