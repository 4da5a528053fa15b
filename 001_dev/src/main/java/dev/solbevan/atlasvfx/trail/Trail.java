package dev.solbevan.atlasvfx.trail;

import dev.solbevan.atlasvfx.FxAnchor;
import dev.solbevan.atlasvfx.FxBlend;
import dev.solbevan.atlasvfx.FxColor;
import dev.solbevan.atlasvfx.FxCurve;
import dev.solbevan.atlasvfx.FxLife;
import dev.solbevan.atlasvfx.FxLight;
import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxPass;
import dev.solbevan.atlasvfx.FxShape;
import dev.solbevan.atlasvfx.FxWorld;
import dev.solbevan.atlasvfx.SurfaceGrid;

import java.util.List;
import java.util.Random;

import net.minecraft.class_243;
import net.minecraft.class_638;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * A {@link SweptSurface} shown through a {@link TrailWindow} and drawn as a stack of {@link TrailLayer}s,
 * each built into a reused {@link SurfaceGrid} and handed to the {@link FxPainter}.
 *
 * <p>Build one with a {@code slash} / {@code thrust} / {@code point} / {@code blade} factory, or
 * assemble the pieces directly. The outline tables are built once per layer and the grid is reused.
 */
public final class Trail implements FxShape {

    /**
     * The offset between stacked flat layers, and the opacity below which a layer is skipped.
     */
    private static final float FLAT_SEPARATION = 0.004f;

    /** The narrowest width fraction the crescent may shrink to at the tail. */
    private static final float NARROWEST = 0.02f;

    private final SweptSurface surface;
    private final TrailStyle style;
    private final TrailWindow window;
    private final long seed;

    private final SurfaceGrid grid = new SurfaceGrid();
    /**
     * Scratch buffer that surface.point writes into. It is reused for every vertex and for the
     * light sample.
     */
    private final double[] point = new double[3];

    /** Per-layer outline tables, built on the first frame a layer is drawn and reused thereafter. */
    private final @Nullable Outline[] outlines;

    public Trail(SweptSurface surface, TrailStyle style, TrailWindow window, long seed) {
        this.surface = surface;
        this.style = style;
        this.window = window;
        this.seed = seed;
        // One outline slot per style layer; the slot index is the layer's position k in draw, so
        // the layer list must keep its size and order for the life of the trail.
        this.outlines = new Outline[style.layers().size()];
    }

    /**
     * An {@link ArcSweep arc} swept from a moving frame.
     *
     * @param swingTicks how long the blade sweeps before the trail fully forms
     * @param fadeTicks  how long the finished trail takes to leave
     */
    public static Trail slash(SweepFrameSource frame, float reach, float halfAngle, boolean reversed,
                              ArcSweep.Plane plane, int swingTicks, int fadeTicks, TrailStyle style, long seed) {
        return new Trail(new ArcSweep(frame, reach, halfAngle, reversed, plane), style,
                TrailWindow.swing(swingTicks, 1f, fadeTicks), seed);
    }

    /**
     * A trail dragged from one point, following it for as long as it lives.
     *
     * @param maxAge how many ticks a sampled point stays in the trail
     */
    public static Trail point(FxAnchor anchor, float width, int maxAge, TrailStyle style, long seed) {
        return new Trail(SampledSweep.point(anchor, width, FxCurve.easeOut(1.5f), maxAge), style,
                TrailWindow.follow(), seed);
    }

    /**
     * A trail swept by the segment between two anchors.
     *
     * @param maxAge how many ticks a sampled segment stays in the trail
     */
    public static Trail blade(FxAnchor hilt, FxAnchor tip, int maxAge, TrailStyle style, long seed) {
        return new Trail(SampledSweep.blade(hilt, tip, maxAge), style, TrailWindow.follow(), seed);
    }

    /**
     * A {@link LaneSweep lane} projected forward from a frame.
     *
     * <p>The strip's distance from the camera is held by {@code style}'s
     * {@link TrailStyle#clearance()} rather than this shape.
     *
     * @param extendTicks how long the strip takes to extend
     * @param fadeTicks   how long it takes to fade afterwards
     */
    public static Trail thrust(SweepFrameSource frame, float reach, float halfWidth, float halfAngle,
                               int extendTicks, int fadeTicks, TrailStyle style, long seed) {
        return new Trail(new LaneSweep(frame, reach, halfWidth, halfAngle,
                        extendTicks, 7, 0.35f, style.clearance(), seed),
                style, TrailWindow.hold(extendTicks, fadeTicks), seed);
    }

    @Override
    public void tick(FxWorld world, FxLife life, float density) {
        surface.tick(life);
    }

