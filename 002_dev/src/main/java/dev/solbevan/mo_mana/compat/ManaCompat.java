package dev.solbevan.mo_mana.compat;

import dev.architectury.platform.Platform;
import dev.solbevan.mo_mana.config.MoManaConfig;

/**
 * Whether the mana pool defers to RPG Mana ({@code compat.deferManaToRpgMana}, when RPG Mana is
 * installed), and whether RPG Mana in turn defers to Iron's Spells 'n Spellbooks.
 */
public final class ManaCompat {

    private static final String RPG_MANA = "rpgmana";
    private static final String IRONS_SPELLBOOKS = "irons_spellbooks";

    private ManaCompat() {
    }

    /** True while spell mana is RPG Mana's: its attributes size the pool and its HUD shows it. */
    public static boolean deferred() {
        return MoManaConfig.get().compat.deferManaToRpgMana && Platform.isModLoaded(RPG_MANA);
    }

    /**
     * True when RPG Mana itself defers to Iron's Spells, which takes a spell's whole cost up front:
     * then no cast can reach debt.
     */
    public static boolean overdrawImpossible() {
        return deferred() && Platform.isModLoaded(IRONS_SPELLBOOKS);
    }
}
