/*
 * Mobilize is the knockback verb: its affliction shoves a body away from the caster, clears its
 * fall distance, marks it for a momentum slam and applies the Mobilize affliction for a time. Area
 * casts fling every nearby body along a path picked by tier and form, and projectile impacts
 * become a knockback-only explosion. Both then fan burning ground if it already lies under the
 * impact. The static slam helper is shared by the verb, the area fling and the two larger
 * catastrophes, so each marked body gets the configured slam window and the ground-synergy
 * multiplier for where it stands.
 */
package dev.solbevan.mo_mana.manipulation;

import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheEffect;
import dev.solbevan.mo_mana.catastrophe.CatastropheTable;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.effect.ManaAfflictions;
import dev.solbevan.mo_mana.effect.MomentumSlams;
import dev.solbevan.mo_mana.entity.SpellProjectileEntity;
import dev.solbevan.mo_mana.ground.GroundEffectSpawner;
import dev.solbevan.mo_mana.ground.GroundEffectType;
import dev.solbevan.mo_mana.ground.GroundEffects;
import dev.solbevan.mo_mana.ground.GroundSynergy;
import dev.solbevan.mo_mana.sound.ModSounds;
import dev.solbevan.mo_mana.spell.ModDamageTypes;
import dev.solbevan.mo_mana.spell.SpellEffects;
import dev.solbevan.mo_mana.spell.SpellExplosions;
import dev.solbevan.mo_mana.spell.SpellFx;
import dev.solbevan.mo_mana.spell.SpellMagnitude;
import dev.solbevan.mo_mana.spell.SpellScaling;
import dev.solbevan.mo_mana.spell.StatusTags;

import java.util.Optional;

import net.minecraft.class_1282;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1927;
import net.minecraft.class_1937;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_9749;

import org.jetbrains.annotations.Nullable;

public class MobilizeManipulation extends ManaManipulation {

    public MobilizeManipulation() {

        super("mobilize", 0xD8F5E3);
    }

    @Override
    public class_2394 trailParticle() {

        return class_2398.field_11204;
    }

    @Override
    public class_2394 impactParticle() {

        return class_2398.field_47494;
    }

    @Override
    public class_3414 castSound() {

        return ModSounds.MOBILIZE_CAST;
    }

    @Override
    public class_3414 impactSound() {

        return ModSounds.MOBILIZE_IMPACT;
    }

    @Override
    public double damageMultiplier() {

        return 0.35;
    }

    @Override
    public boolean dealsDirectDamage() {

        // With this false, affectEntity skips the damage call and only applies the signature
        // effect, so the 0.35 damage multiplier never reaches SpellEffects.damage through that
        // path.
        return false;
    }

    @Override
    public class_1282 damageSource(SpellContext context) {

        // Attributes the damage to the caster; windBurst also passes this source to its explosion.
        return ModDamageTypes.source(context.world(), ModDamageTypes.MOBILIZE, context.caster());
    }

    @Override
    public void afflict(class_3218 world, @Nullable class_1297 source, class_1297 target, SpellMagnitude magnitude, double intensity) {

        // Push outward from the caster. Knockback scales with force × intensity.
        class_243 from = source == null ? target.method_19538().method_1023(0, 1, 0) : source.method_19538();
        // With no source the push origin is one block below the target, so the shove points
        // upward; the vertical part is 0.4 × intensity, e.g. 0.2 at intensity 0.5.
        SpellEffects.push(target, from,
                SpellScaling.knockback(magnitude.force(), 1.8) * intensity,
                0.4 * intensity);
        // Runs after the push, so every afflicted body also gets its fall distance cleared and a
        // slam mark.
        markAirborne(target, source, magnitude, intensity);
    }

    @Override
    protected void applySignatureEffect(SpellContext context, class_1297 target, double power, double intensity) {

        // Projectile casts only mark the target airborne here, with no push and no second stroke;
        // other forms take the base path.
        if (context.composition().form().id().method_12832().equals("projectile")) {

            markAirborne(target, context.caster(), context.magnitude(), intensity);
        } else {

            super.applySignatureEffect(context, target, power, intensity);
        }
    }

