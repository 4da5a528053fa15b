package dev.solbevan.mo_mana.item;

import dev.solbevan.mo_mana.sound.ModSounds;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side handlers for the Annulment and Rebirth items: an Annulment removes one chosen tattoo, a Rebirth
 * removes all of them. Each use consumes one durability point of the held item.
 */
public final class Annulment {
    private Annulment() {
    }

    /**
     * Removes one tattoo. If the player does not bear that tattoo, nothing is spent and the player is told so.
     */
    public static void handle(class_3222 player, int typeOrdinal) {
        // The ordinal comes from the caller, so anything outside the enum range is dropped
        // silently with no message and nothing spent.
        TattooType[] types = TattooType.values();
        if (typeOrdinal < 0 || typeOrdinal >= types.length) {
            return;
        }
        TattooType type = types[typeOrdinal];
        class_1268 inHand = holding(player, AnnulmentItem.class);
        if (inHand == null) {
            return; // no Annulment item in either hand
        }

        TattooData tattoos = Tattoos.of(player);
        // The removal is attempted before any durability is spent, so a missing tattoo costs
        // nothing.
        if (!tattoos.remove(type)) {
            player.method_7353(class_2561.method_43469("message.mo_mana.annul_none",
                    type.displayName()).method_27692(class_124.field_1061), true);
            return;
        }
        // Applies the changed tattoo state before the item is damaged and the new capacity is
        // reported.
        tattoos.applyIfDirty();

        // Damages the stack in the hand found by holding, so the durability point comes off the
        // Annulment item itself.
        player.method_5998(inHand).method_57008(1, player);

        player.method_17356(class_3417.field_14826, class_3419.field_15248, 0.8f, 1.2f);
        player.method_7353(class_2561.method_43469("message.mo_mana.annul_taken",
                type.displayName()).method_27692(class_124.field_1076), false);
        // Sent as an overlay after the removal, so used() already excludes the removed tattoo.
        player.method_7353(class_2561.method_43469("message.mo_mana.tattoo_capacity",
                tattoos.used(), tattoos.capacity()).method_27692(class_124.field_1063), true);
    }

    /**
     * Removes every tattoo the player bears. Nothing is spent when there are none.
     */
    public static void wipe(class_3222 player) {
        class_1268 inHand = holding(player, RebirthItem.class);
        if (inHand == null) {
            return; // no Rebirth item in either hand
        }

        TattooData tattoos = Tattoos.of(player);
        // Read before clear() so the message can report how many were removed.
        int removed = tattoos.used();
        if (removed <= 0) {
            player.method_7353(class_2561.method_43471("message.mo_mana.rebirth_none")
                    .method_27692(class_124.field_1061), true);
            return;
        }
        tattoos.clear();
        tattoos.applyIfDirty();

        player.method_5998(inHand).method_57008(1, player);

        player.method_17356(ModSounds.UI_UNBIND, class_3419.field_15248, 0.7f, 1.3f);
        player.method_7353(class_2561.method_43469("message.mo_mana.rebirth_taken", removed)
                .method_27692(class_124.field_1076), false);
    }

    /** The hand holding an item of the given class, or null if neither does. */
    @Nullable
    private static class_1268 holding(class_3222 player, Class<? extends class_1792> itemClass) {
        // Hands are checked in enum order, so when both hands hold a matching item the first hand
        // in that order is used.
        for (class_1268 inHand : class_1268.values()) {
            class_1799 stack = player.method_5998(inHand);
            if (itemClass.isInstance(stack.method_7909())) {
                return inHand;
            }
        }
        return null;
    }
}
