package dev.solbevan.mo_mana.rune;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.class_2960;

/** The command runes drawn on the manipulation pad: for now only Recast, a closing spiral. */
public final class CommandRunePatterns {

    /** Recast: re-prepare the last composed spell. */
    public static final class_2960 RECAST = MoMana.id("command/recast");

    private CommandRunePatterns() {
    }

    static RunePattern recast() {
        return RunePattern.of(RECAST, RuneGlyphs.swirl(32));
    }
}
