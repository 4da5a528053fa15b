package dev.solbevan.mo_mana.client.fx;

import dev.solbevan.atlasvfx.FxColor;
import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.atlasvfx.MoteRecipe;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RunePoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.class_156;
import net.minecraft.class_332;
import net.minecraft.class_3532;

import org.jetbrains.annotations.Nullable;

/**
 * Screen-space FX for rune drawing: short-lived moments when a drawn sequence is taken, refused or
 * committed, plus the live ink, the pen tip and the band of light.
 */
public final class OverlayFx {

    private static final FxSprite SPARK = FxSprite.particleRun("spark", 8);
    private static final FxSprite GLITTER = FxSprite.particleRun("glitter", 8);

    private static final int WHITE = 0xFFFFFF;
    private static final int REFUSED = 0xFF4A3A;

    private static final long TAKEN_MS = 650;
    private static final long REFUSED_MS = 550;
    private static final long COMMITTED_MS = 550;

    /** One thing that happened, alive until its clock runs out. */
    private record Moment(
            Kind kind,
            List<List<RunePoint>> strokes,
            float cx, float cy, float reach,
            int rgb,
            @Nullable CastFxStyle style,
            long startMs,
            long seed
    ) {
    }

    private enum Kind {
        TAKEN,
        REFUSED,
        COMMITTED
    }

    private static final List<Moment> MOMENTS = new ArrayList<>();
    private static final Random RANDOM = new Random();

    private OverlayFx() {
    }

    // =====================================================================
    // Recording.
    // =====================================================================

    /**
     * A sequence was taken. Its FX are styled by the rune's manipulation, when there is a rune.
     */
    public static void taken(
            List<List<RunePoint>> strokes,
            float cx, float cy, float reach,
            int rgb,
            @Nullable RuneDefinition rune
    ) {
        CastFxStyle style
                = CastFxStyles.of(
                rune == null ? null : rune.manipulation());
        // The moment keeps the stroke list it was given, and the start time and seed fix every
        // later frame.
        MOMENTS.add(new Moment(
                Kind.TAKEN, strokes, cx, cy, reach, rgb, style,
                class_156.method_658(), RANDOM.nextLong()));
    }

    /** The set would not resolve: shatter in the refusal colour where it stands. */
    public static void refused(List<List<RunePoint>> strokes, float cx, float cy, float reach) {
        MOMENTS.add(new Moment(
                Kind.REFUSED, strokes, cx, cy, reach, REFUSED, null,
                class_156.method_658(), RANDOM.nextLong()));
    }

    /** Committed: a flare in the given colour, or in the refusal colour on an overdraw. */
    public static void committed(float cx, float cy, float reach, int rgb, boolean overdraw) {
        // Commits carry no strokes, so only the flare, ring and burst are drawn.
        MOMENTS.add(new Moment(
                Kind.COMMITTED, List.of(), cx, cy, reach,
                overdraw ? REFUSED : rgb, null,
                class_156.method_658(), RANDOM.nextLong()));
    }

    /** Drops every running moment. */
    public static void clear() {
        // Moments in flight vanish at once, with no fade.
        MOMENTS.clear();
    }

    // =====================================================================
    // Rendering.
    // =====================================================================

    /**
     * Draws every active moment, dropping those whose time has run out. Each frame is a function of
     * elapsed time and the recorded seed.
     */
    public static void render(class_332 context) {
        if (MOMENTS.isEmpty()) {
            return;
        }
        long now = class_156.method_658();
        FxPainter painter = FxPainter.screen(context);
        Iterator<Moment> it = MOMENTS.iterator();
        while (it.hasNext()) {
            Moment m = it.next();
            long life = switch (m.kind()) {
                case TAKEN -> TAKEN_MS;
                case REFUSED -> REFUSED_MS;
                case COMMITTED -> COMMITTED_MS;
            };
            // p is elapsed life from 0 to 1; a 650 ms moment at 325 ms gives 0.5.
            float p = (float) (now - m.startMs()) / life;
            // Removal goes through the iterator so the list is not changed under the loop.
            if (p >= 1f) {
                it.remove();
                continue;
            }
            switch (m.kind()) {
                case TAKEN -> taken(painter, m, p);
                case REFUSED -> refused(painter, m, p);
                case COMMITTED -> committed(painter, m, p);
            }
        }
        // One painter serves every moment, finished once after all are drawn.
        painter.finish();
    }

