/*
 * Supplies the fire manipulation: its particles, sounds, a 1.15 damage multiplier and an
 * ignite-typed damage source credited to the caster. afflict sets a burn and a mana affliction,
 * both sized from the spell magnitude and intensity. affectWorld and every catastrophe effect lay
 * burning ground through the scorch overloads, which all funnel into the five-argument version
 * that reads its duration from config. The rider reacts only to a target that was already wet,
 * clearing fire and both the liquefy and ignite afflictions. The catastrophe table escalates from
 * Scalding through UncontrolledIgnition to Conflagration.
 */
package dev.solbevan.mo_mana.manipulation;

import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheEffect;
import dev.solbevan.mo_mana.catastrophe.CatastropheTable;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.effect.ManaAfflicted;
import dev.solbevan.mo_mana.effect.ManaAfflictions;
import dev.solbevan.mo_mana.entity.SpellProjectileEntity;
import dev.solbevan.mo_mana.ground.GroundEffectSpawner;
import dev.solbevan.mo_mana.ground.GroundEffectType;
import dev.solbevan.mo_mana.sound.ModSounds;
import dev.solbevan.mo_mana.spell.ModDamageTypes;
import dev.solbevan.mo_mana.spell.SpellEffects;
import dev.solbevan.mo_mana.spell.SpellExplosions;
import dev.solbevan.mo_mana.spell.SpellFx;
import dev.solbevan.mo_mana.spell.SpellMagnitude;
import dev.solbevan.mo_mana.spell.SpellScaling;
import dev.solbevan.mo_mana.spell.StatusTags;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

import org.jetbrains.annotations.Nullable;

public class IgniteManipulation extends ManaManipulation {

    public IgniteManipulation() {
        super("ignite", 0xFF6A2B);
    }

    @Override public class_2394 trailParticle() { return class_2398.field_11240; }
    @Override public class_2394 impactParticle() { return class_2398.field_11237; }

    @Override public class_3414 castSound() { return ModSounds.IGNITE_CAST; }
    @Override public class_3414 chargeStartSound() { return ModSounds.CHARGE_START_FIRE; }
    @Override public class_3414 chargeHoldSound() { return ModSounds.CHARGE_HOLD_FIRE; }
    @Override public class_3414 impactSound() { return ModSounds.IGNITE_IMPACT; }

    @Override public double damageMultiplier() { return 1.15; }

    @Override
    public class_1282 damageSource(SpellContext context) {
        return ModDamageTypes.source(context.world(), ModDamageTypes.IGNITE, context.caster());
    }

    @Override
    public void afflict(class_3218 world, @Nullable class_1297 source, class_1297 target,
                        SpellMagnitude magnitude, double intensity) {
        // Duration is effectDurationTicks(duration, 1.0) scaled by intensity and truncated, so 100
        // ticks at intensity 0.5 gives 50; a zero or tiny product truncates to 0 and returns
        // early, applying neither the burn nor the affliction.
        int duration = (int) (SpellScaling.effectDurationTicks(magnitude.duration(), 1.0) * intensity);
        if (duration <= 0) return;
        // Set fire directly, keeping any longer burn already running.
        target.method_56073(Math.max(target.method_20802(), duration));
        // The affliction reuses the burn duration, so both expire together unless a longer burn
        // was kept above.
        ManaAfflictions.apply(target, id(), duration, SpellScaling.afflictionAmplifier(magnitude, intensity));
    }

    @Override
    public void affectWorld(SpellContext context, class_243 center, double radius, double power) {
        // The switch covers I, II and III with no default, so a new tier constant makes it fail to
        // compile until a case is added. Burst is radius times charge, e.g. radius 4 at tier III
        // gives 5.6; power is not used.
        double charge = switch (context.composition().tier()) {
            case I -> 0.6;
            case II -> 1.0;
            case III -> 1.4;
        };
        double burst = radius * charge;
        // The caster is passed as the spared entity only when the form reports sparesCaster;
        // otherwise null lets the burning ground reach the caster too.
        scorch(context.world(), center, burst, 1.0,
                context.composition().form().sparesCaster() ? context.caster() : null);
    }

    /** Scorches the ground in a radius. */
    static void scorch(class_3218 world, class_243 center, double radius) {
        // Delegates with strength 1.0 and no spared entity.
        scorch(world, center, radius, 1.0);
    }

    /** Scorches with the duration scaled by {@code strength}. */
    static void scorch(class_3218 world, class_243 center, double radius, double strength) {
        // Delegates with no spared entity.
        scorch(world, center, radius, strength, null);
    }

    /** Scorches, sparing {@code spare} (usually the caster) from the burning. */
    static void scorch(class_3218 world, class_243 center, double radius, double strength, @Nullable class_1297 spare) {
        // Duration is the config burningDurationTicks times strength, so strength 2.0 doubles it;
        // a zero or negative result spawns nothing.
        int duration = (int) (MoManaConfig.get().groundEffects.burningDurationTicks * strength);
        if (duration <= 0) return;
        GroundEffectSpawner.ground(world, center, radius, duration, GroundEffectType.BURNING, spare);
    }

    @Override
    public void configureProjectile(SpellContext context, SpellProjectileEntity projectile) {
        if (context.composition().tier() == ManipulationTier.II) {
            // Only tier II sets an explosion power, 0.8 + 0.4 × power capped at 2.5: power 2 gives
            // 1.6, and from power 4.25 upward the cap holds.
            projectile.setExplosionPower((float) Math.min(2.5, 0.8 + context.power() * 0.4));
        }
    }

