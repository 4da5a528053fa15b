package dev.solbevan.mo_mana.rune;

import dev.solbevan.mo_mana.config.MoManaConfig;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/** Ink recognised as one of some candidate runes, or not. */
public record RuneMatchResult(boolean matched, @Nullable RuneDefinition rune, double error) {

    /**
     * Matches the ink against each candidate's active pattern with the configured
     * {@code casting.runeRecognitionTolerance} and {@code allowReversedRunes}.
     */
    public static RuneMatchResult recognise(RuneDrawing drawing, List<RuneDefinition> candidates) {
        MoManaConfig.Casting cfg = MoManaConfig.get().casting;
        List<RunePattern> patterns = new ArrayList<>(candidates.size());
        for (RuneDefinition rune : candidates) patterns.add(rune.activePattern());
        RunePatternMatch match = RuneRecognizer.match(drawing, patterns, cfg.runeRecognitionTolerance,
                cfg.allowReversedRunes);
        RuneDefinition rune = null;
        if (match.id() != null) {
            for (RuneDefinition candidate : candidates) {
                if (candidate.activePattern().id().equals(match.id())) rune = candidate;
            }
        }
        return new RuneMatchResult(match.matched() && rune != null, rune, match.error());
    }
}
