package dev.solbevan.mo_mana.world;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;

import org.jetbrains.annotations.Nullable;

/**
 * Looks for a roof over an area: columns on a grid inside the radius are searched upward for the
 * first solid block. A roof at least three blocks thick counts as cave rock.
 */
public final class CeilingSurvey {
    /** Rock this thick over a column makes it a cave. */
    private static final int CAVE_THICKNESS = 3;

    /**
     * @param coverage  share of the columns under a ceiling
     * @param caveShare share of the columns under cave rock
     */
    public record Result(double coverage, double caveShare) {}

    private CeilingSurvey() {
    }

    public static Result survey(class_3218 world, class_243 center, double radius, int scanHeight) {
        double step = Math.max(1.0, radius / 6.0);
        int columns = 0;
        int covered = 0;
        int caves = 0;
        for (double dx = -radius; dx <= radius; dx += step) {
            for (double dz = -radius; dz <= radius; dz += step) {
                if (dx * dx + dz * dz > radius * radius) continue;
                columns++;
                class_2338 ceiling = ceilingAbove(world,
                        class_2338.method_49637(center.field_1352 + dx, center.field_1351, center.field_1350 + dz), scanHeight);
                if (ceiling == null) continue;
                covered++;
                if (thickness(world, ceiling) >= CAVE_THICKNESS) caves++;
            }
        }
        return columns == 0 ? new Result(0.0, 0.0) : new Result((double) covered / columns, (double) caves / columns);
    }

    /** The first solid block above {@code column} within {@code scanHeight} blocks, or null. */
    public static @Nullable class_2338 ceilingAbove(class_3218 world, class_2338 column, int scanHeight) {
        for (int up = 1; up <= scanHeight; up++) {
            class_2338 at = column.method_10086(up);
            if (!world.method_8320(at).method_26215()) return at;
        }
        return null;
    }

    private static int thickness(class_3218 world, class_2338 ceiling) {
        int solid = 0;
        while (solid < CAVE_THICKNESS && !world.method_8320(ceiling.method_10086(solid)).method_26215()) solid++;
        return solid;
    }
}
