package dev.solbevan.mo_mana.block;

import com.mojang.serialization.MapCodec;

import dev.solbevan.mo_mana.effect.ManaAfflictions;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;
import dev.solbevan.mo_mana.spell.ModDamageTypes;
import dev.solbevan.mo_mana.spell.SpellEffects;
import dev.solbevan.mo_mana.spell.SpellFx;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1540;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2746;
import net.minecraft.class_2758;
import net.minecraft.class_2769;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3726;
import net.minecraft.class_4970;
import net.minecraft.class_5688;

/**
 * Dripstone conjured by the Condense manipulation. It can fall, striking with
 * Condense where it lands, and afflicts entities inside it; entities plunging
 * onto it fast enough take damage.
 */
public final class ConjuredDripstoneBlock extends class_2248 implements class_5688 {

    /** True for the variant pointing down. */
    public static final class_2746 HANGING = class_2746.method_11825("hanging");
    /** The spike's tier, 1 to 3. */
    public static final class_2758 TIER = class_2758.method_11867("tier", 1, 3);
    /**
     * A 10-by-10 pixel column centred in the block and full height; it serves as both the outline
     * and the collision shape.
     */
    private static final class_265 SPIKE = class_2248.method_9541(3.0, 0.0, 3.0, 13.0, 16.0, 13.0);
    /** Downward speed (blocks/tick) above which an entity inside the spike is impaled. */
    private static final double IMPALE_SPEED = 0.35;

    public ConjuredDripstoneBlock(class_4970.class_2251 settings) {
        super(settings);
        // Default state is an upright tier-1 spike.
        method_9590(method_9595().method_11664().method_11657(HANGING, false).method_11657(TIER, 1));
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() { return class_2248.field_46280; }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // Both properties have to be declared here or the default state set above could not carry
        // them.
        builder.method_11667(new class_2769[]{HANGING, TIER});
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) { return SPIKE; }

    @Override
    protected class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) { return SPIKE; }

    /** Plays the break sound and strikes with Condense where the fallen spike lands,
     *  scaled by the tier it carried. */
    @Override
    public void method_10129(class_1937 level, class_2338 pos, class_1540 entity) {
        // Only the server side plays sound and strikes; client calls return early.
        if (!(level instanceof class_3218 server)) return;
        // Pitch varies randomly across the range 0.85 to 1.15.
        server.method_8396(null, pos, class_3417.field_28033, class_3419.field_15245, 1f, 0.85f + server.field_9229.method_43057() * 0.3f);
        // The strike tier is one below the spike tier, so spike tiers 1 to 3 give 0 to 2; a fallen
        // state without TIER falls back to 1.
        int tier = entity.method_6962().method_28498(TIER) ? entity.method_6962().method_11654(TIER) - 1 : 1;
        SpellFx.strike(server, ManaManipulations.CONDENSE,
                new class_243(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5), tier);
    }

    @Override
    protected void method_9548(class_2680 state, class_1937 level, class_2338 pos, class_1297 entity) {
        // Spectators and non-living entities are skipped, as is the client side.
        if (!(level instanceof class_3218 server) || entity.method_7325() || !(entity instanceof class_1309)) return;
        // Duration is 20 + 8 per tier and amplifier is tier - 1, so tier 3 gives 44 ticks at
        // amplifier 2.
        int tier = state.method_11654(TIER);
        // Any living entity inside is afflicted with Condense.
        ManaAfflictions.apply(entity, ManaManipulations.CONDENSE.id(), 20 + tier * 8, tier - 1);
        // Only a fast downward plunge impales; damage scales with the speed, capped at three times.
        double plunge = -entity.method_18798().field_1351;
        // Impaling is tested only every 10 ticks of the entity's age, so a long fall into the
        // spike hits at most once per 10 ticks.
        if (plunge > IMPALE_SPEED && entity.field_6012 % 10 == 0) {
            // Example: tier 2 at a plunge of 0.7 gives 1.1 * 2 = 2.2 damage; the multiplier stops
            // at 3, which is reached at a plunge of 1.05.
            SpellEffects.damage(entity, ModDamageTypes.source(server, ModDamageTypes.CONDENSE, null),
                    (0.4 + 0.35 * tier) * Math.min(3, plunge / IMPALE_SPEED));
        }
    }
}
