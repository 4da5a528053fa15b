package dev.solbevan.mo_mana.manipulation;

import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheEffect;
import dev.solbevan.mo_mana.catastrophe.CatastropheTable;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.effect.ManaAfflicted;
import dev.solbevan.mo_mana.effect.ManaAfflictions;
import dev.solbevan.mo_mana.entity.SpellProjectileEntity;
import dev.solbevan.mo_mana.ground.CloudType;
import dev.solbevan.mo_mana.ground.GroundEffectSpawner;
import dev.solbevan.mo_mana.ground.GroundEffectType;
import dev.solbevan.mo_mana.mana.ManaManager;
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
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3414;

import org.jetbrains.annotations.Nullable;

/**
 * Liquefy — water / flow. Drenches and drowns, smothers fire, and lifts
 * entities caught in a blast.
 */
public class LiquefyManipulation extends ManaManipulation {

    /** Cap on the radius that {@link #douse} scans, to bound server work. */
    private static final double MAX_WATER_RADIUS = 8.0;

    public LiquefyManipulation() {
        super("liquefy", 0x3FA9F5);
    }

    @Override public class_2394 trailParticle() { return class_2398.field_11202; }
    @Override public class_2394 impactParticle() { return class_2398.field_11241; }

    @Override public class_3414 castSound() { return ModSounds.LIQUEFY_CAST; }
    @Override public class_3414 impactSound() { return ModSounds.LIQUEFY_IMPACT; }

    /** Soft on contact — it breaks up rather than strikes. */
    @Override public double damageMultiplier() { return 0.55; }

    @Override public boolean dealsDirectDamage() { return false; }

    @Override
    public class_1282 damageSource(SpellContext context) {
        return ModDamageTypes.source(context.world(), ModDamageTypes.LIQUEFY, context.caster());
    }

    @Override
    public void afflict(class_3218 world, @Nullable class_1297 source, class_1297 target,
                        SpellMagnitude magnitude, double intensity) {
        // Soaks out fire.
        target.method_20803(0);
        // Carried by the flow from the source, or from just below the target when there is none.
        class_243 origin = source == null ? target.method_19538().method_1023(0, 1, 0) : source.method_19538();
        // Both push amounts scale linearly with intensity: knockback(force, 1.9) × intensity and
        // 0.35 × intensity.
        SpellEffects.push(target, origin, SpellScaling.knockback(magnitude.force(), 1.9) * intensity, 0.35 * intensity);
        // The 0.6 factor makes this affliction shorter than Ignite's, which uses 1.0 for the same
        // magnitude.
        int duration = (int) (SpellScaling.effectDurationTicks(magnitude.duration(), 0.6) * intensity);
        ManaAfflictions.apply(target, id(), duration, SpellScaling.afflictionAmplifier(magnitude, intensity));
    }

    @Override
    public void affectWorld(SpellContext context, class_243 center, double radius, double power) {
        class_3218 world = context.world();
        ManipulationTier tier = context.composition().tier();

        // Always: a downpour — the clearest read of "this one is water".
        SpellFx.rain(world, ManaManipulations.LIQUEFY, center.method_1031(0, 1.5, 0), radius / 2, (int) Math.min(120, radius * 20));

        if (tier == ManipulationTier.I) {
            // A minor surge just damps and carries things; it spoils nothing and
            // leaves no water behind. A gentle launch is kept (blast only).
            if (context.composition().form().id().method_12832().equals("blast")) {
                liftCaughtEntities(context, center, radius, 0.45 + power * 0.08);
            }
            return;
        }

        // Fire blocks are cleared before the wet ground is laid over the same radius.
        douse(world, center, radius);
        MoManaConfig.GroundEffects ground = MoManaConfig.get().groundEffects;
        GroundEffectSpawner.ground(world, center, radius, ground.groundDurationTicks, GroundEffectType.WET);

        // A blast carries caught entities up off the ground, higher on the broken tier.
        if (context.composition().form().id().method_12832().equals("blast")) {
            // Tier II starts at 0.75 and tier III at 1.05, plus 0.1 × power, so power 3 on tier
            // III gives 1.35.
            double lift = (tier == ManipulationTier.II ? 0.75 : 1.05) + power * 0.1;
            liftCaughtEntities(context, center, radius, lift);
        }

        // Only tier III adds the cloud, using the configured cloud and ground durations.
        if (tier == ManipulationTier.III) {
            GroundEffectSpawner.cloud(world, center, radius, ground.cloudDurationTicks,
                    ground.groundDurationTicks, CloudType.DOWNPOUR);
        }
    }

