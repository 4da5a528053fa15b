package dev.solbevan.mo_mana.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.client.ClientRuneKnowledge;
import dev.solbevan.mo_mana.client.GlyphDirection;
import dev.solbevan.mo_mana.client.fx.HudCircleFx;
import dev.solbevan.mo_mana.client.fx.OverlayFx;
import dev.solbevan.mo_mana.client.fx.RuneGlyphFx;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManaManipulationRegistry;
import dev.solbevan.mo_mana.rune.CommandRunePatterns;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;
import dev.solbevan.mo_mana.rune.RuneDrawing;
import dev.solbevan.mo_mana.rune.RuneMatchResult;
import dev.solbevan.mo_mana.rune.RunePattern;
import dev.solbevan.mo_mana.rune.RunePatternMatch;
import dev.solbevan.mo_mana.rune.RunePatternRegistry;
import dev.solbevan.mo_mana.rune.RunePoint;
import dev.solbevan.mo_mana.rune.RuneRecognizer;
import dev.solbevan.mo_mana.rune.RuneStroke;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.jetbrains.annotations.Nullable;

/**
 * Stateful rune drawing surface.
 */
public class RuneDrawingWidget {

    /**
     * Colours are ARGB with full alpha in the top byte.
     */
    private static final int STROKE_COLOR = 0xFF2A1E12;
    private static final int HEAD_COLOR = 0xFF5A1414;
    private static final float CIRCLE_SCALE = 1.34f;

    private static final class_2960 PARCHMENT = MoMana.id("textures/gui/square/parchment.png");
    private static final int PARCHMENT_TEXTURE_SIZE = 256;
    private static final float PARCHMENT_SCALE = 1.34f;

    /**
     * Ink shorter than this total length is treated as a stray click. It is neither guessed nor
     * considered usable.
     */
    private static final double MIN_STROKE_LENGTH = 24.0;

    private final RuneDrawing drawing = new RuneDrawing();
    private RuneStroke currentStroke;
    private boolean penDown;

    // Container origin + size, set by the host each layout pass.
    private int x;
    private int y;
    private int size;

    /** Random magic-circle texture seed for the current cast (client-side). */
    private long circleSeed;

    /**
     * Initialising to now means a circle never raised still plays its intro from construction.
     */
    private long circleRaisedAtMs = System.currentTimeMillis();

    public void setBounds(int x, int y, int size) {
        this.x = x;
        this.y = y;
        this.size = size;
    }

    /** Copy of the current ink, read-only. */
    public java.util.List<List<RunePoint>> strokePoints() {
        java.util.List<List<RunePoint>> out = new java.util.ArrayList<>();
        // Each stroke's points are copied, so callers cannot mutate the live drawing.
        for (RuneStroke s : drawing.strokes()) out.add(java.util.List.copyOf(s.points()));
        return out;
    }

    public float circleX() {
        return x + size / 2f;
    }

    public float circleY() {
        return y + size / 2f;
    }

    public float circleRadius() {
        // The radius uses the enlarged circle size, not the widget size, so the circle extends
        // past the square.
        return size * CIRCLE_SCALE / 2f;
    }

    public void reset() {
        // Clearing the stroke reference too keeps penMove from adding points to a stroke that was
        // cleared.
        drawing.clear();
        currentStroke = null;
        penDown = false;
    }

    /** Raises this cast's random magic circle and restarts its intro. */
    public void raiseCircle(long seed) {
        circleSeed = seed;
        circleRaisedAtMs = System.currentTimeMillis();
    }

    private float circleAgeSeconds() {
        return (System.currentTimeMillis() - circleRaisedAtMs) / 1000.0f;
    }

    public void penDown(double mouseX, double mouseY) {
        penDown = true;
        // Every press starts a new stroke. The ink is the union of all strokes.
        currentStroke = drawing.beginStroke();
        currentStroke.add(mouseX, mouseY);
    }

    public void penMove(double mouseX, double mouseY) {
        // Moves are ignored unless the pen is down, so hovering never adds ink.
        if (penDown && currentStroke != null) {
            currentStroke.add(mouseX, mouseY);
        }
    }

    public void penUp() {
        penDown = false;
        currentStroke = null;
    }

    public boolean isPenDown() {
        return penDown;
    }

    public boolean hasUsableStroke() {
        return drawing.totalLength() >= MIN_STROKE_LENGTH;
    }

    public RuneMatchResult recogniseRune() {
        return recogniseAmong(ClientRuneKnowledge.usable());
    }

