package dev.solbevan.mo_mana.rune;

import java.util.List;

import net.minecraft.class_2960;

/** A glyph to be drawn, under an id: its template is the path of points in drawing order. */
public record RunePattern(class_2960 id, List<RunePoint> template) {

    public static RunePattern of(class_2960 id, List<RunePoint> template) {
        return new RunePattern(id, List.copyOf(template));
    }
}