    /**
     * Lifts entities caught in the flow upward, scaled by distance from the
     * centre, and slows their horizontal motion.
     */
    private static void liftCaughtEntities(SpellContext ctx, class_243 center, double radius, double liftSpeed) {
        for (class_1297 entity : SpellEffects.entitiesAround(
                ctx.world(), ctx.caster(), center, radius)) {
            // Horizontal speed is cut to 70%; vertical speed becomes the larger of the current
            // value and lift × falloff, so an entity already rising faster keeps its speed, while
            // a falling one is turned upward. Lift 1.0 at factor 0.5 sets at least 0.5.
            double factor = SpellEffects.falloff(center, entity, radius);
            class_243 vel = entity.method_18798();
            entity.method_18800(vel.field_1352 * 0.7, Math.max(vel.field_1351, liftSpeed * factor), vel.field_1350 * 0.7);
            entity.field_6037 = true;
        }
    }

    /**
     * Douses every fire block in a sphere. Capped so a huge water surge cannot
     * become an unbounded block scan.
     */
    private static void douse(class_3218 world, class_243 center, double radius) {
        // The cube half-size is the radius capped at 8 and rounded up, so radius 2.3 scans a 7×7×7
        // box of 343 positions; the sphere test below uses the uncapped radius, but nothing
        // outside the box is reached.
        int r = (int) Math.ceil(Math.min(radius, MAX_WATER_RADIUS));
        class_2338 origin = class_2338.method_49638(center);
        for (class_2338 pos : class_2338.method_10097(
                origin.method_10069(-r, -r, -r), origin.method_10069(r, r, r))) {
            // Squared distance is compared with radius squared, skipping the cube's corners
            // without a square root.
            if (pos.method_19770(center) > radius * radius) continue;
            // Only blocks matching class_2246.field_10036 are replaced, with the default state of
            // class_2246.field_10124.
            if (world.method_8320(pos).method_27852(class_2246.field_10036)) {
                world.method_8501(pos, class_2246.field_10124.method_9564());
            }
        }
    }

    /** Gravity of the surge projectile, so it reads as weighty and downward. */
    @Override
    public double projectileGravity() {
        return 0.055;
    }

    @Override
    public void configureProjectile(SpellContext context, SpellProjectileEntity projectile) {
        // Higher tiers widen the impact; a broken surge also pierces.
        switch (context.composition().tier()) {
            case III -> {
                projectile.setImpactRadius(SpellScaling.radius(context.area(), 1.1));
                projectile.setPierce(2);
            }
            case II -> projectile.setImpactRadius(SpellScaling.radius(context.area(), 0.8));
            case I -> { }
        }
    }

    /** Marks the target as drowning, credited to the caster when there is one. */
    @Override
    protected void rider(SpellContext context, class_1309 target, double intensity,
                         StatusTags.Snapshot before) {
        // Targets that are not ManaAfflicted get no drowning mark. The length is the configured
        // drowningTicks times intensity, truncated, and the caster's method_5667 value is passed,
        // or null without a caster.
        if (!(target instanceof ManaAfflicted afflicted)) return;
        afflicted.mo_mana$markDrowning(
                (int) (MoManaConfig.get().tags.drowningTicks * intensity),
                context.caster() == null ? null : context.caster().method_5667());
    }

    @Override
    public CatastropheTable catastropheTable() {
        // Same weights as Ignite's table: 3.0 for the minor effect and 2.0 and 1.5 for the others,
        // which also carry 0.35 and 0.9.
        return new CatastropheTable()
                .add(new Seepage(), 3.0)
                .add(new LossOfCohesion(), 2.0, 0.35)
                .add(new TotalDissolution(), 1.5, 0.9);
    }

