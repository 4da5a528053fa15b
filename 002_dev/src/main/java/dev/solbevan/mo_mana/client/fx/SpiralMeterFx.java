package dev.solbevan.mo_mana.client.fx;

import dev.solbevan.atlasvfx.FxColor;
import dev.solbevan.atlasvfx.FxPainter;

import java.util.Random;

import net.minecraft.class_156;
import net.minecraft.class_332;
import net.minecraft.class_3532;

/**
 * The particle polish for a spiral meter: a glowing coil track, a comet trail behind the needle,
 * flares as the needle crosses the stops, a pulsing glow at the borrowing threshold, lightning jags
 * while overdrawing, and a beacon at the outer limit as the coil nears its end. All placement goes
 * through {@link Coil}, so the code works over any coil geometry.
 */
public final class SpiralMeterFx {
    /// White, the colour the blends are mixed towards.
    private static final int WHITE = 0xFFFFFF;
    /// The colour of the borrowed region past the threshold.
    private static final int BORROWED = 0xFF3B30;
    /// How long a just-crossed stop flares.
    private static final long GATE_FLARE_MS = 450;
    /// Sampled segments per rendered turn.
    private static final int GLOW_SAMPLES_PER_TURN = 48;
    /// Index of the highest stop the needle had passed on the previous frame, -1 below every stop,
    /// -2 when no previous frame is known.
    private static int lastGate = -2;
    /// Which stop is flaring and since when - the trigger is the transition, the flare can outlive it.
    private static int flaringGate = -1;
    private static long flaredAtMs;

    private SpiralMeterFx() {
    }

    /** Forgets the needle's last stop and any running flare. */
    public static void reset() {
        // Setting lastGate to -2 also suppresses a flare on the first frame after reset, since
        // noticeGate only flares once a previous frame is known.
        lastGate = -2;
        flaringGate = -1;
    }

    /**
     * Paints under the fill strokes: the coil's glow track up to the head, with the borrowed part
     * tinted and strobing. {@code alarm} scales the strobe's speed and strength.
     */
    public static void under(
        class_332 context,
        Coil coil,
        int turns,
        double head,
        double borrowing,
        int wash,
        boolean overdraw,
        double alarm
    ) {
        final float t = seconds();
        final FxPainter painter = FxPainter.screen(context);
        // The track up to the head, drawn as short sampled segments dimmed by the coil's fade.
        final int samples = Math.max(8, GLOW_SAMPLES_PER_TURN * turns);
        // Only samples up to the head are drawn; the last one is clipped to head below.
        final int end = (int) Math.ceil(head * samples);
        // A sine pulse that speeds up as the alarm rises.
        final float strobe = (float) (0.6 + 0.4 * Math.sin(t * (6 + 14 * alarm)));
        for (int i = 1; i <= end && i <= samples; i++) {
            final double startAlong = (double) (i - 1) / samples;
            final double endAlong = Math.min(head, (double) i / samples);
            final float fade = Math.min(coil.fade(startAlong), coil.fade(endAlong));
            if (fade <= 0.02F) {
                continue;
            }
            // A segment is tinted as borrowed only when it starts past the threshold, so the
            // segment straddling it keeps the plain wash.
            final boolean borrowed = startAlong > borrowing;
            final int rgb = borrowed ? FxColor.mix(wash, BORROWED, 0.6F) : wash;
            final float strength = borrowed ? 0.30F + 0.35F * (float) alarm * strobe : 0.22F;
            painter.beam(
                coil.x(startAlong), coil.y(startAlong), coil.x(endAlong), coil.y(endAlong),
                borrowed ? 9F : 7F, rgb, strength * fade
            );
        }
        painter.finish();
    }

