package dev.solbevan.mo_mana.client;

import dev.solbevan.mo_mana.rune.RunePoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picks a rune's drawing direction from its shape alone: the path and its reverse are scored by
 * net rightwards flow, counterclockwise area and a low-left start, and the higher-scoring order is kept.
 */
public final class GlyphDirection {

    /**
     * Flow is the dominant signal; the area and start-corner terms weigh in with smaller votes.
     */
    private static final double FLOW_WEIGHT = 2.0;
    /**
     * Only the relative size of the three weights matters, since forDisplay compares two scores of
     * the same path.
     */
    private static final double TURN_WEIGHT = 0.5;
    private static final double START_WEIGHT = 0.3;

    private GlyphDirection() {
    }

    /** The template in whichever direction scores higher, or as given when reversing is not allowed
     *  or the template has fewer than two points */
    public static List<RunePoint> forDisplay(List<RunePoint> template, boolean allowReversed) {
        // Reversing a single point or an empty list changes nothing, so it is returned untouched.
        if (!allowReversed || template.size() < 2) {
            return template;
        }
        // Reverses a copy, so the caller's list is never changed.
        List<RunePoint> reversed = new ArrayList<>(template);
        Collections.reverse(reversed);
        // Epsilon above zero rather than exact, so near-ties keep the order as drawn.
        return score(reversed) > score(template) + 1e-9 ? reversed : template;
    }

    /** Higher = calls for drawing along this order */
    public static double score(List<RunePoint> path) {
        return FLOW_WEIGHT * flow(path)
                + TURN_WEIGHT * counterclockwiseArea(path)
                + START_WEIGHT * startLowLeft(path);
    }

    /** Net rightwards travel fraction: (right travel - left travel) / total horizontal travel, summed
     *  over the path's steps; 0 when the path has no horizontal travel */
    public static double flow(List<RunePoint> path) {
        double right = 0, left = 0;
        // Each step adds its horizontal travel, capped by its straight-line length, to one side
        // only.
        for (int i = 1; i < path.size(); i++) {
            RunePoint a = path.get(i - 1), b = path.get(i);
            double dx = b.x() - a.x(), arc = a.distanceTo(b);
            if (dx > 0) {
                right += Math.min(arc, dx);
            } else {
                // A purely vertical step has dx of 0 and adds 0 here, so it never shifts the
                // balance.
                left += Math.min(arc, -dx);
            }
        }
        double total = right + left;
        // The result lies in [-1, 1]: all-rightward travel gives 1, equal right and left travel
        // gives 0.
        return total <= 1e-12 ? 0 : (right - left) / total;
    }

    /** Positive = counterclockwise in the mathematical (y-up) frame (shoelace over the closed path) */
    public static double counterclockwiseArea(List<RunePoint> path) {
        double sum = 0;
        int n = path.size();
        for (int i = 0; i < n; i++) {
            // The modulo wraps the last point back to the first, treating the path as closed even
            // when the stroke is open.
            RunePoint p = path.get(i), q = path.get((i + 1) % n);
            // -q.y() flips screen y-down into the y-up frame the name promises
            sum += p.x() * -q.y() - q.x() * -p.y();
        }
        // The value scales with the square of the coordinates, so its weight against the unitless
        // flow term depends on the point scale.
        return 0.5 * sum;
    }

    /** Bottom-left start in y-up terms (low x, and low y = large screen y) */
    public static double startLowLeft(List<RunePoint> path) {
        // The start is measured against the centroid, so the score stays the same if the whole
        // rune is moved.
        double cx = 0, cy = 0;
        for (RunePoint p : path) {
            cx += p.x();
            cy += p.y();
        }
        // An empty path divides by zero here and then fails on get(0); forDisplay never calls this
        // with fewer than two points.
        cx /= path.size();
        cy /= path.size();
        RunePoint first = path.get(0);
        // screen y grows downwards, so a start below the centroid adds to the score
        return -(first.x() - cx) + (first.y() - cy);
    }
}
