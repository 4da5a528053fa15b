/*
 * Condense manipulation: a quick cast on another living target first applies the affliction and
 * tracking, then picks a first stroke with firstStrokeVerb, either a partial hit plus a pin, a
 * partial hit alone, or a downward slam whose fall distance comes from slamFallDistance. Area
 * effects move entities according to the spell form and tier, then always stir dripstone rain and
 * a ground wave. Projectiles are set to impale, with an impact radius scaled by tier. The
 * catastrophe table weighs three backlash effects on the caster, two of which build timed conjured
 * structures around the caster's feet.
 */
package dev.solbevan.mo_mana.manipulation;

import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheEffect;
import dev.solbevan.mo_mana.catastrophe.CatastropheTable;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.effect.ManaAfflictions;
import dev.solbevan.mo_mana.entity.SpellProjectileEntity;
import dev.solbevan.mo_mana.rune.AffectedTracker;
import dev.solbevan.mo_mana.sound.ModSounds;
import dev.solbevan.mo_mana.spell.ModDamageTypes;
import dev.solbevan.mo_mana.spell.SpellEffects;
import dev.solbevan.mo_mana.spell.SpellFx;
import dev.solbevan.mo_mana.spell.SpellMagnitude;
import dev.solbevan.mo_mana.spell.SpellScaling;
import dev.solbevan.mo_mana.spell.StatusTags;
import dev.solbevan.mo_mana.world.ConjuredStructureManager;
import dev.solbevan.mo_mana.world.DripstoneStorms;

import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2388;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

import org.jetbrains.annotations.Nullable;

/**
 * Condense manipulation.
 *
 * <p>First stroke: on a grounded target the spike lands as a hit and, where
 * {@link SpellProjectileEntity#canImpale} allows, impales it; otherwise it
 * is a plain hit. On an airborne target the first stroke is a slam instead:
 * a heavy downward impulse with a fall distance capped through
 * {@code maxSlamDamage}.
 *
 * <p>Rider: above strength 1.0 the target is slowed.
 */
public class CondenseManipulation extends ManaManipulation {

    /**
     * Share of the composed damage that a slam turns into fall distance, before the maxSlamDamage
     * cap is applied.
     */
    private static final double SLAM_SHARE = 0.60;

    /** Share of the composed damage a grounded spike lands as an immediate hit. */
    private static final double SPIKE_SHARE = 0.35;

    /**
     * Passed as the downward vertical component of the impulse given to an airborne target.
     */
    private static final double SLAM_SPEED = 1.6;

    public CondenseManipulation() {
        super("condense", 0x8B6A45);
    }

    @Override
    public class_2394 trailParticle() {
        return new class_2388(class_2398.field_11217, class_2246.field_10340.method_9564());
    }

    @Override
    public class_2394 impactParticle() {
        return new class_2388(class_2398.field_11217, class_2246.field_28888.method_9564());
    }

    @Override
    public class_3414 castSound() { return ModSounds.CONDENSE_CAST; }

    @Override
    public class_3414 impactSound() { return ModSounds.CONDENSE_IMPACT; }

    /** The spike strikes hard. */
    @Override
    public double damageMultiplier() { return 1.05; }

    @Override
    public class_1282 damageSource(SpellContext ctx) {
        return ModDamageTypes.source(ctx.world(), ModDamageTypes.CONDENSE, ctx.caster());
    }

    @Override
    public void afflict(class_3218 world, @Nullable class_1297 source, class_1297 target,
                        SpellMagnitude magnitude, double severity) {
        // The base duration is scaled by severity and then truncated, so a base of 100 ticks at
        // severity 0.5 gives 50, and severity 0 gives 0.
        int ticks = (int) (SpellScaling.effectDurationTicks(magnitude.duration(), 1.0) * severity);
        ManaAfflictions.apply(target, id(), ticks, SpellScaling.afflictionAmplifier(magnitude, severity));
    }

    /** Physical shape of the first stroke, by whether the target is grounded and impalable. */
    public enum FirstStrokeVerb { IMPALE, SLAM, STRIKE }