    /** Fire against water: the blaze is snuffed and both afflictions are cleared. */
    @Override
    protected void rider(SpellContext context, class_1309 target, double strength,
                         StatusTags.Snapshot before) {
        // The snapshot is taken before the hit, so only a target that was already wet reacts; a
        // dry target gets nothing here.
        if (!before.wet()) return;
        target.method_20803(0);
        // Afflictions are cleared only on targets implementing ManaAfflicted; others still lose
        // their fire and get the smoke and sound.
        if (target instanceof ManaAfflicted afflicted) {
            afflicted.mo_mana$clearAffliction(ManaManipulations.LIQUEFY.id());
            afflicted.mo_mana$clearAffliction(id());
        }
        SpellFx.smoke(context.world(),
                new class_243(target.method_23317(), target.method_23323(0.6), target.method_23321()), 0.3, 6);
        context.world().method_43128(null, target.method_23317(), target.method_23318(), target.method_23321(),
                class_3417.field_15102, class_3419.field_15248, 0.8F, 1.2F);
    }

    @Override
    public CatastropheTable catastropheTable() {
        // A new table is built on each call; Scalding carries weight 3.0 and the two harsher
        // effects carry 2.0 and 1.5 plus an extra argument each (0.35 and 0.9).
        return new CatastropheTable()
                .add(new Scalding(), 3.0)
                .add(new UncontrolledIgnition(), 2.0, 0.35)
                .add(new Conflagration(), 1.5, 0.9);
    }

    /** Minor: the caster is scalded and the ground at the origin ignites. */
    private static final class Scalding implements CatastropheEffect {
        @Override
        public void apply(CatastropheContext ctx) {
            // At strength 1 the caster gets a burn of 80, takes 1.5 damage, and the ground
            // scorches in a 2.5 radius.
            var world = ctx.world(); var at = ctx.origin(); double scale = ctx.strength();
            ctx.caster().method_56073((int) (30 + 50 * scale));
            SpellEffects.damage(ctx.caster(), ModDamageTypes.source(world, ModDamageTypes.IGNITE, null),
                    0.5 + 1.0 * scale);
            scorch(world, at, 1.0 + 1.5 * scale);
            SpellFx.burst(world, ManaManipulations.IGNITE, at, 1.2, 30);
        }

        @Override
        public class_2561 description() {
            return class_2561.method_43471("catastrophe.mo_mana.ignite.minor");
        }
    }

    /** Moderate: the spell breaks free and detonates, setting the caster alight. */
    private static final class UncontrolledIgnition implements CatastropheEffect {
        @Override
        public void apply(CatastropheContext ctx) {
            // At strength 1: burn 140, explosion power 3.0, scorch radius 5.0 and an effect size
            // of 3.0.
            var world = ctx.world(); var at = ctx.origin(); double scale = ctx.strength();
            ctx.caster().method_56073((int) (60 + 80 * scale));
            SpellExplosions.detonate(
                    world, ctx.caster(), at.field_1352, at.field_1351, at.field_1350,
                    (float) (1.2 + 1.8 * scale), class_1937.class_7867.field_40888);
            scorch(world, at, 2.0 + 3.0 * scale);
            SpellFx.explosion(world, ManaManipulations.IGNITE, at, 1.5 + 1.5 * scale, 1);
        }

        @Override
        public class_2561 description() {
            return class_2561.method_43471("catastrophe.mo_mana.ignite");
        }
    }

    /** Severe: runaway detonation, the caster is wrapped in flame. */
    private static final class Conflagration implements CatastropheEffect {
        @Override
        public void apply(CatastropheContext ctx) {
            var world = ctx.world(); var at = ctx.origin(); double scale = ctx.strength();
            // At strength 1 the radius is 11, the caster's burn is 360, and the affliction is 320
            // ticks at amplifier 2.
            double radius = 5.0 + 6.0 * scale;
            ctx.caster().method_56073((int) (160 + 200 * scale));
            ManaAfflictions.apply(ctx.caster(), ManaManipulations.IGNITE.id(),
                    (int) (120 + 200 * scale), 2);
            SpellExplosions.detonate(
                    world, ctx.caster(), at.field_1352, at.field_1351, at.field_1350,
                    (float) (2.0 + 2.5 * scale), class_1937.class_7867.field_40888);
            var source = ModDamageTypes.source(world, ModDamageTypes.IGNITE, null);
            // Damage and burn shrink with falloff, but the burn keeps its base 80 unscaled; at
            // strength 1 and factor 0.5 an entity takes 2.5 damage and a burn of 140.
            for (var entity : SpellEffects.entitiesAround(world, ctx.caster(), at, radius)) {
                double factor = SpellEffects.falloff(at, entity, radius);
                SpellEffects.damage(entity, source, (1.5 + 3.5 * scale) * factor);
                entity.method_56073((int) (80 + 120 * scale * factor));
            }
            // Strength 2.0 doubles the configured ground burn duration over the full radius.
            scorch(world, at, radius, 2.0);
            SpellFx.explosion(world, ManaManipulations.IGNITE, at, radius * 0.6, 2);
            SpellFx.nova(world, ManaManipulations.IGNITE, at, radius, 2);
        }

        @Override
        public class_2561 description() {
            return class_2561.method_43471("catastrophe.mo_mana.ignite.severe");
        }
    }
}
