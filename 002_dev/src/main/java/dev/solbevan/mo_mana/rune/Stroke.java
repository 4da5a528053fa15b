package dev.solbevan.mo_mana.rune;

/**
 * One stage of a rune family. The suffix names the stage in registry paths ({@code ignite_a});
 * the last stage uses the bare family path ({@code ignite}).
 */
public enum Stroke {
    /** The first stage. */
    A("a"),
    /** The middle stage. */
    B("b"),
    /**
     * The last stage. Its path is the bare family path.
     */
    C("");

    private final String suffix;

    Stroke(String suffix) {
        this.suffix = suffix;
    }

    /** The suffix used in paths — {@code ""} for the bare family path. */
    public String suffix() {
        return suffix;
    }

    /** The registry path for this stage of {@code familyPath}. */
    public String pathFor(String familyPath) {
        // For example, B gives "ignite_b", while C gives "ignite" because its suffix is empty.
        return suffix.isEmpty() ? familyPath : familyPath + "_" + suffix;
    }

    public boolean isFirst() {
        return this == A;
    }

    public boolean isTerminal() {
        return this == C;
    }

    /** The stage below this one, or {@code null} for the first. */
    public Stroke previous() {
        // This relies on declaration order A, B, C; reordering the constants changes previous,
        // next and COUNT.
        return ordinal() == 0 ? null : values()[ordinal() - 1];
    }

    /** The stage above this one, or {@code null} for the last. */
    public Stroke next() {
        return isTerminal() ? null : values()[ordinal() + 1];
    }

    /** How many stages a rune has. */
    public static final int COUNT = values().length;
}
