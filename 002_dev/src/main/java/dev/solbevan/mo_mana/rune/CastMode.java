package dev.solbevan.mo_mana.rune;

import dev.solbevan.mo_mana.config.MoManaConfig;

/**
 * The kind of cast each stroke {@link #of commands}.
 */
public enum CastMode {
    /** Stroke A — quick cast. */
    QUICK,
    /** Stroke B — fixed form. */
    FIXED_FORM,
    /** Stroke C — composed cast. */
    COMPOSED;

    /**
     * The switch covers every stroke, so adding a stroke without a mode fails to compile.
     */
    public static CastMode of(Stroke stroke) {
        return switch (stroke) {
            case A -> QUICK;
            case B -> FIXED_FORM;
            case C -> COMPOSED;
        };
    }

    /**
     * Whether this mode is charged a flat configured cost; composed casts are not.
     */
    public boolean hasFlatCost() {
        // Check this before calling flatCost, which throws for COMPOSED.
        return this != COMPOSED;
    }

    /**
     * Minimum mana of a composed cast, from config, never below zero.
     */
    public static double composedFloor() {
        // Negative config values clamp to zero.
        return Math.max(0.0, MoManaConfig.get().casting.composedMinimumMana);
    }

    /** The configured flat mana cost of this mode's stroke, never below zero. */
    public double flatCost() {
        MoManaConfig.Casting cfg = MoManaConfig.get().casting;
        return switch (this) {
            case QUICK -> Math.max(0, cfg.strokeAMana);
            case FIXED_FORM -> Math.max(0, cfg.strokeBMana);
            // Callers must check hasFlatCost first.
            case COMPOSED -> throw new IllegalStateException("A composed cast has no flat cost");
        };
    }
}