    @Override
    public boolean done(FxLife life) {
        // The trail ends when either the window runs out or the surface reports it is finished.
        return window.done(life) || surface.finished(life);
    }

    @Override
    public void draw(FxPainter painter, @Nullable class_638 world, FxLife life, float partialTick) {
        FxPass pass = style.textured()
                ? FxPass.of(style.blend(), style.grain().atlas())
                : FxPass.GLOW;
        if (!painter.drawing(pass)) return;

        float head = window.head(life, partialTick);
        float tail = window.tail(life, partialTick);
        float fade = window.fade(life, partialTick);
        // Nothing is drawn when the window has no span or the trail has almost faded.
        if (head - tail < 1e-4f || fade <= 0.01f) return;
        if (!surface.prepare(partialTick)) return;

        // A surface swept from the viewer's eye has its inner edge at the camera. Push the inner
        // radius out past it.
        float clearance = style.inner();
        // The reach check keeps the division below from dividing by zero.
        if (surface.viewer() && surface.reach() > 0f) {
            // This converts a world distance into a fraction of the reach. A clearance of 0.5 with
            // a reach of 4 gives 0.125.
            clearance = Math.max(clearance, style.clearance() / surface.reach());
        }
        // An inner edge at or near 1 leaves no width to draw.
        if (clearance >= 0.999f) return;

        // Full brightness unless the blend is lit.
        int light = FxLight.FULL_BRIGHT;

        if (style.blend() == FxBlend.LIT) {
            // Light is sampled once, at the head on the inner edge (t = 0), and used for every
            // layer.
            surface.point(head, 0f, point);
            light = FxLight.withMinBlock(FxLight.at(world, new class_243(point[0], point[1], point[2])),
                    style.minBlockLight());
        }

        float flash = life.flash(partialTick, style.flashTicks());
        Vector3f normal = surface.normal();

        List<TrailLayer> layers = style.layers();
        for (int k = 0; k < layers.size(); k++) {
            TrailLayer layer = layers.get(k);
            float opacity = layer.opacity() * fade;
            // FLAT_SEPARATION doubles as the opacity cutoff.
            if (opacity <= FLAT_SEPARATION) continue;
            // Every layer rebuilds the one shared grid, so each layer must be painted before the
            // next build.
            build(layer, k, tail, head, clearance, opacity, flash);

            if (style.thickness() > 0.001f) {
                // A thick layer is drawn twice, offset to either side along the normal.
                float half = style.thickness() * layer.depth();
                // The cast keeps only the low 32 bits of the seed.
                painter.surface(grid, style.blend(), style.grain(), style.window(), (int) seed, light, normal, half);
                painter.surface(grid, style.blend(), style.grain(), style.window(), (int) seed, light, normal, -half);
            } else {
                // A flat layer is one surface: stack the layers slightly apart so each still reads.
                painter.surface(grid, style.blend(), style.grain(), style.window(), (int) seed, light, normal,
                        FLAT_SEPARATION * k);
            }
        }
    }

    /**
     * Build one layer's geometry into the grid.
     */
    void build(TrailLayer layer, int index, float tail, float head, float clearance, float opacity, float flash) {
        Outline outline = outline(layer, index);
        int rows = outline.rows();
        int columns = outline.columns();
        float[] rowNotch = outline.rowNotch();
        float[] columnNotch = outline.columnNotch();
        float[] valley = outline.valley();

        // The grid is sized to rows + 1 by columns + 1 vertices, because both loops run inclusive.
        // Rows and columns must be at least 1, or u and v divide by zero.
        grid.reset(rows, columns);

        // The crescent only narrows an open surface.
        boolean crescent = !surface.closed() && style.tailWidth() < 1f;
        int flashColour = style.flashColour();

        for (int r = 0; r <= rows; r++) {
            float u = (float) r / rows;
            for (int c = 0; c <= columns; c++) {
                float v = (float) c / columns;

                float notchU;
                if (rowNotch != null) {
                    // Both ends are pulled in by the notch.
                    notchU = lerp(u, rowNotch[c], 1f - rowNotch[c]);
                } else if (columnNotch != null) {
                    // Only the tail end is pulled in.
                    notchU = lerp(u, columnNotch[c], 1f);
                } else {
                    notchU = u;
                }

                // Packing above 1 crowds the columns toward the band's end.
                float along = layer.packing() > 1f
                        ? 1f - (float) Math.pow(1f - v, layer.packing())
                        : v;

                // Where the band starts on this row; a valley raises it toward the band's end.
                float start = valley != null ? lerp(valley[r], layer.bandStart(), layer.bandEnd()) : layer.bandStart();
                float across = lerp(along, start, layer.bandEnd());
                // Position across the band, 0 at its start and 1 at its end.
                float sliceAcross = (across - layer.bandStart()) / (layer.bandEnd() - layer.bandStart());

                // s runs from the window's tail to its head.
                float s = lerp(notchU, tail, head);
                // t runs from the inner edge out to the outer edge at 1.
                float t = lerp(across, crescent ? crescentInner(clearance, notchU) : clearance, 1f);

                surface.point(s, t, point);

                float alpha = layer.alongAlpha().at(notchU) * layer.acrossAlpha().at(sliceAcross);
                // A flash pulls every vertex toward full opacity. At flash 1, alpha is just the
                // layer's opacity.
                alpha = opacity * lerp(flash, alpha, 1f);

                int colour = layer.colour().at(notchU);
                if (flash > 0f) colour = FxColor.mix(colour, flashColour, flash);

                grid.set(r, c, point[0], point[1], point[2], colour, alpha);
            }
        }
    }

