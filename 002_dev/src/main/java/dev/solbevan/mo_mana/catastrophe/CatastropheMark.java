package dev.solbevan.mo_mana.catastrophe;

import java.util.function.Supplier;

/**
 * Global flag recording whether the cast now resolving has rolled a catastrophe. Casts nest, so the
 * previous value is restored rather than cleared outright.
 */
public final class CatastropheMark {

    /** Set while a catastrophic cast is running. */
    private static boolean marked;

    private CatastropheMark() {
    }

    /** Whether a catastrophic cast is running right now. */
    public static boolean active() {
        return marked;
    }

    /**
     * Run {@code cast} with the catastrophe flag raised if {@code strikes}. The flag is restored in a
     * {@code finally}, so it cannot leak even if the cast throws; the previous value is preserved so a
     * nested cast doesn't clear an outer one's flag.
     */
    public static <T> T during(boolean strikes, Supplier<T> cast) {
        boolean previous = marked;
        // The new flag is ORed with the previous one, so a non-striking cast nested inside a
        // striking one still reads as marked.
        marked = previous || strikes;
        try {
            return cast.get();
        } finally {
            // The previous value is restored on every exit, so an inner cast cannot clear an outer
            // cast's flag.
            marked = previous;
        }
    }

    /** Void-returning variant of {@link #during(boolean, Supplier)}. */
    public static void during(boolean strikes, Runnable cast) {
        during(strikes, () -> {
            cast.run();
            return null;
        });
    }
}
