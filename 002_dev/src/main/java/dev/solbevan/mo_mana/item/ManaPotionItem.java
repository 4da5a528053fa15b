/*
 * Lets a user hold use on the potion for DRINK_TICKS ticks and then, on the server only, adds
 * mana, plays a sound and shows players the amount over the hotbar. The amount comes from
 * restoreFor, which reads the config at each drink. The stack shrinks by one afterwards unless the
 * drinker is a creative-mode player.
 */
package dev.solbevan.mo_mana.item;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.mana.ManaData;
import dev.solbevan.mo_mana.mana.ManaManager;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1839;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * A potion of mana: drunk over {@link #DRINK_TICKS}, it restores its tier's mana (scaled with the
 * drinker's pool when {@code mana.scaleFlatManaValuesWithPool} is on).
 */
public class ManaPotionItem extends class_1792 {
    public static final int DRINK_TICKS = 32;

    private final ManaPotionTier tier;

    public ManaPotionItem(ManaPotionTier tier, class_1792.class_1793 settings) {
        super(settings);
        this.tier = tier;
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        // Marking the hand as in use starts the timed use; the finish method below runs only after
        // method_7881's ticks have passed.
        user.method_6019(hand);
        return class_1271.method_22428(user.method_5998(hand));
    }

    @Override
    public int method_7881(class_1799 stack, class_1309 user) {
        return DRINK_TICKS;
    }

    @Override
    public class_1839 method_7853(class_1799 stack) {
        return class_1839.field_8946;
    }

    @Override
    public class_1799 method_7861(class_1799 stack, class_1937 world, class_1309 user) {
        // Mana, sound and message happen on the server only, while both sides still shrink their
        // copy of the stack below.
        if (!world.field_9236) {
            ManaData mana = ManaManager.of(user);
            double restored = restoreFor(mana);
            mana.addMana(restored);
            world.method_43128(null, user.method_23317(), user.method_23318(), user.method_23321(),
                    class_3417.field_14826, class_3419.field_15248, 0.6F, 1.4F);
            if (user instanceof class_1657 player) {
                player.method_7353(class_2561.method_43469("message.mo_mana.potion_restored",
                        Math.round(restored)).method_27692(class_124.field_1075), true);
            }
        }
        // A non-player user always loses one item. The same stack is returned, so no empty
        // container is handed back.
        if (!(user instanceof class_1657 player) || !player.method_7337()) {
            stack.method_7934(1);
        }
        return stack;
    }

    private double restoreFor(ManaData mana) {
        MoManaConfig.Mana cfg = MoManaConfig.get().mana;
        // With a flat 50, a max pool of 200 and a reference of 100, this restores 50 * 200 / 100 =
        // 100. A reference of zero or less keeps the flat 50 and avoids dividing by zero.
        double flat = tier.restore();
        return cfg.scaleFlatManaValuesWithPool && cfg.poolScalingReferenceMaxMana > 0.0
                ? flat * mana.getMaxMana() / cfg.poolScalingReferenceMaxMana : flat;
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 flags) {
        // The tooltip shows the rounded flat tier value, never the pool-scaled amount.
        tooltip.add(class_2561.method_43469("item.mo_mana.mana_potion.restores", Math.round(tier.restore()))
                .method_27692(class_124.field_1078));
    }
}