    private static final class Seepage implements CatastropheEffect {
        @Override
        public void apply(CatastropheContext ctx) {
            var world = ctx.world(); var at = ctx.origin(); double scale = ctx.strength();
            var mana = ManaManager.of(ctx.caster());
            // The drain is 5% of max mana times (0.5 + strength); at strength 1 that is 7.5%,
            // along with a 160-tick amplifier-1 affliction.
            mana.addMana(-(mana.getMaxMana() * 0.05 * (0.5 + scale)));
            ManaAfflictions.apply(ctx.caster(), ManaManipulations.LIQUEFY.id(),
                    (int) (60 + 100 * scale), 1);
            SpellFx.rain(world, ManaManipulations.LIQUEFY, at.method_1031(0, 1.5, 0), 0.8, 50);
        }

        @Override
        public class_2561 description() {
            return class_2561.method_43471("catastrophe.mo_mana.liquefy.minor");
        }
    }

    private static final class LossOfCohesion implements CatastropheEffect {
        @Override
        public void apply(CatastropheContext ctx) {
            var world = ctx.world(); var at = ctx.origin(); double scale = ctx.strength();
            var mana = ManaManager.of(ctx.caster());
            // At strength 1: 22.5% of max mana drained, a 360-tick amplifier-2 affliction, 2.0
            // damage and a push from a point two blocks above the origin.
            mana.addMana(-(mana.getMaxMana() * 0.15 * (0.5 + scale)));
            ManaAfflictions.apply(ctx.caster(), ManaManipulations.LIQUEFY.id(),
                    (int) (140 + 220 * scale), 2);
            SpellEffects.damage(ctx.caster(), ModDamageTypes.source(world, ModDamageTypes.LIQUEFY, null),
                    0.5 + 1.5 * scale);
            SpellEffects.push(ctx.caster(), at.method_1031(0, 2, 0), 0.4 * scale, -0.2);
            SpellFx.rain(world, ManaManipulations.LIQUEFY, at.method_1031(0, 2, 0), 2.0, 150);
            SpellFx.nova(world, ManaManipulations.LIQUEFY, at, 3.0, 1);
        }

        @Override
        public class_2561 description() {
            return class_2561.method_43471("catastrophe.mo_mana.liquefy");
        }
    }

    private static final class TotalDissolution implements CatastropheEffect {
        @Override
        public void apply(CatastropheContext ctx) {
            var world = ctx.world(); var at = ctx.origin(); double scale = ctx.strength();
            var mana = ManaManager.of(ctx.caster());
            // The drain is 33% × (0.5 + strength), so strength 1 takes 49.5% of max mana; the
            // affliction is 600 ticks at amplifier 3 and the damage is 5.5.
            mana.addMana(-(mana.getMaxMana() * 0.33 * (0.5 + scale)));
            ManaAfflictions.apply(ctx.caster(), ManaManipulations.LIQUEFY.id(),
                    (int) (260 + 340 * scale), 3);
            SpellEffects.applyStatus(ctx.caster(), class_1294.field_5901, (int) (200 + 260 * scale), 2);
            SpellEffects.applyStatus(ctx.caster(), class_1294.field_5909, (int) (160 + 200 * scale), 2);
            SpellEffects.damage(ctx.caster(), ModDamageTypes.source(world, ModDamageTypes.LIQUEFY, null),
                    2.0 + 3.5 * scale);
            // The douse radius is 4 + 4 × strength, but douse caps its scan at 8, so strengths
            // above 1 clear no wider area.
            LiquefyManipulation.douse(world, at, 4.0 + 4.0 * scale);
            SpellFx.rain(world, ManaManipulations.LIQUEFY, at.method_1031(0, 2.5, 0), 3.0, 300);
            SpellFx.nova(world, ManaManipulations.LIQUEFY, at, 5.0, 2);
        }

        @Override
        public class_2561 description() {
            return class_2561.method_43471("catastrophe.mo_mana.liquefy.severe");
        }
    }
}