    /** Resets fall distance, opens a slam window and applies the Mobilize affliction. */
    private void markAirborne(class_1297 target, @Nullable class_1297 source, SpellMagnitude magnitude, double intensity) {

        // Clearing fall distance before the launch keeps any fall already built up from adding to
        // the landing.
        target.field_6017 = 0f;
        slam(target, source, this);
        // The duration is the magnitude's duration ticks at factor 0.35 times intensity, truncated
        // to an int, so an intensity of 0 gives a zero-tick affliction.
        ManaAfflictions.apply(target, id(),
                (int) (SpellScaling.effectDurationTicks(magnitude.duration(), 0.35) * intensity),
                SpellScaling.afflictionAmplifier(magnitude, intensity));
    }

    /** A projectile lands as a wind burst, then fans any burning ground beneath it. */
    @Override
    public void affectProjectileImpact(SpellContext context,
                                       SpellProjectileEntity projectile, class_243 center, double radius, double power) {

        // The burst runs before the fan, so bodies are thrown before any burning ground spreads.
        windBurst(context, projectile, center, radius);

        fan(context, center, radius);
    }

    /** Flings every entity around the center according to tier and form, then fans burning ground. */
    @Override
    public void affectWorld(SpellContext context, class_243 center, double radius, double power) {

        SpellFx.nova(context.world(), this, center, radius, 0);

        ManipulationTier tier = context.composition().tier();

        String form = context.composition().form().id().method_12832();

        for (class_1297 entity : SpellEffects.entitiesAround(
                context.world(), context.caster(), center, radius)) {

            class_243 radial = entity.method_19538().method_1020(center);

            // A body almost exactly on the center has no radial direction to push along, so it is
            // skipped.
            if (radial.method_1027() < 0.0001) continue;

            double falloff = SpellEffects.falloff(center, entity, radius);

            class_243 normal = radial.method_1029();

            class_243 impulse;

            if (form.equals("blast") && tier == ManipulationTier.I) {

                // Tier I blast drives bodies straight down.
                impulse = new class_243(0, -0.85 * falloff, 0);

            } else if (tier == ManipulationTier.II) {

                // Tier II swirls bodies sideways, perpendicular to the radial direction.
                impulse = new class_243(-normal.field_1350, 0.22, normal.field_1352)
                        .method_1021((1.15 + power * 0.09) * falloff);

                // A tier II blast also pulls inward by 0.35 × falloff, turning the sideways swirl
                // into an inward spiral.
                if (form.equals("blast")) impulse = impulse.method_1019(normal.method_1021(-0.35 * falloff));
            } else if (tier == ManipulationTier.III) {

                // Tier III throws bodies outward along a shallow arc.
                impulse = normal.method_1021((1.7 + power * 0.15) * falloff).method_1031(0, 0.30 * falloff, 0);
            } else {

                // Every other tier and form pair gets a gentle outward shove of 0.45 × falloff.
                impulse = normal.method_1021(0.45 * falloff);
            }

            // The impulse adds to current velocity rather than replacing it; the flag after it
            // marks the velocity as changed.
            entity.method_5762(impulse.field_1352, impulse.field_1351, impulse.field_1350);

            entity.field_6037 = true;
            entity.field_6017 = 0f;

            // Only bodies whose impulse is above the small threshold get a slam mark.
            if (impulse.method_37267() > 0.0001) slam(entity, context.caster(), this);
        }

        // Fanning runs once after the loop, only where burning ground lies beneath the center.
        fan(context, center, radius);
    }

