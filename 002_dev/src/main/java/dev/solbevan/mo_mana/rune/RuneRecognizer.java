package dev.solbevan.mo_mana.rune;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Recognises ink as the closest of some patterns. Both the ink (its strokes joined in drawing
 * order) and each template are resampled to {@link #SAMPLES} points evenly along their length,
 * scaled uniformly so their larger side is 1 and centred; the error is the mean distance between
 * corresponding points. With reversal allowed, the ink drawn backwards is also tried.
 */
public final class RuneRecognizer {

    static final int SAMPLES = 64;

    private RuneRecognizer() {
    }

    public static RunePatternMatch match(RuneDrawing drawing, List<RunePattern> candidates,
                                         double tolerance, boolean allowReversed) {
        List<RunePoint> ink = normalise(drawing.path());
        if (ink == null || candidates.isEmpty()) return RunePatternMatch.failure(Double.MAX_VALUE);
        List<RunePoint> reversed = new ArrayList<>(ink);
        Collections.reverse(reversed);

        RunePattern best = null;
        double bestError = Double.MAX_VALUE;
        for (RunePattern pattern : candidates) {
            List<RunePoint> template = normalise(pattern.template());
            if (template == null) continue;
            double error = error(ink, template);
            if (allowReversed) error = Math.min(error, error(reversed, template));
            if (error < bestError) {
                bestError = error;
                best = pattern;
            }
        }
        if (best == null) return RunePatternMatch.failure(Double.MAX_VALUE);
        return new RunePatternMatch(best.id(), bestError, bestError <= tolerance);
    }

    private static double error(List<RunePoint> a, List<RunePoint> b) {
        double sum = 0.0;
        for (int i = 0; i < SAMPLES; i++) sum += a.get(i).distanceTo(b.get(i));
        return sum / SAMPLES;
    }

    /** Resampled, scaled and centred; null for a path with no length. */
    static List<RunePoint> normalise(List<RunePoint> path) {
        double length = 0.0;
        for (int i = 1; i < path.size(); i++) length += path.get(i - 1).distanceTo(path.get(i));
        if (length <= 1.0e-9) return null;

        List<RunePoint> samples = new ArrayList<>(SAMPLES);
        double step = length / (SAMPLES - 1);
        double travelled = 0.0;
        samples.add(path.get(0));
        for (int i = 1; i < path.size() && samples.size() < SAMPLES; i++) {
            RunePoint a = path.get(i - 1), b = path.get(i);
            double segment = a.distanceTo(b);
            // Every sample point that falls inside this segment.
            while (segment > 0 && samples.size() < SAMPLES && step * samples.size() <= travelled + segment) {
                samples.add(a.lerp(b, (step * samples.size() - travelled) / segment));
            }
            travelled += segment;
        }
        while (samples.size() < SAMPLES) samples.add(path.get(path.size() - 1));

        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (RunePoint p : samples) {
            minX = Math.min(minX, p.x());
            minY = Math.min(minY, p.y());
            maxX = Math.max(maxX, p.x());
            maxY = Math.max(maxY, p.y());
        }
        double scale = Math.max(maxX - minX, maxY - minY);
        double cx = (minX + maxX) / 2.0, cy = (minY + maxY) / 2.0;
        List<RunePoint> out = new ArrayList<>(SAMPLES);
        for (RunePoint p : samples) out.add(new RunePoint((p.x() - cx) / scale, (p.y() - cy) / scale));
        return out;
    }
}
