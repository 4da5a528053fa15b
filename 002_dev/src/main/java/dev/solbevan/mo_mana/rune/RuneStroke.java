/*
 * Collects the points of one drawn stroke in drawing order and hands them out read-only; length
 * sums the gaps between consecutive points.
 */
package dev.solbevan.mo_mana.rune;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** One press-to-release line of ink, in the order it was drawn. */
public final class RuneStroke {

    private final List<RunePoint> points = new ArrayList<>();

    public void add(double x, double y) {
        points.add(new RunePoint(x, y));
    }

    public List<RunePoint> points() {
        // A read-only view over the live list, so later calls to add still show through it.
        return Collections.unmodifiableList(points);
    }

    public double length() {
        double total = 0.0;
        // Starts at index 1, so an empty or single-point stroke has length 0.
        for (int i = 1; i < points.size(); i++) total += points.get(i - 1).distanceTo(points.get(i));
        return total;
    }
}