    /**
     * A knockback-only explosion at the impact, its knockback scaled with the cast's force.
     * Pulled back slightly along the cast direction when no entity was hit.
     */
    private void windBurst(SpellContext context, SpellProjectileEntity projectile,
                           class_243 center, double radius) {

        // With no entity hit, the burst is pulled back 0.25 units against the cast direction.
        if (context.targetEntity() == null) center = center.method_1020(context.direction().method_1021(0.25));

        // Negative force is clamped to 0, giving no knockback; force 8 gives 1.22 × 8^0.35 ≈ 2.53.
        float strength = (float) (1.22 * Math.pow(Math.max(0, context.force()), 0.35));

        // The burst breaks no blocks and deals no entity damage; its only output is knockback
        // scaled by strength.
        class_9749 behavior = new class_9749(false, false, Optional.of(strength), Optional.empty());

        // Explosion power is half the radius with a floor of 2.4 on the radius, so radius 1 gives
        // 1.2 and radius 3 gives 1.5. Both particle arguments use SpellExplosions.NOTHING, so the
        // next line supplies the visuals.
        class_1927 gale = context.world().method_8454(projectile, damageSource(context),
                behavior, center.field_1352, center.field_1351, center.field_1350, (float) (Math.max(2.4, radius) / 2.0), false,
                class_1937.class_7867.field_40888,
                SpellExplosions.NOTHING.get(),
                SpellExplosions.NOTHING.get(),
                class_3417.field_49044);

        // The visual explosion's size is at least 1.2, or 0.6 × radius when that is larger.
        SpellFx.explosion(context.world(), this, center, Math.max(1.2, radius * 0.6), 1);

        // A caster caught in their own burst takes no fall damage from it.
        class_3222 rider = context.casterPlayer();

        // Only a player caster is checked; a caster that is not a player leaves rider null and
        // gets no fall-damage exemption.
        if (rider != null && gale.method_8351().containsKey(rider)) rider.method_60984(true);
    }

    /** Spreads burning ground around the center, but only where burning ground is already underneath. */
    private void fan(SpellContext context, class_243 center, double radius) {
        // With no fanned ground in the column under the center, nothing spreads and no synergy is
        // announced.
        if (burningUnder(context, center) == null) return;

        MoManaConfig.GroundEffects cfg =
                MoManaConfig.get().groundEffects;

        // The multiplier has a floor of 1, so spreading never shrinks the area: radius 3 with
        // multiplier 2.5 gives 7.5, and with 0.5 gives 3.
        double spread = radius * Math.max(1.0, cfg.burningFanMultiplier);

        // The caster is spared from the new burning ground only when the form spares the caster;
        // otherwise null is passed.
        GroundEffectSpawner.ground(context.world(), center, spread,
                cfg.burningDurationTicks,
                GroundEffectType.BURNING,
                context.composition().form().sparesCaster() ? context.caster() : null);

        GroundSynergy.FANNED.announce(
                context.world(), center, context.caster());
    }

    /** Depths below the impact point checked for ground effects. */
    private static final double[] COLUMN_SAMPLES = {0, 1, 2};

    /** The ground effect at or below the impact that Mobilize fans, or null. */
    @Nullable
    private GroundEffectType burningUnder(SpellContext context,
                                                               class_243 center) {

        // Samples the impact point and 1 and 2 blocks below, returning the first match, so a
        // nearer layer wins.
        for (double drop : COLUMN_SAMPLES) {

            GroundEffectType ground =
                    GroundEffects.typeAt(context.world(), center.method_1023(0, drop, 0));

            // Only ground types whose synergy with Mobilize is FANNED count, not any ground
            // effect.
            if (GroundSynergy.between(ground, this)
                    == GroundSynergy.FANNED) return ground;
        }

        return null;
    }

    /** Marks the target for a momentum slam within the configured window. */
    private static void slam(class_1297 target, @Nullable class_1297 attacker, ManaManipulation thrower) {

        // Static so the catastrophes can call it with a null attacker; the multiplier comes from
        // the ground under the target when it is marked.
        MomentumSlams.mark(target,
                MoManaConfig.get().scaling.slamWindowTicks, attacker,
                GroundSynergy.multiplierUnder(target, thrower));
    }

