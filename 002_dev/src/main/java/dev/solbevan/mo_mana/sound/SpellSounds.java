/*
 * Plays a manipulation's cast or impact sound at a point, with volume and pitch set by the tier's
 * rank. Both public methods hand their sound to play. Tier III also gets a second heavy tail sound
 * at fixed volume and pitch.
 */
package dev.solbevan.mo_mana.sound;

import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;

import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3419;

/**
 * A manipulation's cast and impact sounds, heavier with the tier: higher tiers are louder and
 * lower, and tier III trails a heavy tail.
 */
public final class SpellSounds {
    private SpellSounds() {
    }

    public static void cast(class_3218 world, class_243 at, ManaManipulation manipulation, ManipulationTier tier) {
        play(world, at, manipulation.castSound(), tier);
    }

    public static void impact(class_3218 world, class_243 at, ManaManipulation manipulation, ManipulationTier tier) {
        play(world, at, manipulation.impactSound(), tier);
    }

    private static void play(class_3218 world, class_243 at, class_3414 sound, ManipulationTier tier) {
        // The ordinal drives both curves: ordinal 0 gives volume 0.8 and pitch 1.1, ordinal 2
        // gives volume 1.4 and pitch 0.8.
        float weight = tier.ordinal();
        // The random term moves the pitch by at most 0.05 either way, so repeated casts of one
        // tier do not sound exactly alike.
        world.method_43128(null, at.field_1352, at.field_1351, at.field_1350, sound, class_3419.field_15248,
                0.8F + 0.3F * weight, 1.1F - 0.15F * weight + (world.field_9229.method_43057() - 0.5F) * 0.1F);
        // The tail is a separate sound at fixed volume 1.0 and pitch 0.9, so it does not follow
        // the tier curve.
        if (tier == ManipulationTier.III) {
            world.method_43128(null, at.field_1352, at.field_1351, at.field_1350, ModSounds.HEAVY_TAIL,
                    class_3419.field_15248, 1.0F, 0.9F);
        }
    }
}
