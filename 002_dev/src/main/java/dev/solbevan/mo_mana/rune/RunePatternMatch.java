package dev.solbevan.mo_mana.rune;

import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

/**
 * The closest pattern to some ink and how far off it was (mean distance in unit-square terms);
 * {@code matched} when that error is within the tolerance asked for.
 */
public record RunePatternMatch(@Nullable class_2960 id, double error, boolean matched) {

    /** No pattern at all, with the given error. */
    public static RunePatternMatch failure(double error) {
        return new RunePatternMatch(null, error, false);
    }
}
