package dev.solbevan.mo_mana.compat;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.mana.ManaManager;

import net.minecraft.class_1657;

/** Cost checks against the RPG Mana pool while mana is deferred to it. */
public final class RpgManaBridge {

    private RpgManaBridge() {
    }

    /**
     * Whether paying {@code cost} keeps the pool within the debt RPG Mana allows: its maximum times
     * {@code compat.rpgManaDebtFraction} below zero.
     */
    public static boolean canAfford(class_1657 player, double cost) {
        double max = ManaManager.of(player).getMaxMana();
        double allowedDebt = max * Math.max(0.0, MoManaConfig.get().compat.rpgManaDebtFraction);
        return ManaManager.of(player).getCurrentMana() - cost >= -allowedDebt - 1.0e-6;
    }
}
