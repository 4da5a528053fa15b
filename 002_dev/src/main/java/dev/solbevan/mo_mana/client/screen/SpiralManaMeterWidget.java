package dev.solbevan.mo_mana.client.screen;

import dev.solbevan.mo_mana.catastrophe.CatastropheManager;
import dev.solbevan.mo_mana.client.ClientManaState;
import dev.solbevan.mo_mana.client.fx.SpiralMeterFx;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.manipulation.TierThresholds;
import dev.solbevan.mo_mana.rune.RuneDefinition;

import java.util.Arrays;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;

import org.jetbrains.annotations.Nullable;

/**
 * The cast-selection mana meter drawn as a spiral: one coil turn per reachable tier band, with the
 * selection head sweeping outward along the coil. The view zooms smoothly to keep the head framed,
 * and the track fades in away from the eye and out past the widget radius. Shared axis math:
 * {@link ManaMeterAxis}.
 */
public final class SpiralManaMeterWidget {
    private static final double TAU = Math.PI * 2;

    /** Clamp range for the zoom depth. */
    private static final double MIN_ZOOM_DEPTH = 2.0;

    private static final double MAX_ZOOM_DEPTH = 6.0;

    /** Radial distance between neighbouring turns, in coil units. */
    private static final double TURN_STEP = 1.0;

    /** Fraction of the widget radius at which the head is framed, from an empty (near) to a full (far) sweep. */
    private static final double HEAD_FRAME_NEAR = 0.55;

    private static final double HEAD_FRAME_FAR = 0.9;

    /** First-order zoom smoothing time constant, seconds. */
    private static final double ZOOM_TAU = 0.1;

    /** Inner fade bounds, as multiples of the turn spacing on screen. */
    private static final double INNER_FADE_END = 0.22;

    private static final double INNER_FADE_START = 0.75;

    /** Outer fade bounds, as fractions of the widget radius. */
    private static final double OUTER_FADE_START = 0.97;

    private static final double OUTER_FADE_END = 1.12;

    /** Track samples per coil turn. */
    private static final int SAMPLES_PER_TURN = 140;

    /** Half-width of a gate tick mark, in pixels. */
    private static final int GATE_TICK = 6;

    /**
     * Start time for both the gated sweep and the animation clock, so the sweep restarts only when
     * a new widget is made.
     */
    private final long startedAtNanos = System.nanoTime();

    @Nullable
    private ManaMeterWidget.Commitment lastDrawn;

    private double costMultiplier = 1.0;
    private double logZoom;
    private boolean zoomPrimed;
    private long lastFrameNanos;
    private int centerX;
    private int centerY;
    /**
     * The floor of 24 keeps zoom and fade bounds usable on very small screens.
     */
    private int radius = 48 * 2;

