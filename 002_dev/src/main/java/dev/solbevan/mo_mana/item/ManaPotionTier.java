/*
 * Two mana potion strengths, each with a fixed item id and rarity; the restore amount is read from
 * the mod config on every call rather than stored.
 */
package dev.solbevan.mo_mana.item;

import dev.solbevan.mo_mana.config.MoManaConfig;

import net.minecraft.class_1814;

/** The strengths of mana potion. */
public enum ManaPotionTier {
    LESSER("lesser_potion_of_mana", class_1814.field_8907),
    GREATER("greater_potion_of_mana", class_1814.field_8903);

    private final String itemId;
    private final class_1814 rarity;

    ManaPotionTier(String itemId, class_1814 rarity) {
        this.itemId = itemId;
        this.rarity = rarity;
    }

    public String itemId() {
        return itemId;
    }

    public class_1814 rarity() {
        return rarity;
    }

    /** Mana restored, from {@code mana.lesserManaPotionRestore} / {@code greaterManaPotionRestore}. */
    public double restore() {
        // The config is fetched fresh each call, so edited values apply at once; every tier other
        // than GREATER gets the lesser amount.
        MoManaConfig.Mana cfg = MoManaConfig.get().mana;
        return this == GREATER ? cfg.greaterManaPotionRestore : cfg.lesserManaPotionRestore;
    }
}