    /** Grounded + impalable ⇒ pin; grounded + anything else ⇒ hard strike; airborne ⇒ slam. Pure. */
    public static FirstStrokeVerb firstStrokeVerb(boolean onGround, boolean canImpale) {
        // An airborne target always gets a slam, whatever canImpale says.
        if (!onGround) return FirstStrokeVerb.SLAM;
        return canImpale ? FirstStrokeVerb.IMPALE : FirstStrokeVerb.STRIKE;
    }

    /**
     * Fall distance (blocks) that converts a slam's share of the composed
     * damage into fall damage, capped at {@code maxSlamDamage}. The base of
     * three blocks is added on top of the damage.
     */
    public static double slamFallDistance(double power, double damageMultiplier) {
        // Worked example: with a cap of 10 and composed damage of 20, the share is 12, min gives
        // 10, and the result is 13 blocks; a negative damage value is clamped to 0, leaving 3
        // blocks.
        double cap = MoManaConfig.get().scaling.maxSlamDamage;
        double damage = Math.min(cap, SpellScaling.damage(power, damageMultiplier) * SLAM_SHARE);
        return 3.0 + Math.max(0.0, damage);
    }

    @Override
    public boolean quickCast(SpellContext ctx) {
        // A non-living target and the caster itself both fall back to the base quick cast, so only
        // another living entity gets a first stroke.
        if (!(ctx.targetEntity() instanceof class_1309 living) || living == ctx.caster()) {
            return super.quickCast(ctx);
        }
        class_3218 world = ctx.world();
        // This is the full composed damage; impale and strike land only SPIKE_SHARE of it, and the
        // slam works its own amount out through slamFallDistance.
        double spikeDamage = SpellScaling.damage(ctx.power(), damageMultiplier());
        FirstStrokeVerb verb = firstStrokeVerb(living.method_24828(),
                SpellProjectileEntity.canImpale(living));

        // Evaluated before the affliction and any damage are applied, so it sees the target as it
        // was when the cast began.
        boolean counts = countsAsPractice(ctx, living);
        afflict(world, ctx.caster(), living, ctx.magnitude(), 1.0);
        AffectedTracker.note(living, ctx.caster(), this,
                SpellScaling.effectDurationTicks(ctx.magnitude().duration(), 1.0));

        switch (verb) {
            case IMPALE -> {
                // Hit, then pin the target with the spike.
                SpellEffects.damage(living, damageSource(ctx), spikeDamage * SPIKE_SHARE);
                // If skewering fails, the partial hit has already landed, but the sound and burst
                // are skipped and the practice result is returned at once.
                if (!SpellProjectileEntity.skewer(ctx, living)) return counts;
                world.method_43128(null, living.method_23317(), living.method_23318(), living.method_23321(),
                        class_3417.field_28033, class_3419.field_15245, 1.0f, 0.8f);
                SpellFx.burst(world, ManaManipulations.CONDENSE,
                        living.method_19538(), 1.2, 24);
            }
            case SLAM -> {
                living.method_18800(0.0, -SLAM_SPEED, 0.0);
                living.field_6037 = true;
                // Math.max keeps a larger existing fall distance, so a target that has already
                // fallen 20 blocks keeps 20 instead of dropping to 13.
                living.field_6017 = Math.max(living.field_6017,
                        (float) slamFallDistance(ctx.power(), damageMultiplier()));
                world.method_43128(null, living.method_23317(), living.method_23318(), living.method_23321(),
                        class_3417.field_15026, class_3419.field_15245, 1.0f, 0.7f);
                SpellFx.burst(world, ManaManipulations.CONDENSE, new class_243(living.method_23317(), living.method_23323(0.5), living.method_23321()), 1.0, 20);
            }
            case STRIKE -> {
                // Not impalable: a hard direct strike, no pin.
                SpellEffects.damage(living, damageSource(ctx), spikeDamage * SPIKE_SHARE);
            }
        }
        return counts;
    }

    @Override
    public double projectileGravity() {
        return 0.09;
    }

