package dev.solbevan.mo_mana.ground;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3532;

/**
 * The track of a Frost Rush: a strip of surface along a horizontal heading, followed over steps of
 * up to one block up and two down, until a wall or a drop stops it. Each cell freezes when the
 * rush reaches it.
 */
public final class FrostPath {
    /** Spacing of the samples along and across the track, in blocks. */
    private static final double STEP = 0.5D;

    /**
     * A traced track: its cells relative to {@code origin}, when each freezes (ticks after the
     * start), its middle, how far it really runs, and the rush's speed and travel time.
     */
    public record Path(class_2338 origin, List<SurfaceFlood.Cell> cells, List<Integer> arrivals, class_243 center,
                       double length, double speed, int travelTicks) {}

    private FrostPath() {}

    public static Path trace(class_3218 level, class_243 start, class_243 heading, double length, double width,
                             double speed, int maxCells) {
        double pace = Math.max(0.05D, speed);
        class_2338 origin = SurfaceFlood.ground(level, start);
        if (origin == null) return new Path(class_2338.method_49638(start), List.of(), List.of(), start, 0.0D, pace, 0);
        class_243 across = new class_243(-heading.field_1350, 0.0D, heading.field_1352);
        List<SurfaceFlood.Cell> cells = new ArrayList<>();
        List<Integer> arrivals = new ArrayList<>();
        Set<Long> seen = new HashSet<>();
        int y = origin.method_10264();
        double reached = 0.0D;
        for (double d = 0.0D; d <= length && cells.size() < maxCells; d += STEP) {
            class_243 at = start.method_1019(heading.method_1021(d));
            Integer surface = SurfaceFlood.surfaceY(level, class_3532.method_15357(at.field_1352),
                    class_3532.method_15357(at.field_1350), y, SurfaceFlood.STEP_UP, SurfaceFlood.STEP_DOWN);
            if (surface == null) break;
            y = surface;
            reached = d;
            for (double w = -width / 2.0D; w <= width / 2.0D + 1.0e-6 && cells.size() < maxCells; w += STEP) {
                class_243 side = at.method_1019(across.method_1021(w));
                int x = class_3532.method_15357(side.field_1352);
                int z = class_3532.method_15357(side.field_1350);
                int dx = x - origin.method_10263();
                int dz = z - origin.method_10260();
                if (seen.contains(SurfaceFlood.key(dx, dz))) continue;
                Integer sy = SurfaceFlood.surfaceY(level, x, z, y, SurfaceFlood.STEP_UP, SurfaceFlood.STEP_DOWN);
                if (sy == null) continue;
                seen.add(SurfaceFlood.key(dx, dz));
                cells.add(new SurfaceFlood.Cell(dx, dz, sy - origin.method_10264()));
                arrivals.add((int) (d / pace));
            }
        }
        class_243 center = start.method_1019(heading.method_1021(reached / 2.0D));
        return new Path(origin, cells, arrivals, new class_243(center.field_1352, origin.method_10264(), center.field_1350),
                reached, pace, (int) Math.ceil(reached / pace));
    }
}
