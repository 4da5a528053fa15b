/*
 * Defines the extract manipulation: its particles, sounds, a 0.75 damage multiplier and damage
 * source, and the hooks for afflictions, world hits, projectiles and failures. Afflictions and the
 * rider add to the target's method_32312 value through method_32317, so repeated hits build up.
 * The catastrophe effects instead set that value outright from strength. World hits do nothing at
 * tier I, lay FROZEN ground at tier II and a BLIZZARD cloud at tier III. The three catastrophe
 * effects rise from hurting only the caster to also damaging and slowing everything within a
 * radius that grows with strength.
 */
package dev.solbevan.mo_mana.manipulation;

import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheEffect;
import dev.solbevan.mo_mana.catastrophe.CatastropheTable;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.effect.ManaAfflictions;
import dev.solbevan.mo_mana.entity.SpellProjectileEntity;
import dev.solbevan.mo_mana.ground.CloudType;
import dev.solbevan.mo_mana.ground.GroundEffectSpawner;
import dev.solbevan.mo_mana.ground.GroundEffectType;
import dev.solbevan.mo_mana.sound.ModSounds;
import dev.solbevan.mo_mana.spell.ModDamageTypes;
import dev.solbevan.mo_mana.spell.SpellEffects;
import dev.solbevan.mo_mana.spell.SpellFx;
import dev.solbevan.mo_mana.spell.SpellMagnitude;
import dev.solbevan.mo_mana.spell.SpellScaling;
import dev.solbevan.mo_mana.spell.StatusTags;

import net.minecraft.class_1282;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3414;

import org.jetbrains.annotations.Nullable;

/**
 * Extract — cold manipulation that freezes its targets and leaves frost on the ground.
 */
public class ExtractManipulation extends ManaManipulation {

    public ExtractManipulation() {
        super("extract", 0x7FD8FF);
    }

    @Override public class_2394 trailParticle() { return class_2398.field_28013; }
    @Override public class_3414 castSound() { return ModSounds.EXTRACT_CAST; }
    @Override public class_3414 chargeStartSound() { return ModSounds.CHARGE_START_ICE; }
    @Override public class_3414 chargeHoldSound() { return ModSounds.CHARGE_HOLD_ICE; }
    @Override public class_3414 impactSound() { return ModSounds.EXTRACT_IMPACT; }

    @Override public double damageMultiplier() { return 0.75D; }

    @Override
    public class_1282 damageSource(SpellContext context) {
        return ModDamageTypes.source(context.world(), ModDamageTypes.EXTRACT, context.caster());
    }

    @Override
    public void afflict(class_3218 world, @Nullable class_1297 source, class_1297 target, SpellMagnitude magnitude, double intensity) {
        // Builds up freezing on the target.
        int slow = (int) (SpellScaling.effectDurationTicks(magnitude.duration(), 1.4D) * intensity);
        // Reads the current value and writes it back increased by slow, so repeated afflictions
        // stack rather than reset. With intensity 0.5 the scaled duration is halved before
        // truncation, and an intensity of 0 adds nothing.
        target.method_32317(target.method_32312() + slow);
        target.method_20803(0);

        // The same slow value sets the affliction's length, so the affliction and the freeze
        // build-up grow together.
        ManaAfflictions.apply(target, id(), slow, SpellScaling.afflictionAmplifier(magnitude, intensity));
    }

    @Override
    public void affectWorld(SpellContext context, class_243 center, double radius, double power) {
        ManipulationTier tier = context.composition().tier();

        if (tier == ManipulationTier.I) {
            return;
        }

        // Durations here come from config, unlike HeatDeath, which passes fixed 400 and 200.
        var ground = MoManaConfig.get().groundEffects;

        if (tier == ManipulationTier.III) {
            GroundEffectSpawner.cloud(context.world(), center, radius, ground.cloudDurationTicks, ground.groundDurationTicks, CloudType.BLIZZARD);
        } else {
            GroundEffectSpawner.ground(context.world(), center, radius, ground.groundDurationTicks, GroundEffectType.FROZEN);
        }
    }

    @Override
    public void configureProjectile(SpellContext context, SpellProjectileEntity projectile) {
        // Pierce rises by tier as in Destabilize, but no tier enables homing.
        switch (context.composition().tier()) {
            case II -> projectile.setPierce(1);
            case III -> projectile.setPierce(2);
            default -> {}
        }
    }

    @Override
    protected void rider(SpellContext context, class_1309 target, double power, StatusTags.Snapshot before) {
        // Wet targets freeze deeper.
        if (before.wet()) {
            // The wet test reads the snapshot passed in as before, not the target's state after
            // this hit. Power 1.5 adds 90.
            target.method_32317(target.method_32312() + (int) (60.0D * power));
        }

        // Independently of wetness, power above 1.0 adds an affliction of 60 × power ticks at
        // amplifier 1, for example 90 ticks at power 1.5.
        if (power > 1.0D) {
            ManaAfflictions.apply(target, id(), (int) (60.0D * power), 1);
        }
    }

