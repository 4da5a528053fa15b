package dev.solbevan.mo_mana.rune;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The ink on the drawing pad: every stroke since the pad was last cleared. */
public final class RuneDrawing {

    private final List<RuneStroke> strokes = new ArrayList<>();

    public RuneStroke beginStroke() {
        RuneStroke stroke = new RuneStroke();
        strokes.add(stroke);
        return stroke;
    }

    public List<RuneStroke> strokes() {
        return Collections.unmodifiableList(strokes);
    }

    public void clear() {
        strokes.clear();
    }

    /** Summed length of every stroke, in the drawing's own units. */
    public double totalLength() {
        double total = 0.0;
        for (RuneStroke stroke : strokes) total += stroke.length();
        return total;
    }

    /** Every stroke's points joined in drawing order, as one path. */
    public List<RunePoint> path() {
        List<RunePoint> path = new ArrayList<>();
        for (RuneStroke stroke : strokes) path.addAll(stroke.points());
        return path;
    }
}
