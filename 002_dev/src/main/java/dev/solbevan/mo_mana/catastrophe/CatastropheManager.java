package dev.solbevan.mo_mana.catastrophe;

import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.mana.ManaData;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.rune.RuneDefinition;

import net.minecraft.class_5819;

/**
 * Rolls and applies mana-backlash catastrophes. Whether one strikes depends on how badly the spell
 * overdrew the pool, scaled by the rune's instability; what happens depends on the rune's table.
 */
public final class CatastropheManager {

    private CatastropheManager() {
    }

    /**
     * Probability of a catastrophe at a given effective severity. Zero at or below the severity floor;
     * rises as a saturating exponential 1 - e^(-(x/scale)^exp), capped at the configured maximum, so a
     * tiny overdraw risks little and a ruinous one risks nearly all.
     */
    public static double chanceForSeverity(double debtSeverity) {
        MoManaConfig.Catastrophe cfg = MoManaConfig.get().catastrophe;
        if (debtSeverity <= cfg.severityFloor) {
            return 0.0;
        }
        // The floor of 1.0e-6 keeps a zero or negative curveScale from dividing by zero. With
        // scale 1 and exponent 2, severity 0.5 gives 1 - e^-0.25 ≈ 0.22 and severity 2 gives 1 -
        // e^-4 ≈ 0.98, before the maxChance cap.
        double normalised = debtSeverity / Math.max(1.0e-6, cfg.curveScale);
        double chance = 1.0 - Math.exp(-Math.pow(normalised, cfg.curveExponent));
        return Math.min(cfg.maxChance, chance);
    }

    /**
     * Effective severity: the fraction of max mana left as debt, scaled by the rune's overdraw
     * instability.
     */
    public static double effectiveSeverity(double manaDebt, double maxMana, double runeInstability) {
        if (manaDebt <= 0.0 || maxMana <= 0.0) {
            return 0.0;
        }
        // For example, a debt of 30 against a max of 100 with instability 1.5 gives 0.45. A
        // negative instability counts as zero, so it can never produce negative severity.
        return (manaDebt / maxMana) * Math.max(0.0, runeInstability);
    }

    /**
     * The fully-decided result of a catastrophe roll: whether one strikes, the chance and dice that
     * decided it, and the measure of the overdraw.
     */
    public record Roll(boolean strikes, double chance, double roll, double debt, double severity,
            double effectiveSeverity) {
        /**
         * A roll of 1.0 with zero chance means this value never strikes.
         */
        static final Roll SAFE = new Roll(false, 0.0, 1.0, 0.0, 0.0, 0.0);
    }

    /**
     * Decide a cast's catastrophe outcome without applying it. Always returns a value; the only side
     * effect is consuming a roll from the world's random.
     */
    public static Roll roll(SpellContext spell) {
        MoManaConfig.Catastrophe cfg = MoManaConfig.get().catastrophe;
        if (!cfg.enabled) {
            return Roll.SAFE;
        }

        ManaData mana = ManaManager.of(spell.caster());
        RuneDefinition rune = spell.rune();

        // manaAfter goes negative only when the cast overdrew, and its magnitude is the debt. A
        // pool left at zero or above returns SAFE.
        double debt = Math.max(0.0, -spell.manaAfter());
        if (debt <= 0.0) {
            return Roll.SAFE; // no overdraw, no risk
        }
        // This floor keeps a zero max from dividing by zero. A tiny max makes severity huge, so
        // the curve runs into the maxChance cap.
        double maxMana = Math.max(1.0e-6, mana.getMaxMana());
        double severity = debt / maxMana;
        double effectiveSeverity = severity * rune.overdrawInstability(spell.composition().tier());

        // Resistance is clamped to [0,1]. Full resistance makes the chance zero, and values above
        // 1 cannot make it negative.
        double chance = chanceForSeverity(effectiveSeverity)
                * (1.0 - clamp01(mana.getCatastropheResistance()));

        // The random is drawn only after both early returns, so a cast that returns SAFE leaves it
        // untouched.
        double roll = spell.world().method_8409().method_43058();
        return new Roll(roll < chance, chance, roll, debt, severity, effectiveSeverity);
    }

    /**
     * Apply a pre-decided roll: if it strikes, let the form adjust the context, pick and run a backlash
     * effect from the rune's table, then apply the form's own catastrophe. Returns what happened.
     */
    public static CatastropheResult apply(SpellContext spell, Roll decided) {
        // This is checked before strikes, so a zero-chance roll always takes the plain safe
        // result.
        if (decided.chance() <= 0.0) {
            return CatastropheResult.safe(0.0);
        }
        if (!decided.strikes()) {
            return new CatastropheResult(false, decided.chance(), decided.roll(), 0.0, null);
        }
        MoManaConfig.Catastrophe cfg = MoManaConfig.get().catastrophe;
        class_5819 random = spell.world().method_8409();
        RuneDefinition rune = spell.rune();
        double effectiveSeverity = decided.effectiveSeverity();

        // Strength grows linearly with severity up to maxStrength. For example, severity 0.45 with
        // a factor of 2 gives 0.9 unless the cap is lower.
        double strength = Math.min(cfg.maxStrength, effectiveSeverity * cfg.severityToStrength);

        ManaManipulation manipulation = rune.manipulation();
        SpellForm form = spell.composition().form();
        CatastropheContext context = new CatastropheContext(spell.world(), spell.caster(), rune, form,
                spell.committedMana(), spell.manaBefore(), spell.manaAfter(), decided.debt(), decided.severity(),
                effectiveSeverity, strength, spell.origin(), spell.direction(), spell.targetPosition());

        // The form adjusts the context first, so the table effect, the form catastrophe and the
        // returned strength all use the adjusted context.
        context = form.adjustCatastrophe(context);
        CatastropheEffect effect =
                manipulation.catastropheTable().pick(random, effectiveSeverity);
        // The table may pick nothing. Then only the form catastrophe runs, and the reported
        // description is null.
        if (effect != null) {
            effect.apply(context);
        }
        form.applyFormCatastrophe(context);

        return new CatastropheResult(true, decided.chance(), decided.roll(), context.strength(),
                effect == null ? null : effect.description());
    }

    /** Roll and apply in one step. */
    public static CatastropheResult resolve(SpellContext spell) {
        return apply(spell, roll(spell));
    }

    private static double clamp01(double value) {
        return Math.min(1.0, Math.max(0.0, value));
    }
}
