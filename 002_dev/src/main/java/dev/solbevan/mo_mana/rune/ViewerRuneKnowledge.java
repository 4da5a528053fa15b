package dev.solbevan.mo_mana.rune;

import java.util.function.Predicate;

/**
 * What the viewing player knows, for code shared by both sides that runs on the client. The
 * client binds its synced knowledge here; until then nothing counts as known.
 */
public final class ViewerRuneKnowledge {

    private static Predicate<RuneDefinition> knows = rune -> false;

    private ViewerRuneKnowledge() {
    }

    public static void bind(Predicate<RuneDefinition> source) {
        knows = source;
    }

    public static boolean knows(RuneDefinition rune) {
        return knows.test(rune);
    }
}