    /** The strokes fade out while a glow, a ring and a burst spread from the centre. */
    private static void taken(FxPainter painter, Moment m, float p) {
        float k = 1f - p;
        int pale = FxColor.mix(m.rgb(), WHITE, 0.6f);
        for (List<RunePoint> stroke : m.strokes()) {
            line(painter, stroke, 2f + 9f * k, m.rgb(), 0.7f * k); // casing
            line(painter, stroke, 1f + 3f * k, pale, 0.95f * k);   // filament
        }
        // A glow and an expanding ring at the centre of the set.
        float out = 1f - (1f - p) * (1f - p);
        painter.glow(m.cx(), m.cy(), m.reach() * (0.4f + 0.6f * out), m.rgb(), 0.35f * k);
        painter.ring(m.cx(), m.cy(), m.reach() * (0.3f + 0.9f * out), 1f + 4f * k, pale, 0.85f * k);
        burst(painter, m, p, 18, m.reach() * 1.1f);
    }

    /** The line shatters where it stands and falls, throwing sparks. */
    private static void refused(FxPainter painter, Moment m, float p) {
        float k = 1f - p;
        // The seed changes in twelve steps over the life, so the jitter jumps about twelve times
        // instead of every frame.
        Random jitter = new Random(m.seed() + (long) (p * 12f));
        // The drawn strokes break into short segments that drift apart and fall.
        for (List<RunePoint> stroke : m.strokes()) {
            // Only pairs 0-1, 2-3 and so on are drawn, leaving gaps; a final odd point is left
            // out.
            for (int i = 1; i < stroke.size(); i += 2) { // every other segment breaks off
                RunePoint a = stroke.get(i - 1);
                RunePoint b = stroke.get(i);
                float spread = 3f * p;
                float drop = 14f * p * p;
                float ox = (jitter.nextFloat() - 0.5f) * spread;
                float oy = (jitter.nextFloat() - 0.5f) * spread + drop;
                painter.beam((float) a.x() + ox, (float) a.y() + oy, (float) b.x() + ox, (float) b.y() + oy, 5f,
                        REFUSED, 0.75f * k);
            }
        }
        // Sparks thrown off the break.
        Random spots = new Random(m.seed());
        for (List<RunePoint> stroke : m.strokes()) {
            if (stroke.isEmpty()) {
                continue;
            }
            for (int i = 0; i < 4; i++) {
                RunePoint at = stroke.get(spots.nextInt(stroke.size()));
                float throwX = (spots.nextFloat() - 0.5f) * 20f * p;
                painter.sprite(SPARK, p, i, true, (float) at.x() + throwX,
                        (float) at.y() + 30f * p * p - 8f * p,
                        5f * k + 2f, 0f, 0xFF8060, k);
            }
        }
    }

    /** A commit: the field flares once, ringed, with a burst. */
    private static void committed(FxPainter painter, Moment m, float p) {
        float k = 1f - p;
        float out = 1f - (1f - p) * (1f - p);
        int pale = FxColor.mix(m.rgb(), WHITE, 0.5f);
        painter.glow(m.cx(), m.cy(), m.reach() * 0.5f, m.rgb(), 0.4f * k);
        painter.ring(m.cx(), m.cy(), m.reach() * (0.2f + 0.8f * out), 1f + 3.5f * k, pale, 0.9f * k);
        burst(painter, m, p, 14, m.reach() * 0.9f);
    }

