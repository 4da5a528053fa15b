package dev.solbevan.mo_mana.casting;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.rune.RuneDefinition;

import org.jetbrains.annotations.Nullable;

/**
 * The last composed spell and how far its recast chain has climbed. Each recast costs the
 * remembered mana plus {@code casting.recastInterestRate} compounded once per link, keeps the
 * remembered tier, and the chain stops at {@code casting.maxRecastChain}.
 */
public final class RecastMemory {
    private @Nullable RuneDefinition rune;
    private @Nullable SpellForm form;
    private double mana;
    private ManipulationTier tier = ManipulationTier.I;
    private int chain;

    /** Remembers a freshly composed spell and restarts the chain. */
    public void remember(RuneDefinition rune, SpellForm form, double mana, ManipulationTier tier) {
        this.rune = rune;
        this.form = form;
        this.mana = mana;
        this.tier = tier;
        this.chain = 0;
    }

    public boolean isPresent() {
        return rune != null && form != null;
    }

    public @Nullable RuneDefinition rune() {
        return rune;
    }

    public @Nullable SpellForm form() {
        return form;
    }

    public ManipulationTier tier() {
        return tier;
    }

    public int chain() {
        return chain;
    }

    public boolean canRecast() {
        return isPresent() && chain < Math.max(0, MoManaConfig.get().casting.maxRecastChain);
    }

    /** The cost of the next recast, e.g. 100 mana at 15% costs 115, then 132.25. */
    public double nextCost() {
        double rate = Math.max(0.0, MoManaConfig.get().casting.recastInterestRate);
        return mana * Math.pow(1.0 + rate, chain + 1);
    }

    public void advance() {
        chain++;
    }

    public void clear() {
        rune = null;
        form = null;
        mana = 0.0;
        tier = ManipulationTier.I;
        chain = 0;
    }

    public void copyFrom(RecastMemory other) {
        rune = other.rune;
        form = other.form;
        mana = other.mana;
        tier = other.tier;
        chain = other.chain;
    }
}