    @Override
    public double projectileGravity() {

        // Far below the base 0.03, so Mobilize projectiles fly much flatter.
        return 0.005;
    }

    @Override
    public void configureProjectile(SpellContext context, SpellProjectileEntity projectile) {

        // Impact radius factor grows 0.35, 0.65, 0.95 across tiers; tier II pierces 1 target and
        // tier III pierces 3. Any other tier keeps the projectile's defaults.
        switch (context.composition().tier()) {

            case I -> projectile.setImpactRadius(SpellScaling.radius(context.area(), 0.35));

            case II -> {

                projectile.setImpactRadius(SpellScaling.radius(context.area(), 0.65));

                projectile.setPierce(1);
            }

            case III -> {

                projectile.setImpactRadius(SpellScaling.radius(context.area(), 0.95));

                projectile.setPierce(3);
            }
            default -> {
            }
        }
    }

    @Override
    protected void rider(SpellContext context, class_1309 target, double strength,
                         StatusTags.Snapshot before) {

        // A sneaking caster pulls the target toward themselves instead.
        if (strength > 1 || context.caster() == null || !context.caster().method_5715()) return;

        target.method_18799(pullVelocity(target.method_19538(), context.caster().method_19538(), strength));

        target.field_6037 = true;
    }

    /**
     * Velocity pulling a body at {@code target} horizontally toward {@code caster},
     * with a small upward lift; straight up when they share a column.
     */
    public static class_243 pullVelocity(class_243 target,
                                                             class_243 caster, double strength) {

        class_243 toward = caster.method_1020(target);

        class_243 flat = new class_243(toward.field_1352, 0, toward.field_1350);

        // Horizontal distance squared below 1e-6 means the two share a column, and the result is a
        // lift of 0.30 × strength.
        if (flat.method_1027() < 1.0E-6) return new class_243(0, 0.30 * strength, 0);

        // Target (0,0,0), caster (3,5,4), strength 1: flat (3,0,4) normalizes to (0.6,0,0.8),
        // scales to (0.54,0,0.72), then gains y 0.30; the height difference is ignored.
        return flat.method_1029().method_1021(0.9 * strength).method_1031(0, 0.30 * strength, 0);
    }

    @Override
    public CatastropheTable catastropheTable() {

        // A new table is built on each call; the trailing numbers go to CatastropheTable.add as
        // given, and Stumble passes none.
        return new CatastropheTable()
                .add(new Stumble(),         3.0)
                .add(new ViolentRecoil(),   2.0, 0.35)
                .add(new Slipstream(),      1.5, 0.9);
    }

    /**
     * Throws the caster backward and shoves, damages and slam-marks everything nearby.
     */
    private static final class ViolentRecoil implements CatastropheEffect {

        @Override
        public void apply(CatastropheContext ctx) {

            class_3218 world = ctx.world();

            class_243 at = ctx.origin();

            double strength = ctx.strength();

            // Strength 0.5 gives radius 6.5, a backward throw scaled by 2.75 and an upward boost
            // of 1.5.
            double radius = 4.0 + 5.0 * strength;

            // The cast direction is negated, so the caster is thrown away from where they aimed.
            class_243 launch = ctx.direction().method_22882().method_1021(1.5 + 2.5 * strength).method_1031(0, 1.0 + strength, 0);

            ctx.caster().method_5762(launch.field_1352, launch.field_1351, launch.field_1350);

            ctx.caster().field_6037 = true;

            ctx.caster().field_6017 = 0f;

            // The source names no attacker, so these hits are not credited to the caster.
            class_1282 source = ModDamageTypes.source(world, ModDamageTypes.MOBILIZE, null);

            for (class_1297 nearby : SpellEffects.entitiesAround(world, ctx.caster(), at, radius)) {

                double falloff = SpellEffects.falloff(at, nearby, radius);

                SpellEffects.push(nearby, at, (2.0 + 3.0 * strength) * falloff, 0.6 * falloff);

                SpellEffects.damage(nearby, source, (0.5 + 1.0 * strength) * falloff);

                // The slam is marked with no attacker and uses the registered Mobilize instance,
                // since this static class has no manipulation of its own.
                slam(nearby, null, ManaManipulations.MOBILIZE);
            }

            SpellFx.nova(world, ManaManipulations.MOBILIZE, at, radius, 1);
        }

