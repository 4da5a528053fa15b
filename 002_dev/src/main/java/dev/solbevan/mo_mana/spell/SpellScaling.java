package dev.solbevan.mo_mana.spell;

import dev.solbevan.mo_mana.config.MoManaConfig;

/** The formulas that turn magnitudes into blocks, hearts, ticks and speeds (config section scaling). */
public final class SpellScaling {
    private SpellScaling() {
    }

    private static MoManaConfig.Scaling cfg() {
        return MoManaConfig.get().scaling;
    }

    /** Effect radius in blocks: area × baseRadiusPerPower × factor, at most maxRadius. */
    public static double radius(double area, double factor) {
        return Math.max(0.0, Math.min(cfg().maxRadius, area * cfg().baseRadiusPerPower * factor));
    }

    /** Damage of a hit: power × baseDamagePerPower × multiplier. */
    public static double damage(double power, double multiplier) {
        return Math.max(0.0, power * cfg().baseDamagePerPower * multiplier);
    }

    /** Effect length in ticks: duration × baseEffectDurationTicks × factor, truncated. */
    public static int effectDurationTicks(double duration, double factor) {
        return (int) Math.max(0.0, duration * cfg().baseEffectDurationTicks * factor);
    }

    /**
     * The zero-based strength of an affliction: the tier's rank times the intensity, less one,
     * e.g. 0 for tier I at full intensity, 2 for tier III, 3 for tier III on a second stroke (1.6).
     */
    public static int afflictionAmplifier(SpellMagnitude magnitude, double intensity) {
        int rank = magnitude.tier().ordinal() + 1;
        return Math.max(0, Math.min(4, (int) Math.floor(rank * Math.max(0.0, intensity)) - 1));
    }

    /** Knockback speed: force × baseKnockback × factor. */
    public static double knockback(double force, double factor) {
        return Math.max(0.0, force * cfg().baseKnockback * factor);
    }

    /** Projectile speed in blocks per tick: force × baseProjectileSpeed, at most maxProjectileSpeed. */
    public static double projectileSpeed(double force) {
        return Math.max(0.05, Math.min(cfg().maxProjectileSpeed, force * cfg().baseProjectileSpeed));
    }

    /** Damage of a body slammed into a wall at {@code speed}: none below slamMinimumSpeed, capped at maxSlamDamage. */
    public static double slamDamage(double speed) {
        if (speed < cfg().slamMinimumSpeed) return 0.0;
        return Math.min(cfg().maxSlamDamage, speed * cfg().slamDamagePerSpeed);
    }

    /** A conjured unit's melee damage: three quarters of a spell hit of the same power. */
    public static double summonSwing(double power, double multiplier) {
        return damage(power, multiplier) * 0.75;
    }
}
