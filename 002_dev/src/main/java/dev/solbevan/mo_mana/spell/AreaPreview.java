package dev.solbevan.mo_mana.spell;

import dev.solbevan.mo_mana.casting.PreparedSpell;
import dev.solbevan.mo_mana.form.BlastForm;
import dev.solbevan.mo_mana.form.NovaForm;
import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.mana.ManaData;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.manipulation.TierThresholds;

import net.minecraft.class_1309;

import org.jetbrains.annotations.Nullable;

/** How to outline the shape a Blast/Nova form would produce. */
public final class AreaPreview {
    private AreaPreview() {
    }

    public enum Shape {BLAST, NOVA}

    public record Area(Shape shape, double radius) {
    }

    /**
     * The form's shape for the committed mana, or {@code null} for every form other than Blast
     * and Nova. A {@link SignatureSpells#areaRadiusMultiplier} override replaces the form's radius.
     */
    public static @Nullable Area of(class_1309 caster, PreparedSpell spell) {
        SpellForm form = spell.form();
        boolean blast = form instanceof BlastForm;
        if (!blast && !(form instanceof NovaForm)) return null;
        ManaManipulation manipulation = spell.rune().manipulation();
        ManipulationTier tier = tier(caster, spell, manipulation);
        double area = SpellMagnitude.of(caster, manipulation, tier).area();
        // The signature override is checked first and wins outright. Only without it does the
        // form's own radius rule apply. The lookup runs twice, once to test and once to read the
        // value.
        double radius = SignatureSpells.areaRadiusMultiplier(spell.rune(), form, tier)
                .isPresent()
                ? SpellScaling.radius(area, SignatureSpells.areaRadiusMultiplier(
                        spell.rune(), form, tier).getAsDouble())
                : blast ? BlastForm.radius(area) : NovaForm.radius(area);
        return new Area(blast ? Shape.BLAST : Shape.NOVA, radius);
    }

    /** The locked tier if any, otherwise the tier of the committed mana the caster can actually pay for. */
    private static ManipulationTier tier(class_1309 caster, PreparedSpell spell,
                                         ManaManipulation manipulation) {
        if (spell.lockedTier() != null) return spell.lockedTier();
        ManaData mana = ManaManager.of(caster);
        double multiplier = manipulation.manaCostMultiplier();
        // The buffer is capped at what the caster can actually afford, so the preview never shows
        // a tier the caster can't pay for. Example: committed 100, castable 60 and multiplier 1.5
        // give a buffer of 40. A multiplier of zero or less skips the cap to avoid dividing by
        // zero.
        double buffer = multiplier > 0.0
                ? Math.min(spell.committedMana(), mana.getMaximumCastableMana() / multiplier)
                : spell.committedMana();
        return TierThresholds.of(mana.getMaxMana(), mana.getManaEfficiency()).tierFor(buffer);
    }
}
