/*
 * Manaweave armor piece whose attribute modifiers are derived from ManaweaveArmor.component rather
 * than fixed. Default modifiers are built once with mana bonuses and cached. While the stack is
 * ticked in an inventory on the server, its dyed-texture override is synced and its stored
 * modifiers are rebuilt from the woven-armor component whenever they differ. The tooltip names the
 * donor the stats came from, or marks the piece unwoven.
 */
package dev.solbevan.mo_mana.item;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1738;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_7923;
import net.minecraft.class_9285;
import net.minecraft.class_9334;

/**
 * A Manaweave armor piece. Its attribute modifiers come from the stats woven into it and are kept up to date while it
 * sits in an inventory.
 */
public class ManaweaveArmorItem extends class_1738 {

    /**
     * Lazily built cache of the default modifiers; stays null until a non-empty set can be built.
     */
    private class_9285 defaults;

    public ManaweaveArmorItem(class_1738.class_8051 slot, class_1792.class_1793 props) {
        super(ManaweaveArmor.MATERIAL, slot, props);
    }

    @Override
    public class_9285 method_7844() {
        // An empty result means the mana attributes could not be resolved, so the parent's
        // modifiers are returned and nothing is cached, letting a later call retry.
        if (defaults == null) {
            class_9285 built = ManaweaveArmor.component(method_48398(), null, true);
            if (built.comp_2393().isEmpty()) {
                return super.method_7844();
            }
            defaults = built;
        }
        return defaults;
    }

    /** Server side: syncs the dyed texture and restores the attribute modifiers that match the woven stats. */
    @Override
    public void method_7888(class_1799 stack, class_1937 level, class_1297 entity, int slot, boolean selected) {
        // Client worlds return here, so the stack is only rewritten on the server.
        if (level.field_9236) {
            return;
        }
        ManaweaveArmor.syncDyedTexture(stack);
        WovenArmor woven = stack.method_57824(ModComponents.WOVEN_ARMOR.get());
        class_9285 expected = woven == null
                ? class_9285.field_49326
                : ManaweaveArmor.component(method_48398(), woven, true);
        if (woven != null && expected.comp_2393().isEmpty()) {
            return; // mana attributes unavailable; leave the current modifiers alone
        }
        // Writes only on a mismatch, so a stack that already holds the expected modifiers is left
        // unchanged on each tick.
        if (!expected.equals(stack.method_57825(class_9334.field_49636, class_9285.field_49326))) {
            stack.method_57379(class_9334.field_49636, expected);
        }
    }

    @Override
    public void method_7851(class_1799 stack,
            class_1792.class_9635 ctx,
            List<class_2561> tooltip,
            class_1836 flags) {
        super.method_7851(stack, ctx, tooltip, flags);
        WovenArmor woven = stack.method_57824(ModComponents.WOVEN_ARMOR.get());
        if (woven == null) {
            tooltip.add(class_2561.method_43471("item.mo_mana.manaweave.unwoven").method_27692(class_124.field_1080));
            return;
        }
        // A donor id that is not in the item registry falls back to showing the raw id text
        // instead of an item name.
        class_2561 donor = class_7923.field_41178.method_10250(woven.donor())
                ? class_7923.field_41178.method_10223(woven.donor()).method_7848()
                : class_2561.method_43470(woven.donor().toString());
        tooltip.add(class_2561.method_43469("item.mo_mana.manaweave.woven", donor)
                .method_27692(class_124.field_1076));
    }
}