    /** Result of matching the ink against the given candidate runes. */
    public RuneMatchResult recogniseAmong(List<RuneDefinition> candidates) {
        return RuneMatchResult.recognise(drawing, candidates);
    }

    /** The rune the ink most resembles plus a 0–1 confidence — for live feedback. */
    public @Nullable Guess guess() {
        if (drawing.totalLength() < MIN_STROKE_LENGTH) return null;
        MoManaConfig.Casting cfg = MoManaConfig.get().casting;
        List<dev.solbevan.mo_mana.rune.RuneDefinition> known =
            List.copyOf(ClientRuneKnowledge.usable());
        if (known.isEmpty()) return null;
        List<dev.solbevan.mo_mana.rune.RunePattern> candidates = new java.util.ArrayList<>(known.size());
        for (dev.solbevan.mo_mana.rune.RuneDefinition rune : known) candidates.add(rune.activePattern());
        // The threshold is unlimited so the closest rune always comes back, even a poor match,
        // which is what live feedback needs.
        RunePatternMatch match = RuneRecognizer.match(drawing, candidates,
            Double.MAX_VALUE, cfg.allowReversedRunes);
        if (match.id() == null) return null;
        RuneDefinition rune = RuneDefinitionRegistry.byPattern(match.id());
        if (rune == null) return null;
        // The floor on the tolerance keeps the division below from dividing by zero when the
        // configured tolerance is 0.
        double tol = Math.max(1.0E-6, cfg.runeRecognitionTolerance);
        // An error at or below tol gives 1 or more. Twice tol gives 0. With tol 0.2 and error 0.3,
        // confidence is 0.5. The result is then clamped to 0..1.
        double confidence = 1.0 - (match.error() - tol) / tol;
        return new Guess(rune, (float) Math.max(0.0, Math.min(1.0, confidence)));
    }

    public record Guess(RuneDefinition rune, float confidence) {
    }

    public RunePatternMatch recognisePattern(List<RunePattern> candidates) {
        MoManaConfig.Casting cfg = MoManaConfig.get().casting;
        return RuneRecognizer.match(
                drawing,
                candidates,
                cfg.runeRecognitionTolerance,
                cfg.allowReversedRunes
        );
    }

    /**
     * Matches the ink against the COMMAND pool.
     */
    public RunePatternMatch recogniseCommand() {
        // The Recast command rune is never matchable until it is learned.
        if (!ClientRuneKnowledge.canRecast()) {
            // The maximum error marks this as a total miss, which no tolerance accepts.
            return RunePatternMatch.failure(Double.MAX_VALUE);
        }
        MoManaConfig.Casting cfg = MoManaConfig.get().casting;
        // COMMAND scales the shared drawing tolerance by its strictness
        // multiplier, clamped to 0..1, so it is never looser than form runes.
        double commandTolerance = cfg.runeRecognitionTolerance
            * Math.max(0.0, Math.min(1.0, cfg.commandRecognitionStrictness));
        return RuneRecognizer.match(
            drawing,
            RunePatternRegistry.pool(RunePatternRegistry.Pool.COMMAND),
            commandTolerance,
            cfg.allowReversedRunes
        );
    }

    public void render(class_332 context, class_327 textRenderer, class_2561 title, int accentColor) {
        // The parchment is scaled by 1.34 and centred on the widget, so it also extends past the
        // square.
        int sheet = (int) (size * PARCHMENT_SCALE);
        int sheetX = x + size / 2 - sheet / 2;
        int sheetY = y + size / 2 - sheet / 2;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        context.method_25293(
            PARCHMENT,
            sheetX, sheetY,
            sheet, sheet,
            0.0f, 0.0f,
            PARCHMENT_TEXTURE_SIZE, PARCHMENT_TEXTURE_SIZE,
            PARCHMENT_TEXTURE_SIZE, PARCHMENT_TEXTURE_SIZE
        );
        // The circle renderers enable blending themselves.
        RenderSystem.disableBlend();
        int circleSize = (int) (size * CIRCLE_SCALE);
        float circleAge = circleAgeSeconds();
        // Atmosphere sits beneath the magic circle, the over pass above it.
        HudCircleFx.behind(context, x + size / 2, y + size / 2, circleSize, accentColor, 1.0f,
            circleAge, isPenDown());
        MagicCircleRenderer.render(context, circleSeed, x + size / 2, y + size / 2, circleSize, accentColor, 1.0f, circleAge);
        HudCircleFx.over(context, x + size / 2, y + size / 2, circleSize, accentColor, 1.0f,
            circleAge, isPenDown(), circleSeed);
        // The title sits 42 pixels above the top edge.
        context.method_27534(textRenderer, title, x + size / 2, y - 42, 0xFFFFFFFF);

        // Ink effect beneath the drawn strokes.
        OverlayFx.ink(context, strokePoints(), accentColor, isPenDown());

        for (RuneStroke stroke : drawing.strokes()) {
            List<RunePoint> points = stroke.points();
            RuneRenderer.drawPath(context, points, STROKE_COLOR, 3);
            if (!points.isEmpty()) {
                RunePoint head = points.get(points.size() - 1);
                // The 5x5 square marks the last point of each stroke, so the direction of travel
                // is visible.
                context.method_25294((int) head.x() - 2, (int) head.y() - 2, (int) head.x() + 3, (int) head.y() + 3, HEAD_COLOR);
            }
        }

    }