    @Override
    public void affectWorld(SpellContext ctx, class_243 c, double radius, double power) {
        // The form is matched by the path of its id; only "blast" and "nova" add motion, and any
        // other form only gets the flag and the stone disturbance.
        String form = ctx.composition().form().id().method_12832();
        ManipulationTier tier = ctx.composition().tier();
        for (class_1297 e : SpellEffects.entitiesAround(ctx.world(), ctx.caster(), c, radius)) {
            double f = SpellEffects.falloff(c, e, radius);
            // The vector points from the entity toward the centre; nova skips entities whose
            // squared distance is 1.0e-4 or less, because a near-zero vector cannot be normalised
            // safely.
            class_243 toward = c.method_1020(e.method_19538());
            if (form.equals("blast")) {
                // Blast: an upward throw that grows with tier.
                e.method_5762(0.0, (0.25 + 0.22 * (tier.ordinal() + 1)) * f, 0.0);
            } else if (form.equals("nova") && toward.method_1027() > 1.0e-4) {
                // Nova: a small lift at I, push outward at II, pull inward at III.
                if (tier == ManipulationTier.I) {
                    e.method_5762(0.0, 0.18 * f, 0.0);
                } else {
                    // The negative factor at tier II pushes entities away from the centre, and the
                    // positive 0.42 at III pulls them toward it; the vertical part of this vector
                    // is dropped in favour of a fixed 0.12 lift.
                    class_243 pull = toward.method_1029().method_1021((tier == ManipulationTier.II ? -0.35 : 0.42) * f);
                    e.method_5762(pull.field_1352, 0.12 * f, pull.field_1350);
                }
            }
            // Set on every entity in range, including those that received no motion from either
            // form.
            e.field_6037 = true;
        }
        // Runs after the entity loop for every form and tier, even when no entity was found.
        disturbTheStone(ctx, c, radius, tier);
    }

    /**
     * Stirs dripstone rain and a ground wave around the affected area.
     */
    private static void disturbTheStone(SpellContext ctx, class_243 c, double radius, ManipulationTier tier) {
        // A missing caster passes a null UUID to both storm calls.
        UUID caster = ctx.caster() == null ? null : ctx.caster().method_5667();
        DripstoneStorms.rain(ctx.world(), c, radius, tier, caster);
        DripstoneStorms.wave(ctx.world(), c, radius, tier, caster);
    }

    @Override
    public void configureProjectile(SpellContext ctx, SpellProjectileEntity projectile) {
        projectile.setImpaling(true);
        // The tier picks the area factor: 0.3 at I, 0.4 at II and 1.15 at III, so tier III hits a
        // much wider impact radius.
        switch (ctx.composition().tier()) {
            case I -> projectile.setImpactRadius(SpellScaling.radius(ctx.area(), 0.3));
            case II -> projectile.setImpactRadius(SpellScaling.radius(ctx.area(), 0.4));
            case III -> projectile.setImpactRadius(SpellScaling.radius(ctx.area(), 1.15));
        }
    }

    @Override
    public void affectProjectileImpact(SpellContext ctx, SpellProjectileEntity projectile, class_243 c, double radius, double power) {
        // No extra effect on projectile impact.
    }

    @Override
    protected void rider(SpellContext ctx, class_1309 victim, double severity, StatusTags.Snapshot outsider) {
        // Only severities above 1.0 apply the status, at 30 ticks per unit of severity and
        // amplifier 3; severity 2 gives 60 ticks.
        if (severity > 1.0) {
            SpellEffects.applyStatus(victim, class_1294.field_5909, (int) (30 * severity), 3);
        }
    }

    @Override
    public CatastropheTable catastropheTable() {
        // Gritstorm carries weight 3.0, so it is the heaviest entry against 2.0 and 1.5; the two
        // later entries also pass a third argument.
        return new CatastropheTable()
                .add(new Gritstorm(), 3.0)
                .add(new ErraticSolidification(), 2.0, 0.35)
                .add(new Entombment(), 1.5, 0.9);
    }

    // --- Condense catastrophes ---------------------------------------
    private static final class Gritstorm implements CatastropheEffect {
        /**
         * Minor backlash on the caster, scaled by strength: at strength 1 the two statuses last
         * 120 and 150 ticks and the damage is 1.5.
         */
        @Override public void apply(CatastropheContext ctx) {
            class_3218 world = ctx.world();
            class_243 c = ctx.origin();
            double s = ctx.strength();
            SpellEffects.applyStatus(ctx.caster(), class_1294.field_5919, (int) (50 + 70 * s), 0);
            SpellEffects.applyStatus(ctx.caster(), class_1294.field_5909, (int) (60 + 90 * s), 1);
            SpellEffects.damage(ctx.caster(), ModDamageTypes.source(world, ModDamageTypes.CONDENSE, null), 0.5 + 1.0 * s);
            SpellFx.rain(world, ManaManipulations.CONDENSE,
                    c.method_1031(0.0, 2.0, 0.0), 1.5, 40);
        }

