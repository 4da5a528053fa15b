package dev.solbevan.mo_mana.mana;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.compat.RpgManaAttributes;
import dev.solbevan.mo_mana.config.MoManaConfig;

import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_6880;

/**
 * Holds other mods' mana regeneration still while a spell is pending, as the mod's own pool is
 * ({@code mana.freezeRegenWhileSpellPending}). Each attribute named in
 * {@code compat.freezeManaRegenAttributes} that the player carries gets a -100% total modifier
 * while paused, removed again once the pause ends.
 */
public final class ManaRegenFreeze {

    private static final class_2960 FREEZE_ID = MoMana.id("regen_freeze");

    private ManaRegenFreeze() {
    }

    public static void reconcile(class_3222 player, boolean paused) {
        boolean frozen = paused && MoManaConfig.get().mana.freezeRegenWhileSpellPending;
        for (String name : MoManaConfig.get().compat.freezeManaRegenAttributes) {
            class_6880<class_1320> attribute = RpgManaAttributes.byId(class_2960.method_12829(name));
            if (attribute == null) continue;
            class_1324 instance = player.method_5996(attribute);
            if (instance == null) continue;
            boolean has = instance.method_6199(FREEZE_ID) != null;
            if (frozen && !has) {
                instance.method_26835(new class_1322(FREEZE_ID, -1.0, class_1322.class_1323.field_6331));
            } else if (!frozen && has) {
                instance.method_6200(FREEZE_ID);
            }
        }
    }
}
