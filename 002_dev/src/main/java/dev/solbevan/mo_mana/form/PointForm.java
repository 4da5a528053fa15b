package dev.solbevan.mo_mana.form;

import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.runespell.RuneSpellServer;

/**
 * Point — places the rune spell through {@link RuneSpellServer#place}. Registered hidden,
 * so it is left out of the form listing.
 */
public class PointForm extends SpellForm {

    public PointForm() {
        super("point");
    }

    @Override
    public boolean cast(SpellContext ctx) {
        // The success result comes straight from the rune placement, so a failed placement is
        // reported as a failed cast.
        return RuneSpellServer.place(ctx);
    }
}
