package dev.solbevan.mo_mana.runespell;

import dev.solbevan.mo_mana.config.MoManaConfig;

import org.jetbrains.annotations.Nullable;

/**
 * The seven rune kinds. Each is keyed by a family path (ignite, extract,
 * destabilize, liquefy, condense, mobilize, project) and reads its radius and
 * timings from the live config.
 */
public enum RuneKind {
    FLAME("ignite", 2.5),
    FROSTBITE("extract", 2.5),
    STATIC("destabilize", 2.0),
    VORTEX("liquefy", 1.5),
    /**
     * Gravity reads its vertical reach from the config, so this constant is never returned.
     */
    GRAVITY("condense", -1.0), // reach unused — see reach()
    UPDRAFT("mobilize", 1.0),
    PRISON("project", 3.0);

    /** How far below the rune's plane a body still counts as inside it. */
    public static final double BELOW = 0.5;

    private final String family;
    private final double reach;

    RuneKind(String family, double reach) {
        this.family = family;
        this.reach = reach;
    }

    /** The rune spell's family path. */
    public String family() {
        return family;
    }

    /** The kind with the given family path; null if none matches. */
    public static @Nullable RuneKind forFamily(String path) {
        for (var kind : values()) {
            if (kind.family.equals(path)) return kind;
        }
        return null;
    }

    /** From an ordinal, clamped to the valid range. */
    public static RuneKind byOrdinal(int ordinal) {
        var all = values();
        // Out-of-range ordinals clamp to the ends: -3 gives FLAME, 99 gives PRISON.
        return all[Math.max(0, Math.min(all.length - 1, ordinal))];
    }

    /** How far above the rune's plane still counts as "its side" — config-live
     *  for Gravity, the constant original for the rest. */
    public double reach() {
        // Every other kind returns its fixed constructor reach.
        return this == GRAVITY ? MoManaConfig.get().runeStrokes.gravityReach : reach;
    }

    /** The horizontal reach, straight from the live config. */
    public double radius() {
        var cfg = MoManaConfig.get().runeStrokes;
        return switch (this) {
            case FLAME -> cfg.flameRadius;
            case FROSTBITE -> cfg.frostbiteRadius;
            case STATIC -> cfg.staticRadius;
            case VORTEX -> cfg.vortexRadius;
            case GRAVITY -> cfg.gravityRadius;
            case UPDRAFT -> cfg.updraftRadius;
            case PRISON -> cfg.prisonRadius;
        };
    }

    /** Ticks the rune stands, at least one. */
    public int lifetimeTicks() {
        var cfg = MoManaConfig.get().runeStrokes;
        // The floor of 1 keeps a zero or negative config sum from producing a rune that never
        // stands.
        return Math.max(1, switch (this) {
            case FLAME -> cfg.flameFollowTicks + cfg.flameFuseTicks;
            // For example 4 pulses every 20 ticks stand 80 ticks; zero pulses still yield 1 after
            // the floor.
            case FROSTBITE -> cfg.frostbitePulses * cfg.frostbitePulseInterval;
            case STATIC -> cfg.staticLifetimeTicks;
            case VORTEX -> cfg.vortexLifetimeTicks;
            case GRAVITY -> cfg.gravityLifetimeTicks;
            case UPDRAFT -> cfg.updraftLifetimeTicks;
            case PRISON -> cfg.prisonLifetimeTicks;
        });
    }

    /** How long this rune follows its host: Flame for its configured follow
     *  ticks, Frostbite for its whole lifetime, the rest not at all (0). */
    public int followTicks() {
        var cfg = MoManaConfig.get().runeStrokes;
        return switch (this) {
            case FLAME -> cfg.flameFollowTicks;
            // Frostbite follows for its full lifetime, so it never detaches by age while it
            // stands.
            case FROSTBITE -> lifetimeTicks();
            default -> 0;
        };
    }

    /** Whether the rune also acts on its caster — only Updraft does. */
    public boolean affectsCaster() {
        // All other kinds leave their caster untouched.
        return this == UPDRAFT;
    }
}