    @Override
    public CatastropheTable catastropheTable() {
        // Uses the same numbers as DestabilizeManipulation's table, with this manipulation's own
        // three effects.
        return new CatastropheTable()
            .add(new SuddenChill(), 3.0D)
            .add(new MisdirectedExtraction(), 2.0D, 0.35D)
            .add(new HeatDeath(), 1.5D, 0.9D);
    }

    /** Minor failure: the caster is chilled and slowed. */
    private static final class SuddenChill implements CatastropheEffect {

        @Override
        public void apply(CatastropheContext ctx) {
            class_3218 world = ctx.world();
            class_243 at = ctx.origin();
            // At strength 1 the caster's value is set, not added, to 150. The
            // class_1294.field_5909 status then lasts 140 at amplifier 1, and the damage is 1.5.
            double strength = ctx.strength();

            // The caster themselves freezes.
            ctx.caster().method_32317((int) (60.0D + 90.0D * strength));
            SpellEffects.applyStatus(ctx.caster(), class_1294.field_5909, (int) (60.0D + 80.0D * strength), 1);
            SpellEffects.damage(ctx.caster(), ModDamageTypes.source(world, ModDamageTypes.EXTRACT, null), 0.5D + 1.0D * strength);

            SpellFx.pulse(world, ManaManipulations.EXTRACT, at, 1.0D);
        }

        @Override
        public class_2561 description() {
            return class_2561.method_43471("catastrophe.mo_mana.extract.minor");
        }
    }

    /** Moderate failure: the caster freezes and frost spreads around the origin. */
    private static final class MisdirectedExtraction implements CatastropheEffect {

        @Override
        public void apply(CatastropheContext ctx) {
            class_3218 world = ctx.world();
            class_243 at = ctx.origin();
            double strength = ctx.strength();

            // Overwrites the caster's value with 140 + 260 × strength, for example 270 at strength
            // 0.5.
            ctx.caster().method_32317((int) (140.0D + 260.0D * strength));
            // The amplifier is 1 below strength 1, and 2 from strength 1 up, since the min caps it
            // there.
            ManaAfflictions.apply(ctx.caster(), ManaManipulations.EXTRACT.id(), (int) (100.0D + 160.0D * strength), Math.min(2, (int) (1.0D + strength)));

            SpellEffects.damage(ctx.caster(), ModDamageTypes.source(world, ModDamageTypes.EXTRACT, null), 1.0D + 2.0D * strength);

            // Ground and nova share the radius 2 + 3 × strength. The frozen ground lasts a fixed
            // 200 instead of the configured duration.
            GroundEffectSpawner.ground(world, at, 2.0D + 3.0D * strength, 200, GroundEffectType.FROZEN);
            SpellFx.nova(world, ManaManipulations.EXTRACT, at, 2.0D + 3.0D * strength, 1);
        }

        @Override
        public class_2561 description() {
            return class_2561.method_43471("catastrophe.mo_mana.extract");
        }
    }

    /**
     * Severe failure: the caster and everything nearby freeze, and a blizzard settles over the area.
     */
    private static final class HeatDeath implements CatastropheEffect {

        @Override
        public void apply(CatastropheContext ctx) {
            class_3218 world = ctx.world();
            class_243 at = ctx.origin();
            double strength = ctx.strength();
            // At strength 1 the radius is 11, the caster's value becomes 700, the affliction runs
            // 460 ticks at amplifier 3, and the caster takes 7.5 damage.
            double radius = 5.0D + 6.0D * strength;

            ctx.caster().method_32317((int) (300.0D + 400.0D * strength));
            ManaAfflictions.apply(ctx.caster(), ManaManipulations.EXTRACT.id(), (int) (200.0D + 260.0D * strength), 3);

            class_1282 source = ModDamageTypes.source(world, ModDamageTypes.EXTRACT, null);
            SpellEffects.damage(ctx.caster(), source, 3.0D + 4.5D * strength);

            for (class_1297 entity : SpellEffects.entitiesAround(world, ctx.caster(), at, radius)) {
                // One falloff value scales this entity's damage, its method_32317 value and its
                // status length together.
                double falloff = SpellEffects.falloff(at, entity, radius);
                SpellEffects.damage(entity, source, (1.5D + 3.0D * strength) * falloff);
                // Sets rather than adds, so an entity already holding a larger value is lowered to
                // 200 × falloff.
                entity.method_32317((int) (200.0D * falloff));

                SpellEffects.applyStatus(entity, class_1294.field_5909, (int) (120.0D * falloff), 2);
            }

            // Passes fixed durations of 400 and 200 instead of the configured ones used by
            // affectWorld.
            GroundEffectSpawner.cloud(world, at, radius, 400, 200, CloudType.BLIZZARD);
            SpellFx.nova(world, ManaManipulations.EXTRACT, at, radius, 2);
        }

        @Override
        public class_2561 description() {
            return class_2561.method_43471("catastrophe.mo_mana.extract.severe");
        }
    }
}
