package dev.solbevan.atlasvfx.aura;

import dev.solbevan.atlasvfx.FxColor;
import dev.solbevan.atlasvfx.SurfaceGrid;

import net.minecraft.class_243;
import net.minecraft.class_3532;

/**
 * Evaluates sphere, dome and cylinder surfaces into a {@link SurfaceGrid}. Coordinates are computed
 * analytically per cell; alpha blends from {@code face} to {@code rim} by how edge-on each vertex is
 * to the viewer.
 *
 * <p>Grids are {@link #ROWS} latitude bands x {@link #COLUMNS} longitude lines.
 */
public final class Shells {

    /**
     * Grids hold ROWS+1 by COLUMNS+1 vertices, since both ends of each range are filled; the last
     * column repeats the first to close the seam.
     */
    public static final int ROWS = 12;
    public static final int COLUMNS = 28;

    private Shells() {
    }

    /**
     * Fill {@code grid} with a shell of {@code shape} anchored at {@code base} (the shape's
     * bottom centre: dome/cylinder rise from it, the sphere sits on it).
     *
     * @param radius horizontal radius (spherical radius for {@link ShellShape#SPHERE} and {@link ShellShape#DOME})
     * @param height vertical extent (only {@link ShellShape#CYLINDER} uses it)
     * @param rim    alpha at grazing view angles (silhouette opacity)
     * @param face   alpha facing the camera
     * @param shimmer amplitude of a travelling wave through alpha, 0 to disable
     * @param time   age in ticks, drives rotation and shimmer travel
     * @param gain   intensity from the life curve (0..1)
     */
    public static void fill(SurfaceGrid grid, ShellShape shape, class_243 base, float radius, float height,
            class_243 viewer, int glow, int hot, float rim, float face, float shimmer, float time,
            float gain) {
        grid.reset(ROWS, COLUMNS);
        // Slow rotation, 0.01 rad per tick, so shimmer and shading drift around the shell.
        float spin = time * 0.01f;
        for (int r = 0; r <= ROWS; r++) {
            float v = r / (float) ROWS; // 0 bottom -> 1 top
            for (int c = 0; c <= COLUMNS; c++) {
                float theta = c / (float) COLUMNS * 6.2831855f + spin;
                float cx = class_3532.method_15362(theta);
                float cz = class_3532.method_15374(theta);
                double nx, ny, nz; // unit normal
                double x, y, z; // surface point
                float envelope = 1f;
                switch (shape) {
                    case SPHERE -> {
                        float phi = (v - 0.5f) * 3.1415927f; // -90..90
                        nx = class_3532.method_15362(phi) * cx;
                        ny = class_3532.method_15374(phi);
                        nz = class_3532.method_15362(phi) * cz;
                        x = base.field_1352 + nx * radius;
                        // The sphere's bottom sits on base, so the centre is one radius above it;
                        // callers wanting a centred sphere lower base by the radius first.
                        y = base.field_1351 + radius + ny * radius;
                        z = base.field_1350 + nz * radius;
                    }
                    case DOME -> {
                        // Only the upper quarter-turn of latitude is used, so the dome never dips
                        // below base.
                        float phi = v * 1.5707964f; // 0..90 - no points below the feet
                        nx = class_3532.method_15362(phi) * cx;
                        ny = class_3532.method_15374(phi);
                        nz = class_3532.method_15362(phi) * cz;
                        x = base.field_1352 + nx * radius;
                        y = base.field_1351 + ny * radius;
                        z = base.field_1350 + nz * radius;
                    }
                    default -> {
                        // CYLINDER: alpha fades in at the bottom and out towards the top
                        nx = cx;
                        ny = 0f;
                        nz = cz;
                        x = base.field_1352 + nx * radius;
                        y = base.field_1351 + v * height;
                        z = base.field_1350 + nz * radius;
                        // The bottom row has zero alpha, rises to full within one row, then falls
                        // linearly to zero at the top.
                        envelope = Math.min(1f, v * ROWS) * (1f - v);
                    }
                }
                float coverage = edgeOn(nx, ny, nz, viewer.field_1352 - x, viewer.field_1351 - y,
                        viewer.field_1350 - z);
                // Squaring the coverage keeps most of the surface near face opacity and lifts only
                // close to the silhouette.
                float alpha = face + (rim - face) * coverage * coverage; // contour stays crisp
                if (shimmer > 0f) {
                    // The shimmer can exceed 1 or go negative; the final alpha is clamped at zero
                    // when stored.
                    alpha *= 1f + shimmer * class_3532.method_15374(v * 6.2831855f * 2f - time * 0.12f);
                }
                // Only near-grazing vertices lean toward the hot colour, at most 60% of the way.
                int rgb = FxColor.mix(glow, hot, coverage * coverage * coverage * 0.6f);
                grid.set(r, c, x, y, z, rgb, Math.max(0f, alpha * envelope * gain));
            }
        }
    }

    /**
     * Edge-on coverage: 0 facing the viewer, 1 at full grazing angle. {@code tx/ty/tz} is the
     * vector from the vertex towards the viewer (need not be normalised).
     */
    static float edgeOn(double nx, double ny, double nz, double tx, double ty, double tz) {
        // The normal is unit length, so dividing by the view-vector length alone gives the cosine.
        double len = Math.sqrt(tx * tx + ty * ty + tz * tz);
        if (len < 1.0e-6) {
            return 1f; // camera at the vertex: treat it as edge-on
        }
        double facing = (nx * tx + ny * ty + nz * tz) / len;
        // The absolute value treats back-facing vertices like front-facing ones, so the far side
        // shades the same.
        return (float) (1.0 - Math.min(1.0, Math.abs(facing)));
    }
}
