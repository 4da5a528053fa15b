package dev.solbevan.mo_mana.client.screen;

import dev.solbevan.mo_mana.client.fx.RuneGlyphFx;
import dev.solbevan.mo_mana.rune.RunePoint;

import java.util.List;

import net.minecraft.class_332;

/** Shared rune drawing helpers. */
public final class RuneRenderer {
    /** Period of the auto-replaying traced-stroke template, in ms (one cycle = one trace). */
    private static final long DRAW_CYCLE_MS = 2200L;

    /** Fraction of the cycle spent drawing the stroke (the rest is a hold at the end). */
    private static final double DRAW_FRACTION = 0.7;

    private RuneRenderer() {
    }

    /**
     * Stamps a thickness-sized square at every pixel step along the longer axis, so the line has
     * no gaps; e.g. from (0,0) to (10,3) gives 10 steps and 11 stamps.
     */
    public static void drawLine(class_332 context, double x1, double y1, double x2, double y2, int color, int thickness) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        int steps = (int) Math.ceil(Math.max(Math.abs(dx), Math.abs(dy)));
        // Squares are offset by half the thickness so they centre on the path; a thickness of 0 or
        // 1 gives half = 0.
        int half = Math.max(1, thickness) / 2;
        // Both endpoints round to the same spot, so one square is drawn; without this the loop
        // would divide by zero steps.
        if (steps == 0) {
            context.method_25294((int) x1 - half, (int) y1 - half, (int) x1 - half + thickness, (int) y1 - half + thickness, color);
            return;
        }
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            int px = (int) Math.round(x1 + dx * t);
            int py = (int) Math.round(y1 + dy * t);
            context.method_25294(px - half, py - half, px - half + thickness, py - half + thickness, color);
        }
    }

    /** Draw a polyline path connecting consecutive points. */
    public static void drawPath(class_332 context, List<RunePoint> points, int color, int thickness) {
        // Fewer than two points draws nothing.
        for (int i = 1; i < points.size(); i++) {
            RunePoint prev = points.get(i - 1);
            RunePoint next = points.get(i);
            drawLine(context, prev.x(), prev.y(), next.x(), next.y(), color, thickness);
        }
    }

    /**
     * 0..1 within the current replay cycle: 0 at the start of a cycle, rising to 1 while
     * the stroke is being traced, then holding at 1 for the rest of the cycle. */
    public static double drawProgress() {
        // Phase runs 0..1 over the 2200 ms cycle; e.g. 770 ms in gives phase 0.35 and progress
        // 0.5, and from 1540 ms on progress stays at 1.
        double phase = (System.currentTimeMillis() % DRAW_CYCLE_MS) / (double) DRAW_CYCLE_MS;
        return Math.min(1.0, phase / DRAW_FRACTION);
    }

    /**
     * Index of the current replay cycle: increments each time a fresh trace begins (the moment
     * {@link #drawProgress()} jumps from 1 back to 0).
     */
    public static long drawCycle() {
        // Uses the same clock and period as drawProgress, so the index rises exactly when progress
        // wraps back to 0.
        return System.currentTimeMillis() / DRAW_CYCLE_MS;
    }

    /** 0..1 through the hold part of the replay cycle; 0 while the stroke is still being traced. */
    public static double holdProgress() {
        double phase = (System.currentTimeMillis() % DRAW_CYCLE_MS) / (double) DRAW_CYCLE_MS;
        // Maps the last 30% of the cycle onto 0..1; e.g. phase 0.85 gives 0.5.
        return phase < DRAW_FRACTION ? 0.0 : (phase - DRAW_FRACTION) / (1.0 - DRAW_FRACTION);
    }

    /**
     * Draw a rune template as a centred overlay: each normalised (x, y) point is scaled by
     * {@code size} and offset by (centerX, centerY).
     */
    public static void drawTemplate(class_332 context, List<RunePoint> template, int centerX, int centerY, int size, int color, int thickness) {
        for (int i = 1; i < template.size(); i++) {
            RunePoint prev = template.get(i - 1);
            RunePoint next = template.get(i);
            drawLine(context, centerX + prev.x() * size, centerY + prev.y() * size,
                    centerX + next.x() * size, centerY + next.y() * size, color, thickness);
        }
    }

    /**
     * Draw a rune template progressively as if the player's stroke is tracing it: the earlier
     * portion is bright while the later portion is a dim faded guide. {@code progress} runs 0..1
     * and reveals that fraction of the template's strokes (no-op with fewer than two points).
     */
    public static void drawTemplateAnimated(class_332 context, List<RunePoint> template, int centerX, int centerY, int size, int color, int thickness, double progress) {
        if (template.size() < 2) {
            return;
        }
        // Shared hold phase for both glyph effect layers.
        double hold = holdProgress();
        // Glyph effects drawn under the rune.
        RuneGlyphFx.under(context, template, centerX, centerY, size, color & 0xFFFFFF, progress, hold);
        // Ghost guide: the whole target rune, faded.
        drawTemplate(context, template, centerX, centerY, size, withAlpha(color, 55), thickness);

        // Progress is measured in segments, not length; e.g. 5 points and progress 0.6 give 2.4,
        // so two segments are solid and the third is 40% drawn.
        double travelled = Math.max(0.0, Math.min(1.0, progress)) * (template.size() - 1);
        int completed = (int) travelled;
        int bright = withAlpha(color, 255);
        // Solid stroke up to the current drawing position.
        for (int i = 1; i <= completed && i < template.size(); i++) {
            RunePoint prev = template.get(i - 1);
            RunePoint next = template.get(i);
            drawLine(context, centerX + prev.x() * size, centerY + prev.y() * size,
                    centerX + next.x() * size, centerY + next.y() * size, bright, thickness);
        }
        // Extend to the exact forming point within the active segment, plus a head marker.
        double headX;
        double headY;
        // Covers progress of 1 or more, where there is no next point to interpolate toward.
        if (completed >= template.size() - 1) {
            RunePoint end = template.get(template.size() - 1);
            headX = centerX + end.x() * size;
            headY = centerY + end.y() * size;
        } else {
            RunePoint from = template.get(completed);
            RunePoint to = template.get(completed + 1);
            RunePoint partial = from.lerp(to, travelled - completed);
            headX = centerX + partial.x() * size;
            headY = centerY + partial.y() * size;
            drawLine(context, centerX + from.x() * size, centerY + from.y() * size, headX, headY, bright, thickness);
        }
        int head = Math.max(1, thickness);
        // The head marker is always opaque white, whatever the rune colour.
        context.method_25294((int) headX - head, (int) headY - head, (int) headX + head + 1, (int) headY + head + 1, 0xFFFFFFFF);
        // Glyph effects drawn over the rune at the stroke head.
        RuneGlyphFx.over(context, (float) headX, (float) headY, size, color & 0xFFFFFF, progress, hold);
    }

    public static int withAlpha(int rgb, int alpha) {
        // Replaces any alpha already in rgb; alpha is masked to 0..255.
        return (alpha & 0xFF) << 24 | (rgb & 0xFFFFFF);
    }

    /**
     * Draws four filled strips inside the box, so the border never reaches outside x..x+width,
     * y..y+height.
     */
    public static void drawBorder(class_332 context, int x, int y, int width, int height, int color, int thickness) {
        context.method_25294(x, y, x + width, y + thickness, color);
        context.method_25294(x, y + height - thickness, x + width, y + height, color);
        context.method_25294(x, y, x + thickness, y + height, color);
        context.method_25294(x + width - thickness, y, x + width, y + height, color);
    }
}
