package dev.solbevan.mo_mana.rune;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;

import net.minecraft.class_2561;
import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

/** Immutable definition of a rune. The rune patterns and mana manipulations live in their own registries. */
public final class RuneDefinition {

    private final class_2960 id;
    private final ManaManipulation manipulation;
    private final Stroke stroke;
    private final RunePattern pattern;

    public RuneDefinition(String path, ManaManipulation manipulation, Stroke stroke, RunePattern pattern) {
        this.id = MoMana.id(path);
        this.manipulation = manipulation;
        this.stroke = stroke;
        this.pattern = pattern;
    }

    public class_2960 id() { return id; }

    public ManaManipulation manipulation() { return manipulation; }

    public Stroke stroke() { return stroke; }

    /** How this rune channels, decided by its stroke. */
    public CastMode castMode() { return CastMode.of(stroke); }

    public boolean isTerminal() { return stroke.isTerminal(); }

    /** The rune that must be known before this one can be learned. */
    public @Nullable RuneDefinition requires() {
        Stroke before = stroke.previous();
        // Null for the first stroke, and also null when the lineage has no registered rune at the
        // earlier stroke.
        return before == null ? null : RuneDefinitionRegistry.stroke(manipulation, before);
    }

    /** The rune this one unlocks. */
    public @Nullable RuneDefinition successor() {
        Stroke after = stroke.next();
        // Null for the last stroke, or when the next stroke of the lineage is not registered.
        return after == null ? null : RuneDefinitionRegistry.stroke(manipulation, after);
    }

    /** The pattern this rune is defined by. */
    public RunePattern pattern() { return pattern; }

    /** The pattern currently registered under this rune's pattern id, or the built-in one. */
    public RunePattern activePattern() {
        RunePattern active = RunePatternRegistry.get(pattern.id());
        // Falls back to the built-in pattern when nothing is registered under its id.
        return active != null ? active : pattern;
    }

    public class_2561 displayName() { return class_2561.method_43471("rune.mo_mana." + id.method_12832()); }

    public class_2561 description() { return class_2561.method_43471("rune.mo_mana." + id.method_12832() + ".desc"); }

    /**
     * Effect multiplier for this rune. Reads its config entry first, then the
     * legacy tier-keyed entry. Default is the tier's magnitude growth.
     */
    public double outputMultiplier(ManipulationTier tier) {
        // The rune's own path key takes precedence over the legacy tier key; only a missing entry
        // falls through to the next source.
        Double value = MoManaConfig.get().tiers.outputOverrides.get(id.method_12832());
        if (value == null)
            value = MoManaConfig.get().tiers.outputOverrides.get(RuneDefinitions.legacyTierPath(this, tier));
        // With neither key configured, the tier's magnitude growth is used.
        return value != null ? value : tier.magnitudeGrowth();
    }

    /** Overdraw instability for this rune, keyed like {@link #outputMultiplier}. */
    public double overdrawInstability(ManipulationTier tier) {
        Double value = MoManaConfig.get().tiers.instabilityOverrides.get(id.method_12832());
        if (value == null)
            value = MoManaConfig.get().tiers.instabilityOverrides.get(RuneDefinitions.legacyTierPath(this, tier));
        // The lookup order matches outputMultiplier: rune path, then legacy tier key, then the
        // tier default.
        return value != null ? value : tier.defaultOverdrawInstability();
    }

    /** The manipulation's colour, tinted for {@code tier}. */
    public int color(ManipulationTier tier) { return tier.tint(manipulation.color()); }

    /** The manipulation's base colour. */
    public int color() { return manipulation.color(); }

    @Override
    public String toString() {
        return "RuneDefinition[" + id + " " + manipulation.id().method_12832() + "]";
    }
}