    /**
     * A radial scatter of the cast style's debris sprite, or glitter when the moment has no style
     * or the debris has no sprite.
     */
    private static void burst(FxPainter painter, Moment m, float p, int count, float reach) {
        MoteRecipe debris
                = m.style() == null ? null : m.style().debris();
        FxSprite sprite = debris != null && debris.sprite() != null ? debris.sprite() : GLITTER;
        // With no debris recipe, glitter always flips; a recipe's own flag applies even when its
        // sprite is missing and glitter is used.
        boolean flips = debris == null || debris.flips();
        float out = 1f - (1f - p) * (1f - p);
        int tint = FxColor.mix(m.rgb(), WHITE, 0.4f);
        // Seeded per moment so each particle keeps its angle and distance for the whole life.
        Random spread = new Random(m.seed());
        for (int i = 0; i < count; i++) {
            float angle = i * 6.2831855f / count
                    + spread.nextFloat() * 0.3f;
            float r = reach * (0.15f + 0.85f * out) * (0.75f + 0.25f * spread.nextFloat());
            painter.sprite(sprite, p, i, flips,
                    m.cx() + class_3532.method_15362(angle) * r,
                    m.cy() + class_3532.method_15374(angle) * r,
                    7f * (1f - 0.4f * p), angle, tint, 1f - p);
        }
    }

    /**
     * The live ink on the writing surface, breathing gently, with sparks and a glow at the pen tip
     * while the pen is down.
     */
    public static void ink(
            class_332 context,
            List<List<RunePoint>> strokes,
            int rgb,
            boolean penDown
    ) {
        if (strokes.isEmpty()) {
            return;
        }
        // Wraps each hour so the float keeps enough precision for the sine.
        float t = class_156.method_658() % 3_600_000L / 1000f;
        float breath = 0.8f + 0.2f * class_3532.method_15374(t * 3f);

        FxPainter painter = FxPainter.screen(context);
        for (List<RunePoint> stroke : strokes) {
            line(painter, stroke, 8f, rgb, 0.3f * breath);
        }
        if (penDown) {
            // The tip is the last point of the last stroke; an empty last stroke gets no sparks or
            // glow.
            List<RunePoint> last = strokes.get(strokes.size() - 1);
            if (!last.isEmpty()) {
                RunePoint tip = last.get(last.size() - 1);
                int pale = FxColor.mix(rgb, WHITE, 0.5f);
                for (int i = 0; i < 3; i++) {
                    // The three sparks are a third of a cycle apart, each looping outwards from 2
                    // to 10 pixels.
                    float life = (t * 3f + i / 3f) % 1f;
                    float a = i * 2.1f + t * 5f;
                    float r = 2f + 8f * life;
                    painter.sprite(SPARK, life, i, true,
                            (float) tip.x() + class_3532.method_15362(a) * r,
                            (float) tip.y() + class_3532.method_15374(a) * r,
                            4f * (1f - life * 0.5f), a, pale, 0.9f * (1f - life));
                }
                painter.glow((float) tip.x(), (float) tip.y(), 7f, rgb, 0.6f);
            }
        }
        painter.finish();
    }

    /** The pen tip, so you can see where you're writing before the ink extends. */
    public static void pen(class_332 context, double x, double y, boolean down, int rgb) {
        FxPainter painter = FxPainter.screen(context);
        painter.glow((float) x, (float) y, down ? 9f : 6f, rgb, down ? 0.5f : 0.25f);
        painter.finish();
    }

    /**
     * A breathing band of light centred on {@code cx}, slightly wider than {@code width}. Nothing is
     * drawn when the width is not positive.
     *
     * @param strength scales the band's opacity
     */
    public static void band(class_332 context, float cx, float y, float width, int rgb, float strength) {
        if (width <= 0f) {
            return;
        }
        float t = class_156.method_658() % 3_600_000L / 1000f;
        float breath = 0.75f + 0.25f * class_3532.method_15374(t * 2f);

        FxPainter painter = FxPainter.screen(context);
        // The band reaches 4 pixels beyond each end of the width and sits 4 pixels below y.
        painter.beam(cx - width * 0.5f - 4f, y + 4f, cx + width * 0.5f + 4f, y + 4f, 13f, rgb,
                strength * breath);
        painter.finish();
    }

    /** A polyline as widened beams, one per segment. */
    private static void line(
            FxPainter painter, List<RunePoint> stroke, float width, int rgb, float alpha
    ) {
        // A stroke of fewer than two points draws nothing.
        for (int i = 1; i < stroke.size(); i++) {
            RunePoint a = stroke.get(i - 1);
            RunePoint b = stroke.get(i);
            painter.beam((float) a.x(), (float) a.y(), (float) b.x(), (float) b.y(), width, rgb, alpha);
        }
    }
}
