/*
 * Tests rune recognition against synthetic hand drawings. drawn turns a glyph template into a
 * RuneDrawing: it scales and offsets the template, samples it densely, adds seeded jitter and can
 * lift the pen at one corner. The drawings go to RuneMatchResult.recognise, which matches against
 * rune definitions, or to RuneRecognizer.match, which matches against raw patterns with a 0.22
 * error limit and a flag that allows backward ink. The tests check that every rune and every pool
 * pattern is found at several sizes, and they cover reversed ink, a lifted pen, ink with no right
 * candidate and a single dot.
 */
package dev.solbevan.mo_mana.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.solbevan.mo_mana.TestGame;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;
import dev.solbevan.mo_mana.rune.RuneDefinitions;
import dev.solbevan.mo_mana.rune.RuneDrawing;
import dev.solbevan.mo_mana.rune.RuneMatchResult;
import dev.solbevan.mo_mana.rune.RunePattern;
import dev.solbevan.mo_mana.rune.RunePatternMatch;
import dev.solbevan.mo_mana.rune.RunePatternRegistry;
import dev.solbevan.mo_mana.rune.RunePoint;
import dev.solbevan.mo_mana.rune.RuneRecognizer;
import dev.solbevan.mo_mana.rune.RuneStroke;
import java.util.List;
import java.util.Random;
import org.junit.jupiter.api.Test;

/** Recognition of ink drawn on the pad, the rule the compose, order and bind pads rest on. */
class RuneRecognitionTest {
    /** The glyph as a hand draws it: scaled to pixels, moved, a point every ~4 px, shaking; the pen lifted at corner {@code lift}. */
    private static RuneDrawing drawn(List<RunePoint> glyph, double size, long seed, int lift) {
        // The seed fixes the jitter, so each drawing is the same on every run; each test case uses
        // its own seed.
        Random hand = new Random(seed);
        RuneDrawing drawing = new RuneDrawing();
        RuneStroke stroke = drawing.beginStroke();
        // The offset of 150, 40 keeps the ink away from the origin, so a match cannot rely on the
        // glyph's position.
        stroke.add(150 + glyph.get(0).x() * size, 40 + glyph.get(0).y() * size);
        for (int i = 1; i < glyph.size(); i++) {
            // At corner lift, the points of segment lift go into a new stroke that starts just
            // past the corner, so the corner itself is not repeated. A lift of -1 never equals i,
            // which keeps the drawing in one stroke.
            stroke = i == lift ? drawing.beginStroke() : stroke;
            // There is about one point every 4 px: a unit-length segment at size 80 gives ceil(80
            // / 4) = 20 points.
            int steps = (int) Math.ceil(glyph.get(i - 1).distanceTo(glyph.get(i)) * size / 4);
            for (int k = 1; k <= steps; k++) {
                RunePoint p = glyph.get(i - 1).lerp(glyph.get(i), (double) k / steps);
                // nextGaussian adds jitter with a standard deviation of 1 px on each axis.
                stroke.add(150 + p.x() * size + hand.nextGaussian(), 40 + p.y() * size + hand.nextGaussian());
            }
        }
        return drawing;
    }

    @Test
    void everyGlyphDrawnSmallOrLargeIsItselfInItsPoolAndNotAnotherStrokeOfItsFamily() throws Exception {
        TestGame.game();
        List<RuneDefinition> runes = List.copyOf(RuneDefinitionRegistry.all());
        // The count pins the registry, so adding or removing a rune makes this test fail until it
        // is updated.
        assertEquals(21, runes.size());
        for (RuneDefinition rune : runes) {
            for (double size : new double[] {40, 110}) {
                // Sizes 40 and 110 check that recognition does not depend on scale.
                RuneMatchResult match = RuneMatchResult.recognise(drawn(rune.activePattern().template(), size, 1, -1), runes);
                assertTrue(match.matched() && rune.equals(match.rune()), rune + " at " + size + ": " + match);
            }
        }
        for (RunePatternRegistry.Pool pool : List.of(RunePatternRegistry.Pool.FORM, RunePatternRegistry.Pool.ORDER,
                RunePatternRegistry.Pool.COMMAND)) {
            List<RunePattern> patterns = RunePatternRegistry.pool(pool);
            assertFalse(patterns.isEmpty(), pool.toString());
            for (RunePattern pattern : patterns) {
                // Each pattern must win within its own pool only; with true as the last argument,
                // backward ink is also accepted.
                RunePatternMatch match = RuneRecognizer.match(drawn(pattern.template(), 80, 2, -1), patterns, 0.22, true);
                assertTrue(match.matched() && pattern.id().equals(match.id()), pattern.id() + ": " + match);
            }
        }
    }

    @Test
    void backwardsInkCountsOnlyWhenAllowedLiftedInkJoinsAndInkOfNoCandidateIsRefused() throws Exception {
        TestGame.game();
        List<RuneDefinition> runes = List.copyOf(RuneDefinitionRegistry.all());
        List<RunePattern> patterns = runes.stream().map(RuneDefinition::activePattern).toList();
        RunePattern ignite = RuneDefinitions.IGNITE.activePattern();
        RuneDrawing backwards = drawn(ignite.template().reversed(), 80, 3, -1);
        assertEquals(ignite.id(), RuneRecognizer.match(backwards, patterns, 0.22, true).id());
        RunePatternMatch strict = RuneRecognizer.match(backwards, patterns, 0.22, false);
        // With backward ink refused, the reversed drawing must not be read as ignite, though it
        // may match another pattern or nothing.
        assertFalse(strict.matched() && ignite.id().equals(strict.id()), strict.toString());

        // The pen is lifted at corner 2, yet the two strokes must still be read as condense.
        RuneDrawing lifted = drawn(RuneDefinitions.CONDENSE.activePattern().template(), 80, 4, 2);
        assertEquals(RuneDefinitions.CONDENSE, RuneMatchResult.recognise(lifted, runes).rune());

        RuneMatchResult ring = RuneMatchResult.recognise(drawn(Play.glyph("form/nova"), 80, 5, -1), runes);
        // The nova ring is not a rune, so the best match must stay above the 0.22 limit and be
        // refused.
        assertTrue(!ring.matched() && ring.error() > 0.22, ring.toString());
        RuneMatchResult unknown = RuneMatchResult.recognise(drawn(ignite.template(), 80, 6, -1),
                runes.stream().filter(rune -> rune.manipulation() != RuneDefinitions.IGNITE.manipulation()).toList());
        assertFalse(unknown.matched(), "a family the player does not know: " + unknown);
        RuneDrawing dot = new RuneDrawing();
        dot.beginStroke().add(10, 10);
        // A drawing with one point gives no rune at all.
        assertNull(RuneMatchResult.recognise(dot, runes).rune());
    }
}
