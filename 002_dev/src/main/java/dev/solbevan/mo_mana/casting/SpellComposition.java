package dev.solbevan.mo_mana.casting;

import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.rune.RuneDefinition;

/** What was cast: the rune, the form, the committed mana and the tier it bought. */
public record SpellComposition(RuneDefinition manipulationRune, SpellForm form, double committedMana,
                               ManipulationTier tier) {

    public ManaManipulation manipulation() {
        return manipulationRune.manipulation();
    }
}
