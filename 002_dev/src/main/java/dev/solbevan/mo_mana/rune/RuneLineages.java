package dev.solbevan.mo_mana.rune;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The hand-authored glyph path of each rune family. Each stage draws a prefix of its family's path,
 * ending at {@link Lineage#endA}, {@link Lineage#endB} or the full path.
 *
 * <p>All points lie in the unit square.
 */
public final class RuneLineages {

    /** One family's path and where each stage ends on it. */
    public record Lineage(List<RunePoint> path, int endA, int endB) {

        /** The points a stage draws: the path cut at that stage's end. */
        public List<RunePoint> prefix(Stroke stroke) {
            return switch (stroke) {
                // endA and endB count points, not segments; subList's end is exclusive, so endA =
                // 3 keeps points 0 to 2.
                case A -> path.subList(0, endA);
                case B -> path.subList(0, endB);
                case C -> path;
            };
        }

        /**
         * The fraction of the full path's length at which a stage ends.
         */
        public double endFraction(Stroke stroke) {
            // For example, in mobilize the path is the diagonal √2 plus sides 1 and 1. Stage A
            // ends after point 1, so its fraction is √2/(√2+2), about 0.414. A path of zero length
            // would divide by zero.
            return length(prefix(stroke)) / length(path);
        }

        private static double length(List<RunePoint> points) {
            double total = 0;
            // Length is the sum of straight segments between consecutive points; a list with fewer
            // than two points gives 0.
            for (int i = 1; i < points.size(); i++) total += points.get(i - 1).distanceTo(points.get(i));
            return total;
        }
    }

    /**
     * Insertion order is kept; keys are bare family paths like "ignite", not stage paths.
     */
    private static final Map<String, Lineage> BY_FAMILY = new LinkedHashMap<>();

    static {
        BY_FAMILY.put("ignite", ignite());
        BY_FAMILY.put("extract", extract());
        BY_FAMILY.put("destabilize", destabilize());
        BY_FAMILY.put("liquefy", liquefy());
        BY_FAMILY.put("condense", condense());
        BY_FAMILY.put("mobilize", mobilize());
        BY_FAMILY.put("project", project());
    }

    private RuneLineages() {
    }

    /** The lineage for a family path; throws if that family has no glyph. */
    public static Lineage of(String familyPath) {
        Lineage lineage = BY_FAMILY.get(familyPath);
        if (lineage == null)
            throw new IllegalArgumentException("No glyph lineage for family " + familyPath);
        return lineage;
    }

    /** Whether a family has a glyph. */
    public static boolean has(String familyPath) {
        return BY_FAMILY.containsKey(familyPath);
    }

    // --- The glyphs ----------------------------------------------------

    private static Lineage ignite() {
        return of(pts(1.00, 1.00, 0.75, 0.00, 0.50, 1.00, 0.25, 0.00, 0.00, 1.00), 3, 4);
    }

    private static Lineage extract() {
        return of(pts(0.00, 0.35, 0.50, 1.00, 1.00, 0.35, 0.50, 0.00, 0.00, 0.35), 2, 3);
    }

    private static Lineage destabilize() {
        return of(pts(0.00, 1.00, 1.00, 1.00, 1.00, 0.50, 0.00, 0.50, 0.00, 0.00, 1.00, 0.00), 3, 5);
    }

    private static Lineage liquefy() {
        return of(pts(1.00, 0.00, 1.00, 1.00, 0.50, 1.00, 0.50, 0.00, 0.00, 0.00, 0.00, 1.00), 3, 4);
    }

    private static Lineage condense() {
        return of(pts(1.00, 1.00, 1.00, 0.00, 0.00, 0.00, 0.00, 1.00, 1.00, 1.00), 3, 4);
    }

    private static Lineage mobilize() {
        return of(pts(0.00, 1.00, 1.00, 0.00, 0.00, 0.00, 0.00, 1.00), 2, 3);
    }

    private static Lineage project() {
        return of(pts(1.00, 0.20, 0.00, 0.00, 0.00, 1.00, 1.00, 0.80, 1.00, 0.20), 2, 3);
    }

    private static Lineage of(List<RunePoint> path, int endA, int endB) {
        // The copied list is immutable, so callers of prefix get read-only subLists.
        return new Lineage(List.copyOf(path), endA, endB);
    }

    /** Builds points from flat x, y pairs. */
    private static List<RunePoint> pts(double... xy) {
        List<RunePoint> points = new ArrayList<>(xy.length / 2);
        // With an odd count, xy[i + 1] would throw; every call here passes whole pairs.
        for (int i = 0; i < xy.length; i += 2) points.add(new RunePoint(xy[i], xy[i + 1]));
        return points;
    }
}
