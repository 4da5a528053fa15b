package dev.solbevan.mo_mana.manipulation;

import dev.solbevan.mo_mana.config.MoManaConfig;

/**
 * The mana a caster must commit for each tier. In ABSOLUTE mode tiers II and III begin at fixed
 * amounts; in FRACTION_OF_MAX_MANA mode at shares of the caster's maximum. Efficiency divides
 * every threshold, so an efficient caster reaches a tier with less mana.
 *
 * @param tierOne   the least a spell may commit
 * @param tierTwo   where tier II begins
 * @param tierThree where tier III begins
 */
public record TierThresholds(double tierOne, double tierTwo, double tierThree) {

    public static TierThresholds of(double maxMana, double efficiency) {
        MoManaConfig.Tiers cfg = MoManaConfig.get().tiers;
        double eff = efficiency > 0.0 ? efficiency : 1.0;
        double two;
        double three;
        if (cfg.thresholdMode == MoManaConfig.ThresholdMode.FRACTION_OF_MAX_MANA) {
            two = Math.max(0.0, maxMana) * cfg.tierTwoManaFraction;
            three = Math.max(0.0, maxMana) * cfg.tierThreeManaFraction;
        } else {
            two = cfg.tierTwoManaThreshold;
            three = cfg.tierThreeManaThreshold;
        }
        double one = Math.max(0.0, cfg.tierOneMinimumCommitment) / eff;
        two = Math.max(one, two / eff);
        return new TierThresholds(one, two, Math.max(two, three / eff));
    }

    public ManipulationTier tierFor(double committedMana) {
        if (committedMana >= tierThree) return ManipulationTier.III;
        if (committedMana >= tierTwo) return ManipulationTier.II;
        return ManipulationTier.I;
    }

    /** The commitment raised to the tier I minimum. */
    public double atLeastMinimum(double committedMana) {
        return Math.max(tierOne, committedMana);
    }
}