    /**
     * Reference card of each manipulation family's rune forms, one column per
     * family, cycling through the learned forms with the draw animation.
     *
     * <p>A family with no learned form shows a dark "?". Otherwise the cycle
     * includes one extra slide for the next locked form, showing a "?" and its
     * unlock progress (practice casts for B, wizard deaths for C).</p>
     */
    public static void renderRuneReference(class_332 context, class_327 textRenderer, int centerX, int topY) {
        List<ManaManipulation> families = List.copyOf(ManaManipulationRegistry.all());
        double progress = RuneRenderer.drawProgress();
        long cycle = RuneRenderer.drawCycle();

        int columnWidth = 46;
        int glyphSize = 15;
        // Columns are centred on centerX. For example, 5 families give a start of centerX - 115 +
        // 23.
        int startX = centerX - columnWidth * families.size() / 2 + columnWidth / 2;

        for (int i = 0; i < families.size(); i++) {
            List<RuneDefinition> strokes = RuneDefinitionRegistry.family(families.get(i));
            // A family with no forms gets no column, but its slot is still left empty.
            if (strokes.isEmpty()) continue;
            int cx = startX + i * columnWidth;
            int learned = learnedStrokes(strokes);
            if (learned == 0) {
                // Stroke A missing: the form itself is still an enigma.
                drawLockedMark(context, textRenderer, cx, topY + glyphSize / 2 - 4);
            } else {
                // Cycle through the learned forms, plus one slide for the next
                // locked form if any remain.
                int slides = learned + (learned < strokes.size() ? 1 : 0);
                // The shared draw cycle means all columns change slide together.
                int slide = (int) (cycle % slides);
                int colour = strokes.get(0).color();
                if (slide < learned) {
                    RuneDefinition rune = strokes.get(slide);
                    RuneRenderer.drawTemplateAnimated(
                        context,
                        GlyphDirection.forDisplay(rune.activePattern().template(), MoManaConfig.get().casting.allowReversedRunes),
                        cx, topY + glyphSize / 2, glyphSize, rune.color(), 2, progress
                    );
                    context.method_27534(textRenderer, rune.displayName(), cx, topY + glyphSize + 1, RuneRenderer.withAlpha(rune.color(), 255));
                } else {
                    // Next locked form: show its unlock progress.
                    drawLockedMark(context, textRenderer, cx, topY + glyphSize / 2 - 4);
                    // Index learned is the first unlearned form, because learnedStrokes stops at
                    // the first gap.
                    class_2561 earned = progressToward(strokes.get(learned));
                    if (earned != null) {
                        context.method_27534(textRenderer, earned, cx, topY + glyphSize + 1, RuneRenderer.withAlpha(colour, 200));
                    }
                }
                // Pips are placed below the label line.
                drawSlidePips(context, cx, topY + glyphSize + 11, strokes.size(), learned, slide, colour);
            }
        }
        renderCommandReference(context, textRenderer, centerX, topY + glyphSize + 14, progress);
    }

    /** Live progress toward a family's next locked form, or null for other strokes. */
    private static class_2561 progressToward(RuneDefinition next) {
        return switch (next.stroke()) {
            case B -> class_2561.method_43470("B " + ClientRuneKnowledge.practiceCasts(next) + "/100");
            case C -> class_2561.method_43470("C " + ClientRuneKnowledge.wizardDeaths(next) + "/3");
            default -> null;
        };
    }

