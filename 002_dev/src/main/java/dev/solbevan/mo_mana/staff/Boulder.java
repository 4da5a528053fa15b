package dev.solbevan.mo_mana.staff;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.BoulderEntity;
import dev.solbevan.mo_mana.entity.ModEntities;
import dev.solbevan.mo_mana.item.SpellSchool;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.network.StaffFxS2CPayload;
import dev.solbevan.mo_mana.sound.SpellSounds;
import dev.solbevan.mo_mana.spell.SpellMagnitude;
import dev.solbevan.mo_mana.spell.SpellScaling;

import java.util.List;

import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;

/**
 * A condense staff move: a stone grows while the button is held and is thrown
 * on release.
 *
 * <p>Growth eases towards {@code growTicks}; size, damage, knockback and
 * shrapnel radius all scale from the same growth value.
 */
public final class Boulder implements StaffSpell {
    public static final class_2960 ID = MoMana.id("boulder");

    private static final ManipulationTier TIER = ManipulationTier.II;

    @Override
    public class_2960 id() {
        return ID;
    }

    @Override
    public SpellSchool school() {
        return SpellSchool.CONDENSE;
    }

    @Override
    public ChargeProfile profile() {
        return ChargeProfile.GROWING;
    }

    @Override
    public List<class_2561> description() {
        MoManaConfig.Boulder cfg = MoManaConfig.get().staves.boulder;
        return List.of(
                class_2561.method_43469("staff_spell.mo_mana.boulder.desc", StaffSpells.seconds(cfg.growTicks)),
                class_2561.method_43471("staff_spell.mo_mana.boulder.desc2")
        );
    }

    @Override
    public int maxChargeTicks() {
        // At least one tick, so the charge never has a zero length.
        return Math.max(1, MoManaConfig.get().staves.boulder.growTicks);
    }

    @Override
    public void onRelease(StaffCast cast) {
        class_3222 caster = cast.caster();
        class_3218 world = cast.world();
        MoManaConfig.Boulder cfg = MoManaConfig.get().staves.boulder;

        float growth = growth(cast.heldTicks());
        float size = size(growth);
        SpellMagnitude magnitude = SpellMagnitude.of(
                cast.power(), ManaManipulations.CONDENSE, TIER
        );
        double full = SpellScaling.damage(
                magnitude.damage(), ManaManipulations.CONDENSE.damageMultiplier()
        ) * Math.max(0.0, cfg.damageMultiplier);
        // Damage scales with growth but never drops below the configured minimum share.
        double damage = full * class_3532.method_16436(
                growth,
                class_3532.method_15350(cfg.minDamageShare, 0.0, 1.0),
                1.0
        );

        class_243 look = cast.look();
        class_243 at = holdPoint(caster.method_33571(), look, size);

        BoulderEntity boulder = new BoulderEntity(ModEntities.BOULDER.get(), world);
        boulder.method_7432(caster);
        // The upper bound is kept at or above the minimum so that a misordered config cannot
        // shrink the radius as the boulder grows.
        double blastRadius = class_3532.method_16436(
                growth,
                Math.max(0.0, cfg.minShrapnelRadius),
                Math.max(cfg.minShrapnelRadius, cfg.maxShrapnelRadius)
        );
        // Knockback ramps from half to full strength with growth.
        boulder.configure(
                size, damage, cfg.knockback * (0.5 + 0.5 * growth),
                blastRadius, growth
        );
        // The entity position is its base, so lower it to centre the rock on the hold point.
        boulder.method_5814(at.field_1352, at.field_1351 - size * 0.5, at.field_1350);

        double speed = SpellScaling.projectileSpeed(magnitude.force())
                * Math.max(0.0, cfg.speedMultiplier);
        // Speed comes from force alone; growth changes size and damage but not launch speed.
        boulder.method_18799(look.method_1021(speed));
        world.method_8649(boulder);

        // The entity id lets clients attach the launch effect to this boulder.
        cast.fx(StaffFxS2CPayload.Phase.FIRE, new int[]{boulder.method_5628()}, at, at, size);

        SpellSounds.cast(world, at, ManaManipulations.CONDENSE, TIER);
    }

    /** Ease-out curve of the hold time towards {@code growTicks}. */
    public static float growth(float heldTicks) {
        // The same floor as maxChargeTicks keeps the division below from dividing by zero.
        int max = Math.max(1, MoManaConfig.get().staves.boulder.growTicks);
        float t = class_3532.method_15363(heldTicks / max, 0.0F, 1.0F);
        // Ease-out, e.g. halfway through growTicks (t = 0.5) gives growth 0.75, so early holding
        // grows fastest.
        return 1.0F - (1.0F - t) * (1.0F - t);
    }

    public static float size(float growth) {
        MoManaConfig.Boulder cfg = MoManaConfig.get().staves.boulder;
        // The minimum size is never below 0.1, and the maximum is never below the minimum.
        float min = (float) Math.max(0.1, cfg.minSize);
        float max = (float) Math.max(min, cfg.maxSize);
        return class_3532.method_16439(class_3532.method_15363(growth, 0.0F, 1.0F), min, max);
    }

    /** Where the rock sits while charging, in front of and below the eyes. */
    public static class_243 holdPoint(class_243 eyes, class_243 look, float size) {
        // Bigger rocks sit farther ahead and lower so they stay out of the view.
        return eyes.method_1019(look.method_1021(0.9 + size * 0.6))
                .method_1023(0.0, 0.25 + size * 0.35, 0.0);
    }
}
