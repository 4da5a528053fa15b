package dev.solbevan.mo_mana.rune;

import java.util.ArrayList;
import java.util.List;

/**
 * Glyph geometry, in the same unit-square coordinates as every rune.
 */
public final class RuneGlyphs {

    private RuneGlyphs() {
    }

    private static List<RunePoint> points() {
        return new ArrayList<>();
    }

    /** How many full revolutions the spiral makes. */
    private static final double SWIRL_TURNS = 1.0;

    /** Where the spiral begins, measured from the east. */
    private static final double SWIRL_START_ANGLE = Math.toRadians(51.0);

    /**
     * A spiral about the centre: starting at the rim and closing in towards the
     * centre as it turns.
     */
    public static List<RunePoint> swirl(int samples) {
        List<RunePoint> path = points();
        // The loop includes both ends, giving samples + 1 points; samples of zero divides by zero
        // and yields NaN coordinates.
        for (int i = 0; i <= samples; i++) {
            double t = (double) i / samples;
            double angle = t * SWIRL_TURNS * Math.PI * 2.0 + SWIRL_START_ANGLE;
            // The radius shrinks linearly from 0.5 at the rim to 0.05 near the centre, so every
            // point stays in the unit square; at t = 0.5 it is 0.275.
            double radius = 0.5 * (1.0 - t) + 0.05 * t;
            path.add(new RunePoint(0.5 + radius * Math.cos(angle), 0.5 + radius * Math.sin(angle)));
        }
        return path;
    }

}