    public void setBounds(int centerX, int centerY, int radius) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = Math.max(24, radius);
    }

    public double fraction() {
        return sample().fraction();
    }

    /** The last drawn reading, or a fresh one before the first render. */
    public ManaMeterWidget.Commitment sample() {
        // Lets callers read back exactly what the player last saw, instead of a reading taken a
        // moment later.
        ManaMeterWidget.Commitment drawn = lastDrawn;
        return drawn != null ? drawn : sampleNow();
    }

    private ManaMeterWidget.Commitment sampleNow() {
        // The castable budget is scaled by the rune cost so the meter is in selected mana; the
        // overdraw check charges it back by the same multiplier.
        double castable = ClientManaState.maximumCastable() / costMultiplier;
        Coil coil = Coil.of(castable, ClientManaState.thresholds());
        double fraction = ManaMeterAxis.gatedSweepFraction(startedAtNanos, System.nanoTime(), coil.turns());
        double mana = ManaMeterAxis.manaForFraction(fraction, coil.bands());
        return new ManaMeterWidget.Commitment(fraction, mana,
                mana * costMultiplier > ClientManaState.current(), castable);
    }

    /**
     * Clears the zoom priming too, so the next render snaps to its framing instead of easing from
     * an old zoom.
     */
    public void reset() {
        lastDrawn = null;
        zoomPrimed = false;
        SpiralMeterFx.reset();
    }

    // --- Geometry ---------------------------------------------------------------------------

    /**
     * The coil for one frame: one turn per reachable band, with the eye radius sized from the
     * zoom depth.
     */
    private record Coil(ManaMeterAxis.Band[] bands, int turns, double eye) {
        static Coil of(double castable, TierThresholds thresholds) {
            ManaMeterAxis.Band[] bands = ManaMeterAxis.equalBands(castable, thresholds);
            int turns = ManaMeterAxis.reachable(bands);
            // The eye is sized so rim/eye radius equals the zoom depth; e.g. 3 turns at depth 4
            // gives eye 1.0 and rim 4.0.
            return new Coil(bands, turns, turns * TURN_STEP / (zoomDepth() - 1.0));
        }

        /** Coil radius at {@code t} in [0, 1], starting from the eye. */
        double radiusAt(double t) {
            return eye + class_3532.method_15350(t, 0.0, 1.0) * turns * TURN_STEP;
        }

        /** Turn-zero heading points north; the coil winds clockwise. */
        double angleAt(double t) {
            return t * turns * TAU - Math.PI / 2;
        }

        /** Radius at the outer end of the coil. */
        double rimRadius() {
            return radiusAt(1.0);
        }
    }

    /** Zoom depth: grows with the square root of the max/reference pool ratio, clamped to
     *  [MIN_ZOOM_DEPTH, MAX_ZOOM_DEPTH]. */
    private static double zoomDepth() {
        MoManaConfig cfg = MoManaConfig.get();
        double reference = Math.max(1.0, cfg.mana.poolScalingReferenceMaxMana);
        // The 1.1 floor keeps the depth above 1 even before clamping.
        double atReference = Math.max(1.1, cfg.casting.spiralZoomDepthAtReferencePool);
        double ratio = Math.max(0.0, ClientManaState.max()) / reference;
        // E.g. a pool four times the reference with depth 3 at the reference gives 3 * 2 = 6, the
        // upper clamp.
        return class_3532.method_15350(atReference * Math.sqrt(ratio), MIN_ZOOM_DEPTH, MAX_ZOOM_DEPTH);
    }

    /**
     * Screen pixels per coil unit for the current frame: frames the head between the near and far
     * fractions of the radius, eased exponentially in log space.
     */
    private double zoom(Coil coil, double head) {
        double framed = class_3532.method_15350(head, 0.0, 1.0);
        double near = class_3532.method_16436(framed, HEAD_FRAME_NEAR, HEAD_FRAME_FAR);
        // Pixels per coil unit that put the head at 55% of the radius when the sweep is empty,
        // rising to 90% when it is full.
        double target = radius * near / coil.radiusAt(head);
        long now = System.nanoTime();
        if (!zoomPrimed) {
            // Snap to the first frame instead of easing in.
            logZoom = Math.log(target);
            zoomPrimed = true;
            lastFrameNanos = now;
            return target;
        }
        // Elapsed time is capped at 0.25 s so a stall or paused frame can't jump the zoom, and
        // floored at 0 against clock oddities.
        double dt = Math.min(0.25, Math.max(0.0, (now - lastFrameNanos) / 1.0E9));
        lastFrameNanos = now;
        // Exponential easing with a 0.1 s time constant; a 16 ms frame moves about 15% of the way
        // to the target.
        double blend = 1.0 - Math.exp(-dt / ZOOM_TAU);
        // Easing in log space makes zooming in and out feel equally fast.
        logZoom += (Math.log(target) - logZoom) * blend;
        return Math.exp(logZoom);
    }

    /**
     * Opacity by screen radius: fades in away from the eye and out past the widget radius.
     */
    private double radialFade(double screenRadius, double spacing) {
        double in = smoothstep(INNER_FADE_END * spacing, INNER_FADE_START * spacing, screenRadius);
        double out = 1.0 - smoothstep(radius * OUTER_FADE_START, radius * OUTER_FADE_END, screenRadius);
        return Math.min(in, out);
    }

    private static double smoothstep(double from, double to, double value) {
        // Degenerate or reversed range becomes a hard step, so there is no division by zero.
        if (to - from <= 1.0e-9) {
            return value >= to ? 1.0 : 0.0;
        }
        double t = class_3532.method_15350((value - from) / (to - from), 0.0, 1.0);
        return t * t * (3.0 - 2.0 * t);
    }

    // --- Colour -----------------------------------------------------------------------------

    /**
     * Wash colour by the share of the pool spent: cyan through violet to amber, pulled toward red
     * by the share in debt.
     */
    static int proportionColor(double spentShare, double debtShare) {
        double s = class_3532.method_15350(spentShare, 0.0, 1.0);
        int base;
        if (s < 0.4) {
            base = lerpColor(0x35C8E8, 0x5D63E4, s / 0.4);
        } else if (s < 0.72) {
            base = lerpColor(0x5D63E4, 0xB055D6, (s - 0.4) / 0.32);
        } else {
            base = lerpColor(0xB055D6, 0xE8A23A, (s - 0.72) / 0.28);
        }
        double d = class_3532.method_15350(debtShare, 0.0, 1.0);
        // Any debt starts at least 35% of the way to red, so small overdraws are still visible.
        return d <= 0.0 ? base : lerpColor(base, 0xFF3B30, Math.min(1.0, 0.35 + d * 0.65));
    }

    private static int lerpColor(int from, int to, double t) {
        double f = class_3532.method_15350(t, 0.0, 1.0);
        int r = (int) Math.round(((from >> 16) & 0xFF) + (((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * f);
        int g = (int) Math.round(((from >> 8) & 0xFF) + (((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * f);
        int b = (int) Math.round((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * f);
        return r << 16 | g << 8 | b;
    }

    private static int dim(int rgb, double factor) {
        return lerpColor(0x05050A, rgb, factor);
    }

    private static int alpha(double opacity) {
        return (int) Math.round(class_3532.method_15350(opacity, 0.0, 1.0) * 255.0);
    }

    /**
     * Samples the current selection, remembers it as the committed reading and draws the meter
     * for the given rune's cost multiplier.
     */
    public void render(class_332 g, class_327 textRenderer, @Nullable RuneDefinition rune, int accentColor) {
        costMultiplier = ManaMeterWidget.costOf(rune);
        ManaMeterWidget.Commitment commitment = sampleNow();
        lastDrawn = commitment;
        double selected = commitment.mana();
        double charged = selected * costMultiplier;
        double head = commitment.fraction();
        boolean overdraw = commitment.overdraw();
        TierThresholds thresholds = ClientManaState.thresholds();
        Coil coil = Coil.of(commitment.castable(), thresholds);
        double current = ClientManaState.current();
        // The tiny floor keeps the share divisions finite when the pool is zero.
        double max = Math.max(1.0e-6, ClientManaState.max());
        // Current mana is divided by the cost, like the castable budget, so the threshold lies on
        // the same axis as the head.
        double thresholdFraction = ManaMeterAxis.fractionForMana(current / costMultiplier, coil.bands());
        int wash = proportionColor(charged / max,
                overdraw ? (charged - current) / max : 0.0);
        double zoom = zoom(coil, head);
        double spacing = TURN_STEP * zoom;
        double alarm = alarm(thresholds, rune, selected, charged, current, overdraw);
        SpiralMeterFx.Coil view = view(coil, zoom, spacing);

        // Layer order matters: plate, underlay effects, track, gates, the borrowing mark and
        // overlay effects, then the head on top.
        drawBaseCircle(g, coil, zoom, spacing, wash, head);
        SpiralMeterFx.under(g, view, coil.turns(), head, thresholdFraction, wash, overdraw, alarm);
        drawTrack(g, coil, zoom, spacing, thresholdFraction, wash, head, alarm);
        drawGate(g, textRenderer, coil, zoom, spacing, thresholdFraction);
        drawBorrowingMark(g, coil, zoom, spacing, thresholdFraction);
        SpiralMeterFx.over(g, view, head, thresholdFraction, gates(coil), GATE_COLOURS, wash, overdraw, alarm);
        drawHead(g, coil, zoom, spacing, head, wash, overdraw, alarm);
    }

    /** Tier colours for gates I, II and III. */
    private static final int[] GATE_COLOURS = {0x2E6FB0, 0x7449A8, 0xC47A2C};

    private SpiralMeterFx.Coil view(Coil coil, double zoom, double spacing) {
        return new SpiralMeterFx.Coil() {
            @Override
            public float x(double t) {
                return (float) (centerX + Math.cos(coil.angleAt(t)) * coil.radiusAt(t) * zoom);
            }

            @Override
            public float y(double t) {
                return (float) (centerY + Math.sin(coil.angleAt(t)) * coil.radiusAt(t) * zoom);
            }

            @Override
            public float fade(double t) {
                return (float) radialFade(coil.radiusAt(t) * zoom, spacing);
            }
        };
    }

    /** Coil positions (0..1) where each non-empty band starts. */
    private static double[] gates(Coil coil) {
        // Empty bands are skipped and don't use up a turn, matching the turn count from
        // ManaMeterAxis.reachable.
        double[] cuts = new double[coil.bands().length];
        int turn = 0;
        int count = 0;
        for (ManaMeterAxis.Band band : coil.bands()) {
            if (band.barEnd() - band.barStart() <= 1.0e-9) {
                continue;
            }
            cuts[count] = (double) turn / coil.turns();
            count++;
            turn++;
        }
        return Arrays.copyOf(cuts, count);
    }

    /** Pulsing warning strength while overdrawing, scaled by the catastrophe risk; 0 otherwise. */
    private double alarm(TierThresholds thresholds, @Nullable RuneDefinition rune, double selected,
            double charged, double current, boolean overdraw) {
        if (!overdraw) {
            return 0.0;
        }
        double instability = rune == null ? 1.0 : rune.overdrawInstability(thresholds.tierFor(selected));
        double severity = CatastropheManager.effectiveSeverity(charged - current,
                ClientManaState.max(), instability);
        double risk = class_3532.method_15350(CatastropheManager.chanceForSeverity(severity), 0.0, 1.0);
        // Pulse speed rises from 1.8 to 6.8 beats per second as catastrophe risk goes from 0 to 1.
        double beats = 1.8 + risk * 5.0;
        double pulse = 0.5 + 0.5 * Math.sin(seconds() * beats * TAU);
        return risk * pulse;
    }

    // --- The coil underlay ------------------------------------------------------------------

    private void drawBaseCircle(class_332 g, Coil coil, double zoom, double spacing, int wash, double head) {
        double eyeRadius = coil.radiusAt(0.0) * zoom;
        double plateRadius = eyeRadius * 1.15;
        int size = (int) Math.round(plateRadius * 2.0);
        // Below 16 px the plate would be too small to read.
        if (size < 16) {
            return;
        }
        double fade = radialFade(eyeRadius, spacing)
                * class_3532.method_16436(class_3532.method_15350(head, 0.0, 1.0), 1.0, 0.55);
        if (fade <= 0.01) {
            return;
        }
        // Magic circle plate behind the coil's eye.
        MagicCircleRenderer.badge(g, centerX, centerY, Math.min(size, radius * 3), wash, (float) fade,
                (float) (seconds() * 7.0), 0.2f);
    }

    // --- The spiralling path ----------------------------------------------------------------

    private void drawTrack(class_332 g, Coil coil, double zoom, double spacing, double thresholdFraction,
            int wash, double head, double alarm) {
        // Samples grow with turn count so each turn stays equally smooth.
        int samples = SAMPLES_PER_TURN * coil.turns();
        double prevX = 0.0;
        double prevY = 0.0;
        double prevFade = 0.0;
        boolean havePrev = false;
        for (int i = 0; i <= samples; i++) {
            double t = (double) i / samples;
            double r = coil.radiusAt(t) * zoom;
            double angle = coil.angleAt(t);
            double px = centerX + Math.cos(angle) * r;
            double py = centerY + Math.sin(angle) * r;
            double fade = radialFade(r, spacing);
            if (havePrev) {
                // A segment takes the fainter of its two ends, so it never shows brighter than
                // either endpoint.
                double segment = Math.min(fade, prevFade);
                if (segment > 0.012) {
                    boolean travelled = t <= head;
                    // Past the threshold the selection borrows beyond current mana; those parts
                    // are drawn red.
                    boolean borrowed = t > thresholdFraction;
                    int color = travelled
                            ? (borrowed
                            ? lerpColor(lerpColor(wash, 0xFF3B30, 0.45), 0xFFD8D0, alarm * 0.7)
                            : wash)
                            : dim(borrowed ? 0x8C1020 : tierColor(t, coil.bands()), borrowed ? 0.75 : 0.42);
                    RuneRenderer.drawLine(g, prevX, prevY, px, py,
                            RuneRenderer.withAlpha(color, alpha(segment * (travelled ? 1.0 : 0.85))),
                            travelled ? 2 : 1);
                }
            }
            prevX = px;
            prevY = py;
            prevFade = fade;
            havePrev = true;
        }
    }

    /** The tier colour of the band containing {@code t}. */
    private static int tierColor(double t, ManaMeterAxis.Band[] bands) {
        int[] colors = GATE_COLOURS;
        for (int i = 0; i < bands.length && i < colors.length; i++) {
            if (t <= bands[i].barEnd()) {
                return colors[i];
            }
        }
        return colors[colors.length - 1];
    }

    // --- Tier gates -------------------------------------------------------------------------

    private void drawGate(class_332 g, class_327 textRenderer, Coil coil, double zoom, double spacing,
            double thresholdFraction) {
        // Faint vertical ladder from the eye up to the rim.
        double eye = coil.radiusAt(0.0) * zoom;
        double rim = coil.rimRadius() * zoom;
        // About one ladder segment per 3 pixels, at least 8, so the fade follows the radius
        // smoothly.
        int steps = Math.max(8, (int) Math.round((rim - eye) / 3.0));
        for (int i = 0; i < steps; i++) {
            double from = eye + (rim - eye) * i / steps;
            double to = eye + (rim - eye) * (i + 1) / steps;
            double fade = radialFade((from + to) * 0.5, spacing) * 0.3;
            if (fade <= 0.02) {
                continue;
            }
            RuneRenderer.drawLine(g,
                    centerX, centerY - from,
                    centerX, centerY - to,
                    RuneRenderer.withAlpha(0xC8D4FF, alpha(fade)), 1);
        }
        int[] colors = GATE_COLOURS;
        String[] numerals = {"I", "II", "III"};
        int turn = 0;
        for (int i = 0; i < coil.bands().length; i++) {
            ManaMeterAxis.Band band = coil.bands()[i];
            if (band.barEnd() - band.barStart() <= 1.0e-9) {
                continue; // empty bands get no gate
            }
            // Gates sit at whole turns, so gate k is at k/turns; this must match gates() so the
            // effects line up.
            gateMark(g, textRenderer, coil, zoom, spacing, (double) turn / coil.turns(),
                    numerals[Math.min(i, numerals.length - 1)], band.manaStart(),
                    colors[Math.min(i, colors.length - 1)], thresholdFraction);
            turn++;
        }
        // Mark the coil's end with the last band's upper mana bound.
        gateMark(g, textRenderer, coil, zoom, spacing, 1.0, null,
                coil.bands()[coil.bands().length - 1].manaEnd(), 0x8C1020, thresholdFraction);
    }

    private void gateMark(class_332 g, class_327 textRenderer, Coil coil, double zoom, double spacing, double t,
            @Nullable String numeral, double mana, int rgb, double thresholdFraction) {
        double r = coil.radiusAt(t) * zoom;
        double fade = radialFade(r, spacing);
        if (fade <= 0.03) {
            return; // faded out near the eye or past the rim
        }
        int y = (int) Math.round(centerY - r);
        // The epsilon keeps a gate that sits exactly on the threshold from counting as borrowed.
        boolean borrowed = t > thresholdFraction + 1.0e-9;
        int color = borrowed ? lerpColor(rgb, 0xFF3B30, 0.55) : rgb;
        g.method_25294(centerX - GATE_TICK, y, centerX + GATE_TICK + 1, y + 1,
                RuneRenderer.withAlpha(color, alpha(fade)));
        if (fade <= 0.4) {
            return; // too faint for a label
        }
        String label = (numeral == null ? "" : numeral + " ") + Math.round(mana);
        g.method_27535(textRenderer, class_2561.method_43470(label), centerX + GATE_TICK + 4, y - 4,
                RuneRenderer.withAlpha(color, alpha(fade)));
    }

    private void drawBorrowingMark(class_332 g, Coil coil, double zoom, double spacing, double thresholdFraction) {
        // A threshold at either end of the coil needs no mark.
        if (thresholdFraction <= 0.0 || thresholdFraction >= 1.0) {
            return;
        }
        double r = coil.radiusAt(thresholdFraction) * zoom;
        double fade = radialFade(r, spacing) * 0.85;
        if (fade <= 0.02) {
            return;
        }
        double angle = coil.angleAt(thresholdFraction);
        double inner = r - 5.0;
        double outer = r + 5.0;
        RuneRenderer.drawLine(g, centerX + Math.cos(angle) * inner, centerY + Math.sin(angle) * inner,
                centerX + Math.cos(angle) * outer, centerY + Math.sin(angle) * outer,
                RuneRenderer.withAlpha(0xFFFFFF, alpha(fade)), 1);
    }

    // --- The draw head ----------------------------------------------------------------------

    private void drawHead(class_332 g, Coil coil, double zoom, double spacing, double head, int wash,
            boolean overdraw, double alarm) {
        double r = coil.radiusAt(head) * zoom;
        double angle = coil.angleAt(head);
        int hx = (int) Math.round(centerX + Math.cos(angle) * r);
        int hy = (int) Math.round(centerY + Math.sin(angle) * r);
        int color = overdraw ? lerpColor(0xFF5555, 0xFFF0E0, alarm * 0.8) : wash;
        // Badge size follows the turn spacing, clamped to 14..34 px, and grows by up to 8 px with
        // the alarm.
        int size = (int) Math.round(class_3532.method_15350(spacing * 0.9, 14.0, 34.0) + 8.0 * alarm);

        // Spinning badge at the head.
        MagicCircleRenderer.badge(g, hx, hy, size, color, 0.95f,
                (float) (seconds() * -48.0), (float) (overdraw ? 0.6 + 0.4 * alarm : 0.45));

        g.method_25294(hx - 2, hy - 2, hx + 2, hy + 2, RuneRenderer.withAlpha(color, 255));
    }

    // --- Time --------------------------------------------------------------------------------

    private double seconds() {
        // Monotonic seconds since this widget was created.
        return (System.nanoTime() - startedAtNanos) / 1.0e9;
    }
}
