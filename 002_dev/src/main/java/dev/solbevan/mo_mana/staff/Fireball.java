/*
 * Launches one spell projectile from the caster's eyes along the look direction. The damage,
 * radius and speed come from the cast's power through SpellMagnitude, with config multipliers
 * applied to damage and radius. The projectile is configured, positioned, given its velocity and
 * optionally its tracking target, all before it is added to the world. The cast sound then plays
 * at the spawn point.
 */
package dev.solbevan.mo_mana.staff;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.casting.SpellComposition;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.ModEntities;
import dev.solbevan.mo_mana.entity.SpellProjectileEntity;
import dev.solbevan.mo_mana.form.SpellForms;
import dev.solbevan.mo_mana.item.SpellSchool;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.rune.CastMode;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.sound.SpellSounds;
import dev.solbevan.mo_mana.spell.SpellMagnitude;
import dev.solbevan.mo_mana.spell.SpellScaling;

import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * An ignite staff move: fires a spell projectile along the caster's look,
 * built from the school's rune as a fixed-form projectile.
 *
 * <p>When post-release tracking is enabled, the projectile steers towards
 * the caster's target for the configured number of ticks.
 */
public final class Fireball implements StaffSpell {
    public static final class_2960 ID = MoMana.id("fireball");

    private static final ManipulationTier TIER = ManipulationTier.II;

    /** Lifetime passed to the projectile. */
    private static final int LIFETIME_TICKS = 160;

    @Override
    public class_2960 id() {
        return ID;
    }

    @Override
    public SpellSchool school() {
        return SpellSchool.IGNITE;
    }

    @Override
    public ChargeProfile profile() {
        return ChargeProfile.WIND_UP;
    }

    @Override
    public void onRelease(StaffCast cast) {
        // If the school has no rune, the release does nothing: nothing is spawned and no sound
        // plays.
        RuneDefinition rune = school().rune();
        if (rune == null) {
            return;
        }
        ManaManipulation fire = rune.manipulation();
        MoManaConfig.Fireball cfg = MoManaConfig.get().staves.fireball;

        class_3218 world = cast.world();
        class_3222 caster = cast.caster();
        SpellMagnitude magnitude = SpellMagnitude.of(cast.power(), fire, TIER);
        // Power is the magnitude's damage times the config multiplier, clamped to be non-negative.
        // It does not go through SpellScaling.damage, so the manipulation's damage multiplier is
        // not applied here.
        double power = magnitude.damage() * Math.max(0.0, cfg.damageMultiplier);
        double radius = SpellScaling.radius(magnitude.area(), Math.max(0.0, cfg.radiusMultiplier));

        SpellProjectileEntity fireball = new SpellProjectileEntity(
                ModEntities.SPELL_PROJECTILE.get(), world
        );
        fireball.method_7432(caster);
        // The composition is charged the fixed-form flat cost at this tier, whatever the rune's
        // own cost.
        fireball.configure(
                new SpellComposition(
                        rune, SpellForms.PROJECTILE, CastMode.FIXED_FORM.flatCost(), TIER
                ),
                power, radius, fire.projectileGravity(), LIFETIME_TICKS
        );
        fireball.setExplosionPower((float) Math.max(0.0, cfg.explosionPower));

        class_243 direction = cast.look();
        // Spawn a little ahead of the eyes.
        class_243 origin = caster.method_33571().method_1019(direction.method_1021(0.6));
        fireball.method_5814(origin.field_1352, origin.field_1351, origin.field_1350);

        // No config multiplier is applied to the speed. The same value is used for the launch
        // velocity and for tracking.
        double speed = SpellScaling.projectileSpeed(magnitude.force());
        fireball.method_18799(direction.method_1021(speed));

        // Optionally steer towards the caster's target after release.
        MoManaConfig.Casting casting = MoManaConfig.get().casting;
        // Tracking needs both the switch on and a positive tick count. A tick count of 0 turns it
        // off even when the switch is on.
        if (casting.postReleaseTrackingEnabled && casting.postReleaseTrackingTicks > 0) {
            // Unlike ChainLightning, the target is asked for without a range. When there is no
            // target, the fireball flies straight.
            class_1309 target = cast.target();
            if (target != null) {
                fireball.trackTarget(target, casting.postReleaseTrackingTicks, speed);
            }
        }

        // The projectile is spawned only after all setup, so it enters the world already
        // configured.
        world.method_8649(fireball);
        SpellSounds.cast(world, origin, fire, TIER);
    }
}
