/*
 * Using the item inks one tattoo of its fixed type on the server. It checks the type's track
 * first, then lets TattooData.add check room on the skin, and applies the change at once. It then
 * spends one item unless method_7337 holds for the user, plays a sound, and reports the new total
 * and the used/capacity count. Any refusal returns the stack untouched along with a red action-bar
 * message.
 */
package dev.solbevan.mo_mana.item;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * A tattoo: using it inks one of its type onto the user, if the skin has a free place and the type's
 * track is not yet at its maximum. One is used up per tattoo.
 */
public class TattooItem extends class_1792 {
    private final TattooType type;

    public TattooItem(TattooType type, class_1792.class_1793 settings) {
        super(settings);
        this.type = type;
    }

    public TattooType type() {
        return type;
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        // The client returns here without touching any data; only the server changes tattoos.
        if (world.field_9236) {
            return class_1271.method_29237(stack, true);
        }
        TattooData tattoos = Tattoos.of(user);
        // This is checked before add so a full track gets its own message; canTake would also
        // refuse it, but that would be reported as no room. With perUse 0.1, maximum 0.3 and count
        // 3, the sum is 0.4 > 0.3 + 1e-9, so the use fails. The 1e-9 stops a float sum such as 3 ×
        // 0.1 from failing at the maximum.
        if (tattoos.count(type) * type.perUse() + type.perUse() > type.maximum() + 1.0e-9) {
            user.method_7353(class_2561.method_43469("message.mo_mana.tattoo_track_full", type.displayName(),
                    type.format(type.maximum())).method_27692(class_124.field_1061), true);
            return class_1271.method_22431(stack);
        }
        // A refusal here comes from canTake's capacity or positive-perUse checks and is shown as
        // no room.
        if (!tattoos.add(type)) {
            user.method_7353(class_2561.method_43469("message.mo_mana.tattoo_no_room",
                    tattoos.used(), tattoos.capacity()).method_27692(class_124.field_1061), true);
            return class_1271.method_22431(stack);
        }
        // The change is applied now rather than on the server tick hook, so the modifiers and the
        // client sync follow this use immediately.
        tattoos.applyIfDirty();
        if (!user.method_7337()) {
            stack.method_7934(1);
        }
        world.method_43128(null, user.method_23317(), user.method_23318(), user.method_23321(),
                class_3417.field_14826, class_3419.field_15248, 0.8F, 0.9F);
        user.method_7353(class_2561.method_43469("message.mo_mana.tattoo_taken", type.displayName(),
                type.format(tattoos.total(type))).method_27692(class_124.field_1076), false);
        user.method_7353(class_2561.method_43469("message.mo_mana.tattoo_capacity",
                tattoos.used(), tattoos.capacity()).method_27692(class_124.field_1063), true);
        return class_1271.method_29237(stack, false);
    }

    /**
     * Shows the per-use amount and the track maximum, both read from config when the tooltip is
     * built.
     */
    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 flags) {
        tooltip.add(class_2561.method_43469("item.mo_mana.tattoo.grants", type.format(type.perUse()),
                type.format(type.maximum())).method_27692(class_124.field_1078));
    }
}
