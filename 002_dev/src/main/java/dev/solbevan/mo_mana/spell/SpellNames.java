package dev.solbevan.mo_mana.spell;

import dev.solbevan.mo_mana.casting.SpellComposition;
import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitions;

import net.minecraft.class_2561;

/** The player facing name and the description key of a composition. */
public final class SpellNames {
    private SpellNames() {}

    /** The translation key for a composed spell. */
    public static String nameKey(RuneDefinition rune, ManipulationTier tier, SpellForm form) {
        // The path comes from the rune's legacy tier path, so a rename there changes every name
        // and description key.
        return "spell.mo_mana." + RuneDefinitions.legacyTierPath(rune, tier) + "." + form.id().method_12832();
    }

    /** The tooltip translation key for {@code spell.mo_mana.<family_tier>.<form>.desc}. */
    public static String descriptionKey(RuneDefinition rune, ManipulationTier tier, SpellForm form) {
        return nameKey(rune, tier, form) + ".desc";
    }

    /** Composed names are generated. Strokes say what form is hanging on the rune instead. */
    public static class_2561 name(RuneDefinition rune, ManipulationTier tier, SpellForm form) {
        // A non-terminal rune is a stroke: it gets no tier numeral and ignores the description
        // key's tier.
        if (!rune.isTerminal()) {
            return class_2561.method_43469("spell.mo_mana.stroke", rune.displayName(), form.displayName());
        }
        return class_2561.method_43469("spell.mo_mana.composed", rune.displayName(), form.displayName(), tier.numeral());
    }

    /**
     * Uses the composition's manipulation rune, tier and form, so it names the spell as resolved,
     * not as prepared.
     */
    public static class_2561 name(SpellComposition composition) {
        return name(composition.manipulationRune(), composition.tier(), composition.form());
    }

    /** The description for a composition, empty when none is translated. */
    public static class_2561 description(RuneDefinition rune, ManipulationTier tier, SpellForm form) {
        // The empty fallback means an untranslated key yields an empty text rather than the raw
        // key.
        return class_2561.method_48321(descriptionKey(rune, tier, form), "");
    }
}