    /** The layer's outline, built the first frame it is drawn and reused every frame after. */
    private Outline outline(TrailLayer layer, int index) {
        // Built lazily, so the first draw of each layer pays for the tables.
        Outline o = outlines[index];
        if (o == null) {
            o = outlineOf(layer, index);
            outlines[index] = o;
        }
        return o;
    }

    private Outline outlineOf(TrailLayer layer, int index) {
        TrailEdging edging = layer.edging();
        boolean closed = surface.closed();

        if (edging instanceof TrailEdging.Serrated teeth) {
            // Two columns a tooth: every odd column is notched.
            int columns = teeth.teeth() * 2;
            float[] notch = new float[columns + 1];
            // Even columns stay at 0, giving points between notches. A closed surface gets no
            // notches at all.
            for (int c = 1; c < columns; c += 2) notch[c] = closed ? 0f : teeth.depth();
            return new Outline(style.alongSegments(), columns, notch, null, null);
        }

        if (edging instanceof TrailEdging.Spiked spikes) {
            int columns = spikes.count() * 2;
            // Four rows a spike, so each has a rise, a peak and a fall.
            int rows = spikes.count() * 4;
            // The RNG is seeded from the trail seed and the layer index, so each layer gets its
            // own repeatable spikes.
            Random rng = new Random(seed ^ (index * 0x9E3779B97F4A7C15L));
            float[] valley = new float[rows + 1];
            for (int k = 0; k < spikes.count(); k++) {
                // Each spike is between 0.4 and 1.0 of maxLength.
                float length = spikes.maxLength() * (0.4f + 0.6f * rng.nextFloat());
                // Rows k*4 and k*4+4 stay 0, so each spike rises by half, peaks, falls by half and
                // returns to the base.
                valley[k * 4 + 1] = length * 0.5f;
                valley[k * 4 + 2] = length;
                valley[k * 4 + 3] = length * 0.5f;
            }
            // Random notches at the tail end too, unless the surface is closed.
            float[] notch = new float[columns + 1];
            if (!closed) {
                // These draws follow the valley draws from the same RNG, so reordering the two
                // loops changes both outlines.
                for (int c = 1; c < columns; c += 2) notch[c] = spikes.maxLength() * (0.4f + 0.6f * rng.nextFloat());
            }
            return new Outline(rows, columns, null, notch, valley);
        }

        return new Outline(style.alongSegments(), layer.columns(), null, null, null);
    }

    /**
     * The crescent's inner edge at {@code u}: the width eases from {@link #style}'s {@code tailWidth}
     * at the tail to full at the head, never below {@link #NARROWEST}.
     */
    private float crescentInner(float innerFloor, float u) {
        // With tailWidth 0.3 at u = 0, the width is 0.3. With an inner floor of 0.2, that gives an
        // inner edge of 1 - 0.8 * 0.3 = 0.76.
        float width = lerp(FxCurve.SMOOTH.at(u), style.tailWidth(), 1f);
        return 1f - (1f - innerFloor) * Math.max(width, NARROWEST);
    }

    /** The grid as last built. */
    SurfaceGrid grid() {
        return grid;
    }

    private static float lerp(float t, float a, float b) {
        return a + (b - a) * t;
    }

    /**
     * The outline a layer is drawn with: the rows and columns of its grid, and up to three tables
     * that shape it — a {@link #rowNotch} pulling in both ends, a {@link #columnNotch} pulling in the
     * tail end, and a {@link #valley} raising the band's start per row.
     */
    private record Outline(
            int rows, int columns,
            float @Nullable [] rowNotch, float @Nullable [] columnNotch,
            float @Nullable [] valley) {
    }
}
