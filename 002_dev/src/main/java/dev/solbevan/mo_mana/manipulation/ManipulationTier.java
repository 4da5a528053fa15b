package dev.solbevan.mo_mana.manipulation;

import dev.solbevan.mo_mana.config.MoManaConfig;

/** A spell's tier, bought by the mana committed. Growth and instability come from the config. */
public enum ManipulationTier {
    I,
    II,
    III;

    public String numeral() {
        return name();
    }

    /** How much every magnitude axis grows at this tier (tiers.tier*Growth). */
    public double magnitudeGrowth() {
        MoManaConfig.Tiers cfg = MoManaConfig.get().tiers;
        return switch (this) {
            case I -> cfg.tierOneGrowth;
            case II -> cfg.tierTwoGrowth;
            case III -> cfg.tierThreeGrowth;
        };
    }

    /** How much a manipulation's emphasised axis grows at this tier (tiers.tier*EmphasisGrowth). */
    public double emphasisGrowth() {
        MoManaConfig.Tiers cfg = MoManaConfig.get().tiers;
        return switch (this) {
            case I -> cfg.tierOneEmphasisGrowth;
            case II -> cfg.tierTwoEmphasisGrowth;
            case III -> cfg.tierThreeEmphasisGrowth;
        };
    }

    /** Overdraw instability at this tier (tiers.tier*Instability). */
    public double defaultOverdrawInstability() {
        MoManaConfig.Tiers cfg = MoManaConfig.get().tiers;
        return switch (this) {
            case I -> cfg.tierOneInstability;
            case II -> cfg.tierTwoInstability;
            case III -> cfg.tierThreeInstability;
        };
    }

    /** The colour shaded for this tier: tier I a little darker, tier III paler and brighter. */
    public int tint(int rgb) {
        return switch (this) {
            case I -> mix(rgb, 0x000000, 0.2);
            case II -> rgb & 0xFFFFFF;
            case III -> mix(rgb, 0xFFFFFF, 0.35);
        };
    }

    private static int mix(int rgb, int toward, double share) {
        int out = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            int from = rgb >> shift & 0xFF;
            int to = toward >> shift & 0xFF;
            out |= (int) Math.round(from + (to - from) * share) << shift;
        }
        return out;
    }
}