        @Override public class_2561 description() {
            return class_2561.method_43471("catastrophe.mo_mana.condense.minor");
        }
    }

    private static final class ErraticSolidification implements CatastropheEffect {
        @Override public void apply(CatastropheContext ctx) {
            class_3218 world = ctx.world();
            ConjuredStructureManager manager = ConjuredStructureManager.get(world);
            class_2338 feet = ctx.caster().method_24515();
            // Shell lifetime in ticks; strength 0.5 gives 80 + 100 = 180, and the same value is
            // reused as the affliction duration.
            int duration = (int) (80 + 200 * ctx.strength());
            ConjuredStructureManager.Structure shell = manager.newStructure(world,
                    ctx.caster().method_5667(), ctx.manipulation().id(), duration);
            // Covers a 3 by 4 by 3 box from one block below the feet to two above, skipping the
            // two cells the caster occupies.
            for (class_2338 p : class_2338.method_10097(feet.method_10069(-1, -1, -1), feet.method_10069(1, 2, 1))) {
                // The two cells the caster stands in stay open.
                boolean casterCell = p.method_10263() == feet.method_10263() && p.method_10260() == feet.method_10260()
                        && p.method_10264() >= feet.method_10264() && p.method_10264() <= feet.method_10264() + 1;
                // Only cells whose current block state passes method_45474 get a block, so other
                // blocks in the box are left untouched.
                if (!casterCell && world.method_8320(p).method_45474()) {
                    manager.place(world, shell, p.method_10062(),
                            ctx.manipulation().structureBlock(ManipulationTier.III, 1.0 + ctx.strength()));
                }
            }
            // Commit is called once, after every placement has been added to the shell.
            manager.commit(world, shell);
            ManaAfflictions.apply(ctx.caster(), ManaManipulations.CONDENSE.id(), duration, 2);
            SpellEffects.damage(ctx.caster(), ModDamageTypes.source(world, ModDamageTypes.CONDENSE, null), 1.0 + 1.5 * ctx.strength());
            SpellFx.explosion(world, ManaManipulations.CONDENSE, ctx.origin(), 2.0, 1);
        }

        @Override public class_2561 description() {
            return class_2561.method_43471("catastrophe.mo_mana.condense");
        }
    }

    private static final class Entombment implements CatastropheEffect {
        @Override public void apply(CatastropheContext ctx) {
            class_3218 world = ctx.world();
            ConjuredStructureManager manager = ConjuredStructureManager.get(world);
            class_2338 feet = ctx.caster().method_24515();
            double s = ctx.strength();
            // Tomb lifetime in ticks; strength 1 gives 600, which is also used for the affliction
            // and the status.
            int duration = (int) (200 + 400 * s);
            ConjuredStructureManager.Structure tomb = manager.newStructure(world,
                    ctx.caster().method_5667(), ctx.manipulation().id(), duration);
            // A 5 by 5 by 5 box from one below the feet to three above, with no cell skipped,
            // unlike the shell above, so the caster's own cells can be filled too.
            for (class_2338 p : class_2338.method_10097(feet.method_10069(-2, -1, -2), feet.method_10069(2, 3, 2))) {
                if (world.method_8320(p).method_45474()) {
                    manager.place(world, tomb, p.method_10062(),
                            ctx.manipulation().structureBlock(ManipulationTier.III, 2.0 + s));
                }
            }
            manager.commit(world, tomb);
            ManaAfflictions.apply(ctx.caster(), ManaManipulations.CONDENSE.id(), duration, 3);
            // This status lasts as long as the tomb itself, at amplifier 2.
            SpellEffects.applyStatus(ctx.caster(), class_1294.field_5901, duration, 2);
            SpellEffects.damage(ctx.caster(), ModDamageTypes.source(world, ModDamageTypes.CONDENSE, null), 3.0 + 4.0 * s);
            SpellFx.explosion(world, ManaManipulations.CONDENSE, ctx.origin(), 3.0, 2);
        }

        @Override public class_2561 description() {
            return class_2561.method_43471("catastrophe.mo_mana.condense.severe");
        }
    }
}
