package dev.solbevan.mo_mana.client.fx;

import dev.solbevan.atlasvfx.FxColor;
import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.mo_mana.rune.RunePoint;

import java.util.List;

import net.minecraft.class_156;
import net.minecraft.class_332;
import net.minecraft.class_3532;

/**
 * The on-screen visuals for tracing a rune: the path being drawn under the cursor and the
 * cursor's coloured wake above it. These methods just paint.
 */
public final class RuneGlyphFx {
    /// Sprite runs for the cursor sparks and the completion glitter.
    private static final FxSprite SPARK = FxSprite.particleRun("spark", 8);
    private static final FxSprite GLITTER = FxSprite.particleRun("glitter", 8);
    /// White, the colour the blends are mixed towards.
    private static final int WHITE = 0xFFFFFF;

    private RuneGlyphFx() {
    }

    /**
     * The template path being traced: a faint stroke over the part still ahead, a brighter one over
     * the part already travelled, plus a brief bright flare when the pattern completes.
     * {@code progress} is the 0..1 mark the cursor has reached along the path.
     */
    public static void under(
        class_332 context,
        List<RunePoint> template,
        int cx,
        int cy,
        int size,
        int rgb,
        double progress,
        double hold
    ) {
        // A single point has no segment to draw, and the scaling below would give zero travelled.
        if (template.size() < 2) {
            return;
        }
        // Progress becomes a position in segment units: with five points and progress 0.5,
        // travelled is 2.0, the end of the second segment.
        final double travelled = class_3532.method_15350(progress, 0, 1) * (template.size() - 1);
        final FxPainter painter = FxPainter.screen(context);
        final float width = Math.max(4F, size * 0.35F);
        // The faint remainder is drawn first so the brighter travelled stroke paints over it where
        // they meet.
        path(painter, template, cx, cy, size, travelled, template.size() - 1, width * 0.8F, rgb, 0.07F);
        path(painter, template, cx, cy, size, 0, travelled, width, rgb, 0.30F);
        if (progress >= 1) {
            // The flare starts at full strength when hold is 0 and falls off quadratically: hold
            // 0.5 gives 0.25, hold 1 gives 0.
            final float flare = (float) Math.pow(1 - class_3532.method_15350(hold, 0, 1), 2);
            // Below this the two extra passes would be invisible, so they are skipped.
            if (flare > 0.01F) {
                path(painter, template, cx, cy, size, 0, template.size() - 1, width * 1.4F, rgb, 0.45F * flare);
                // A thin whitened core laid over the wide flare stroke.
                path(painter, template, cx, cy, size, 0, template.size() - 1, width * 0.45F, FxColor.mix(rgb, WHITE, 0.6F), 0.55F * flare);
            }
        }
        painter.finish();
    }

    /**
     * The cursor's coloured wake: a glow and a few streaking sparks while tracing, and on the moment
     * of completion a ring of star-glints that bloom and fade.
     */
    public static void over(
        class_332 context,
        float headX,
        float headY,
        int size,
        int rgb,
        double progress,
        double hold
    ) {
        // Wrapping the clock at one hour keeps the float seconds small enough to stay precise for
        // the trig below.
        final float t = class_156.method_658() % 3_600_000L / 1000.0F;
        final int pale = FxColor.mix(rgb, WHITE, 0.5F);
        final FxPainter painter = FxPainter.screen(context);
        if (progress < 1) {
            painter.glow(headX, headY, Math.max(4F, size * 0.35F), rgb, 0.7F);
            for (int i = 0; i < 2; i++) {
                // The two sparks run half a cycle apart, each living about 0.29 s before
                // restarting.
                final float life = (t * 3.5F + i * 0.5F) % 1F;
                final float angle = i * 2.7F + t * 4;
                final float r = 1.5F + size * 0.3F * life;
                painter.sprite(
                    SPARK, life, i, true,
                    headX + class_3532.method_15362(angle) * r, headY + class_3532.method_15374(angle) * r,
                    Math.max(3F, size * 0.22F) * (1 - 0.5F * life), angle, pale, 0.85F * (1 - life)
                );
            }
        } else {
            // The burst finishes when hold reaches 0.4, after which nothing is drawn.
            final float burst = (float) class_3532.method_15350(hold * 2.5D, 0, 1);
            if (burst < 1) {
                for (int i = 0; i < 6; i++) {
                    // Six glints spaced evenly round a full turn, rotated 0.4 radians off the
                    // horizontal.
                    final float angle = i * 6.2831855F / 6 + 0.4F;
                    final float r = size * 0.55F * burst;
                    painter.sprite(
                        GLITTER, burst, i, true,
                        headX + class_3532.method_15362(angle) * r, headY + class_3532.method_15374(angle) * r,
                        Math.max(3F, size * 0.25F), 0, pale, 1 - burst
                    );
                }
            }
        }
        painter.finish();
    }

    /**
     * A single glowing dot.
     */
    public static void pip(class_332 context, float x, float y, int rgb) {
        final FxPainter painter = FxPainter.screen(context);
        painter.glow(x, y, 5, rgb, 0.7F);
        painter.finish();
    }

    /**
     * A dim, slowly breathing glow marking a locked spot.
     */
    public static void locked(class_332 context, float x, float y) {
        final float t = class_156.method_658() % 3_600_000L / 1000.0F;
        // Offsetting the phase by x lets neighbouring locked spots breathe out of step.
        final float breath = 0.5F + 0.5F * class_3532.method_15374(t * 1.6F + x * 0.05F);
        final FxPainter painter = FxPainter.screen(context);
        painter.glow(x, y, 9, 0x7A6A9A, 0.12F + 0.12F * breath);
        painter.finish();
    }

    /**
     * One pass of blended beams from {@code from} to {@code to} along the path, scaled into pixels.
     * A no-op for a zero-length span or an invisible stroke, so callers can pass any range.
     */
    private static void path(
        FxPainter painter,
        List<RunePoint> template,
        int cx,
        int cy,
        int size,
        double from,
        double to,
        float width,
        int rgb,
        float alpha
    ) {
        // The small thresholds skip spans and alphas too small to show, which also absorbs
        // reversed ranges.
        if (to - from <= 0.0001 || alpha <= 0.004F) {
            return;
        }
        final int last = template.size() - 1;
        // Each segment i runs from point i to point i + 1; the bound on last keeps i + 1 inside
        // the list even when to reaches the final point.
        for (int i = (int) Math.floor(from); i < Math.ceil(to) && i < last; i++) {
            // start and end are fractions within segment i, so a partial first or last segment is
            // clipped: from 1.3 gives start 0.3 on segment 1.
            final double start = Math.max(from, i) - i;
            final double end = Math.min(to, i + 1) - i;
            final RunePoint a = template.get(i).lerp(template.get(i + 1), start);
            final RunePoint b = template.get(i).lerp(template.get(i + 1), end);
            painter.beam(
                (float) (cx + a.x() * size), (float) (cy + a.y() * size),
                (float) (cx + b.x() * size), (float) (cy + b.y() * size), width, rgb, alpha
            );
        }
    }
}
