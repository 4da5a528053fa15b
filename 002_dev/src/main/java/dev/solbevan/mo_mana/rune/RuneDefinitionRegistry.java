package dev.solbevan.mo_mana.rune;

import dev.solbevan.mo_mana.manipulation.ManaManipulation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

/**
 * Registry of rune definitions, keyed by rune id and by pattern id.
 */
public final class RuneDefinitionRegistry {

    private static final Map<class_2960, RuneDefinition> BY_ID = new LinkedHashMap<>();
    private static final Map<class_2960, RuneDefinition> BY_PATTERN = new LinkedHashMap<>();

    private RuneDefinitionRegistry() {
    }

    public static RuneDefinition register(RuneDefinition rune) {
        // The id is checked first; a duplicate id throws before the pattern map is touched. A
        // duplicate pattern, however, leaves the rune already in BY_ID.
        if (BY_ID.putIfAbsent(rune.id(), rune) != null) throw new IllegalStateException("Duplicate rune: " + rune.id());
        if (BY_PATTERN.putIfAbsent(rune.pattern().id(), rune) != null)
            throw new IllegalStateException("Duplicate rune pattern: " + rune.pattern().id());
        // Registering a rune also registers its built-in pattern, so activePattern finds it unless
        // something replaces it.
        RunePatternRegistry.register(rune.pattern());
        return rune;
    }

    public static @Nullable RuneDefinition get(class_2960 id) {
        return BY_ID.get(id);
    }

    /** Look a rune up by the pattern it is defined by. Runes and patterns are one-to-one. */
    public static @Nullable RuneDefinition byPattern(class_2960 patternId) {
        return BY_PATTERN.get(patternId);
    }

    public static Collection<RuneDefinition> all() {
        // A read-only view in registration order, since BY_ID is a LinkedHashMap.
        return Collections.unmodifiableCollection(BY_ID.values());
    }

    /** The runes that end a lineage. */
    public static List<RuneDefinition> terminals() {
        List<RuneDefinition> result = new ArrayList<>();
        for (RuneDefinition rune : BY_ID.values()) {
            if (rune.isTerminal()) result.add(rune);
        }
        return result;
    }

    /** The lineage of {@code manipulation}, ordered by stroke. */
    public static List<RuneDefinition> family(ManaManipulation manipulation) {
        List<RuneDefinition> result = new ArrayList<>();
        for (RuneDefinition rune : BY_ID.values()) {
            if (rune.manipulation() == manipulation) result.add(rune);
        }
        // Sorted by stroke ordinal, so the result runs A, B, C whatever order the runes were
        // registered in.
        result.sort(Comparator.comparingInt(rune -> rune.stroke().ordinal()));
        return result;
    }

    /** The rune at {@code stroke} in {@code manipulation}'s lineage, or {@code null}. */
    public static @Nullable RuneDefinition stroke(ManaManipulation manipulation, Stroke stroke) {
        // A linear scan; manipulations are compared by identity.
        for (RuneDefinition rune : BY_ID.values()) {
            if (rune.manipulation() == manipulation && rune.stroke() == stroke) return rune;
        }
        return null;
    }

    /** The stroke A rune of {@code manipulation}'s lineage. */
    public static @Nullable RuneDefinition entry(ManaManipulation manipulation) {
        return stroke(manipulation, Stroke.A);
    }

    /** The stroke C rune of {@code manipulation}'s lineage. */
    public static @Nullable RuneDefinition forManipulation(ManaManipulation manipulation) {
        return stroke(manipulation, Stroke.C);
    }
}