    /** Counts learned strokes from A, stopping at the first unlearned one. */
    private static int learnedStrokes(List<RuneDefinition> strokes) {
        int count = 0;
        for (RuneDefinition stroke : strokes) {
            // Counting stops at the first unknown form, so a later form known out of order does
            // not count.
            if (ClientRuneKnowledge.knows(stroke) || ClientRuneKnowledge.canUse(stroke)) {
                count++;
            } else {
                break;
            }
        }
        return count;
    }

    private static void drawLockedMark(class_332 context, class_327 textRenderer, int cx, int y) {
        RuneGlyphFx.locked(context, cx, y + 4);
        context.method_27534(textRenderer, class_2561.method_43470("?").method_27692(class_124.field_1063), cx, y, 0xFF505050);
    }

    /** Progress pips: learned strokes colored, the playing slide bright, locked outlined. */
    private static void drawSlidePips(class_332 context, int cx, int y, int total, int learned, int shown, int colour) {
        int size = 3;
        int gap = 2;
        // The pip row is centred. For example, 4 pips of 3 pixels with 2-pixel gaps is 18 pixels
        // wide.
        int x = cx - (total * size + (total - 1) * gap) / 2;
        for (int i = 0; i < total; i++) {
            int left = x + i * (size + gap);
            if (i >= learned) {
                // Empty socket for a locked form.
                RuneRenderer.drawBorder(context, left, y, size, size, 0x60808080, 1);
                continue;
            }
            if (i == shown) {
                // colour & 0xFFFFFF strips alpha before handing the colour to the effect.
                RuneGlyphFx.pip(context, left + size / 2.0f, y + size / 2.0f, colour & 0xFFFFFF);
            }
            context.method_25294(left, y, left + size, y + size, RuneRenderer.withAlpha(colour, i == shown ? 255 : 110));
        }
    }

    /** Color of the Recast command glyph and label. */
    private static final int COMMAND_COLOR = 0xC9B26A;

    private static void renderCommandReference(class_332 context, class_327 textRenderer, int centerX, int topY, double progress) {
        RunePattern recast = RunePatternRegistry.get(CommandRunePatterns.RECAST);
        // If the Recast pattern is not registered, nothing is drawn, not even the question mark.
        if (recast == null) return;
        int glyphSize = 13;
        // Until Recast is learned, the command is a question mark.
        if (!ClientRuneKnowledge.canRecast()) {
            context.method_27534(textRenderer, class_2561.method_43470("?").method_27692(class_124.field_1063), centerX, topY + glyphSize / 2 - 4, 0xFF505050);
            return;
        }
        // The ring glyph and the command's name, side by side.
        class_2561 label = class_2561.method_43471("rune.mo_mana.recast");
        int labelWidth = textRenderer.method_27525(label);
        int groupWidth = glyphSize + 4 + labelWidth;
        // The glyph and label are centred together as one group, with a 4-pixel gap between them.
        int glyphX = centerX - groupWidth / 2 + glyphSize / 2;
        RuneRenderer.drawTemplateAnimated(context, recast.template(), glyphX, topY + glyphSize / 2, glyphSize, COMMAND_COLOR, 2, progress);
        context.method_27535(
            textRenderer,
            label,
            glyphX + glyphSize / 2 + 4,
            topY + glyphSize / 2 - textRenderer.field_2000 / 2,
            RuneRenderer.withAlpha(COMMAND_COLOR, 255)
        );
    }

    /**
     * Form preview: the same stroke-reveal draw animation as the rune cards,
     * with a label beneath each form.
     */
    public static void renderFormReference(class_332 context, class_327 textRenderer, List<RunePattern> patterns, List<class_2561> labels, List<Integer> colors, int centerX, int bottomY) {
        int previewSize = 20;
        int spacing = 76;
        // This uses the same centring as the rune columns, at 76-pixel spacing. The patterns,
        // labels and colors lists must be the same length, or indexing fails.
        int startX = centerX - spacing * patterns.size() / 2 + spacing / 2;
        double progress = RuneRenderer.drawProgress();

        for (int i = 0; i < patterns.size(); i++) {
            int cx = startX + i * spacing;
            int color = colors.get(i);
            RuneRenderer.drawTemplateAnimated(context, patterns.get(i).template(), cx, bottomY, previewSize, color, 2, progress);
            context.method_27534(textRenderer, labels.get(i), cx, bottomY + previewSize, RuneRenderer.withAlpha(color, 255));
        }
    }
}