        @Override
        public class_2561 description() {

            return class_2561.method_43471("catastrophe.mo_mana.mobilize");
        }
    }

    /** Pushes the caster, inflicts nausea and light damage. */
    private static final class Stumble implements CatastropheEffect {

        @Override
        public void apply(CatastropheContext ctx) {

            class_3218 world = ctx.world();

            class_243 at = ctx.origin();

            double s = ctx.strength();

            // The push origin is one direction step ahead of the caster's origin, so the shove
            // throws them backward with vertical 0.2.
            SpellEffects.push(ctx.caster(), at.method_1019(ctx.direction()), 1.0 + 1.5 * s, 0.2);

            // Nausea lasts 80 + 120 × strength ticks at amplifier 0, e.g. 140 ticks at strength
            // 0.5.
            SpellEffects.applyStatus(ctx.caster(), class_1294.field_5916,
                    (int) (80 + 120 * s), 0);

            SpellEffects.damage(ctx.caster(), ModDamageTypes.source(world, ModDamageTypes.MOBILIZE, null), 0.5 + 1.0 * s);

            SpellFx.pulse(world, ManaManipulations.MOBILIZE, at, 1.0);
        }

        @Override
        public class_2561 description() {
            return class_2561.method_43471("catastrophe.mo_mana.mobilize.minor");
        }
    }

    /**
     * Launches the caster hard, inflicts nausea and the Mobilize affliction on them, and
     * shoves, damages and slam-marks everything in a wide radius.
     */
    private static final class Slipstream implements CatastropheEffect {

        @Override
        public void apply(CatastropheContext ctx) {

            class_3218 world = ctx.world();

            class_243 at = ctx.origin();

            double strength = ctx.strength();

            // Strength 0.5 gives radius 12, a backward throw scaled by 4.5 and a lift of 3.0.
            double radius = 8.0 + 8.0 * strength;

            class_243 launch = ctx.direction().method_22882().method_1021(2.5 + 4.0 * strength).method_1031(0, 2.0 + 2.0 * strength, 0);

            ctx.caster().method_5762(launch.field_1352, launch.field_1351, launch.field_1350);

            ctx.caster().field_6037 = true;

            // Nausea is amplifier 1 here, lasting 200 + 200 × strength ticks.
            SpellEffects.applyStatus(ctx.caster(), class_1294.field_5916,
                    (int) (200 + 200 * strength), 1);

            // The caster's affliction uses a fixed amplifier of 3 and lasts 140 + 220 × strength
            // ticks, e.g. 250 at strength 0.5.
            ManaAfflictions.apply(ctx.caster(), ManaManipulations.MOBILIZE.id(), (int) (140 + 220 * strength), 3);

            class_1282 source = ModDamageTypes.source(world, ModDamageTypes.MOBILIZE, null);

            for (class_1297 nearby : SpellEffects.entitiesAround(world, ctx.caster(), at, radius)) {

                double falloff = SpellEffects.falloff(at, nearby, radius);

                SpellEffects.push(nearby, at, (4.0 + 5.0 * strength) * falloff, 1.0 * falloff);

                SpellEffects.damage(nearby, source, (1.0 + 2.0 * strength) * falloff);

                slam(nearby, null, ManaManipulations.MOBILIZE);
            }

            // The visual explosion is 0.6 × radius in size, while the nova covers the full radius.
            SpellFx.explosion(world, ManaManipulations.MOBILIZE, at, radius * 0.6, 2);

            SpellFx.nova(world, ManaManipulations.MOBILIZE, at, radius, 2);
        }

        @Override
        public class_2561 description() {

            return class_2561.method_43471("catastrophe.mo_mana.mobilize.severe");
        }
    }
}