    /**
     * Paints over the fill: the wake along the filled coil, the comet trail behind the head, the
     * flare on the stop just crossed, the glow at the borrowing threshold, the jumping sparks, and
     * the beacon at the outer limit.
     */
    public static void over(
        class_332 context,
        Coil coil,
        double head,
        double borrowing,
        double[] gates,
        int[] gateColours,
        int wash,
        boolean overdraw,
        double alarm
    ) {
        final long now = class_156.method_658();
        final float t = seconds();
        noticeGate(head, gates, now);
        final FxPainter painter = FxPainter.screen(context);
        final int pale = FxColor.mix(wash, WHITE, 0.55F);
        // The wake: glows cycling along the filled part of the coil.
        if (head > 0.02) {
            for (int k = 0; k < 3; k++) {
                final double along =
                    ((t * 0.35D + (double) k / 3) % 1) * head;
                final float fade = coil.fade(along);
                if (fade > 0.05F) {
                    painter.glow(coil.x(along), coil.y(along), 6, pale, 0.8F * fade);
                }
            }
        }
        // The comet: a tapering tail behind the needle, drawn as eight overlapping beams.
        final double tail = 0.05;
        final int pieces = 8;
        for (int i = 0; i < pieces; i++) {
            // Piece 0 sits at the head and is widest and strongest; clamping at 0 folds the tail
            // onto the start when head is below 0.05.
            final double startAlong = Math.max(0, head - tail * (i + 1) / pieces);
            final double endAlong = Math.max(0, head - tail * i / pieces);
            final float fade = Math.min(coil.fade(startAlong), coil.fade(endAlong));
            final float strength = 1 - (float) i / pieces;
            painter.beam(
                coil.x(startAlong), coil.y(startAlong), coil.x(endAlong), coil.y(endAlong),
                1 + 5 * strength, pale, 0.9F * strength * fade
            );
        }
        // The stop just crossed: a bright flare around the stop itself, then a ring expanding away.
        if (flaringGate >= 0 && flaringGate < gates.length) {
            final float flareProgress = (float) (now - flaredAtMs) / GATE_FLARE_MS;
            if (flareProgress < 1) {
                final double gateAlong = gates[flaringGate];
                // Stops beyond the colour array reuse its last colour.
                final int rgb = gateColours[Math.min(flaringGate, gateColours.length - 1)];
                // A floor of 0.3 keeps the flare visible even on a faded stretch of the coil.
                final float fade = Math.max(0.3F, coil.fade(gateAlong));
                painter.glow(coil.x(gateAlong), coil.y(gateAlong), 14 * (1 - 0.3F * flareProgress), rgb, 0.8F * (1 - flareProgress) * fade);
                painter.ring(
                    coil.x(gateAlong), coil.y(gateAlong),
                    4 + 16 * flareProgress, 2.5F * (1 - flareProgress) + 0.5F,
                    FxColor.mix(rgb, WHITE, 0.4F), 0.9F * (1 - flareProgress) * fade
                );
            } else {
                // The flare is cleared only here, once over lasts at least its full duration after
                // the crossing.
                flaringGate = -1;
            }
        }
        // A pulsing glow at the borrowing threshold, faster and stronger while overdrawing.
        if (borrowing > 0 && borrowing < 1) {
            final float fade = coil.fade(borrowing);
            final float beat = 0.6F + 0.4F * class_3532.method_15374(t * (overdraw ? 9 : 3));
            painter.glow(
                coil.x(borrowing), coil.y(borrowing),
                overdraw ? 9 : 6, BORROWED, (overdraw ? 0.75F : 0.35F) * beat * fade
            );
        }
        // Overdrawing: lightning jags spitting from points in the borrowed region, re-rolled every
        // 60 ms so the arcs flicker instead of crawling.
        if (overdraw && head > borrowing) {
            // Seeding with the 60 ms time bucket gives the same arcs on every frame within a
            // bucket, then a fresh set.
            final Random jag = new Random(now / 60);
            // Alarm 0 gives one arc and alarm 1 gives four.
            final int arcs = 1 + (int) Math.round(alarm * 3);
            for (int i = 0; i < arcs; i++) {
                final double at = borrowing + (head - borrowing) * jag.nextDouble();
                final float fade = coil.fade(at);
                if (fade <= 0.05F) {
                    continue;
                }
                float x = coil.x(at);
                float y = coil.y(at);
                for (int step = 0; step < 3; step++) {
                    final float nx = x + (jag.nextFloat() - 0.5F) * 12;
                    final float ny = y + (jag.nextFloat() - 0.5F) * 12;
                    painter.beam(x, y, nx, ny, 2, BORROWED, 0.85F * fade);
                    painter.beam(x, y, nx, ny, 0.8F, 0xFFE0D0, 0.9F * fade);
                    x = nx;
                    y = ny;
                }
            }
        }
        // A hot beacon at the outer limit as the head nears the end of the coil.
        if (head > 0.85) {
            // Ramps from 0 at head 0.85 to 1 at head 1.0; past 1 the alpha keeps growing.
            final float near = (float) ((head - 0.85) / 0.15);
            final float fade = coil.fade(1);
            painter.glow(coil.x(1), coil.y(1), 10, 0x8C1020, 0.7F * near * fade);
        }
        painter.finish();
    }

    /** Flares the highest stop the needle has just reached - a jump can pass several. */
    private static void noticeGate(double head, double[] gates, long now) {
        int passed = -1;
        // Stops are expected in ascending order; this keeps the last index the head has reached.
        for (int i = 0; i < gates.length; i++) {
            if (head >= gates[i]) {
                passed = i;
            }
        }
        // Only forward movement flares; moving back just lowers lastGate with no flare.
        if (lastGate >= -1 && passed > lastGate) {
            flaringGate = passed;
            flaredAtMs = now;
        }
        lastGate = passed;
    }

    private static float seconds() {
        return class_156.method_658() % 3_600_000L / 1000.0F;
    }

    /**
     * Maps a 0..1 distance-along-the-coil to a screen point and an alpha, so the effects work over
     * any coil geometry.
     */
    public interface Coil {
        float x(double along);

        float y(double along);

        /// 0..1 fade of the wire at {@code along}.
        float fade(double along);
    }
}
