/*
 * Defines the destabilize manipulation: its particles, sounds, a 1.3 damage multiplier and damage
 * source, and the hooks that run on an entity hit, on a world hit and on projectile setup. Direct
 * hits are boosted when GroundSynergy finds a matching ground effect under the target. Afflictions
 * scale with magnitude and intensity. From tier II up, a world hit draws a chain of arcs through
 * nearby entities. The catastrophe table supplies three failure effects of rising severity, each
 * scaled by the context's strength and centred on its origin.
 */
package dev.solbevan.mo_mana.manipulation;

import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheEffect;
import dev.solbevan.mo_mana.catastrophe.CatastropheTable;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.effect.ManaAfflictions;
import dev.solbevan.mo_mana.entity.SpellProjectileEntity;
import dev.solbevan.mo_mana.ground.GroundEffectSpawner;
import dev.solbevan.mo_mana.ground.GroundSynergy;
import dev.solbevan.mo_mana.sound.ModSounds;
import dev.solbevan.mo_mana.spell.ManaArcs;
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
 * Destabilize — electric manipulation: arcs that chain through nearby targets and a heavy damage multiplier.
 */
public class DestabilizeManipulation extends ManaManipulation {

    public DestabilizeManipulation() {
        super("destabilize", 0xC8A2FF);
    }

    @Override public class_2394 trailParticle() { return class_2398.field_29644; }
    @Override public class_2394 impactParticle() { return class_2398.field_11248; }
    @Override public class_3414 castSound() { return ModSounds.DESTABILIZE_CAST; }
    @Override public class_3414 chargeStartSound() { return ModSounds.CHARGE_START_ELECTRIC; }
    @Override public class_3414 chargeHoldSound() { return ModSounds.CHARGE_HOLD_ELECTRIC; }
    @Override public class_3414 impactSound() { return ModSounds.DESTABILIZE_IMPACT; }

    @Override public double damageMultiplier() { return 1.3D; }

    @Override
    public class_1282 damageSource(SpellContext context) {
        return ModDamageTypes.source(context.world(), ModDamageTypes.DESTABILIZE, context.caster());
    }

    /**
     * Routes the hit through the base class, first asking GroundSynergy for a synergy under the
     * target; with none, the given power is used unchanged.
     */
    @Override
    public void affectEntity(SpellContext context, class_1297 target, double power, double intensity) {
        GroundSynergy synergy = GroundSynergy.under(target, this);

        // With a synergy, power is multiplied by its multiplier floored at 1.0, so a multiplier
        // below 1 never weakens the hit: power 2.0 with multiplier 1.5 becomes 3.0, and with 0.8
        // it stays 2.0.
        if (synergy == null) {
            super.affectEntity(context, target, power, intensity);
            return;
        }

        // Standing in a ground effect this manipulation synergizes with boosts the hit.
        super.affectEntity(context, target, power * Math.max(1.0D, synergy.multiplier()), intensity);
        // The synergy is announced only after the boosted hit has been applied, at the target's
        // position.
        synergy.announce(context.world(), target.method_19538(), context.caster());
    }

    @Override
    public void afflict(class_3218 world, @Nullable class_1297 source, class_1297 target, SpellMagnitude magnitude, double intensity) {
        // The duration from SpellScaling is scaled by intensity and truncated to whole ticks, so
        // an intensity of 0 yields 0 ticks.
        int ticks = (int) (SpellScaling.effectDurationTicks(magnitude.duration(), 0.5D) * intensity);
        ManaAfflictions.apply(target, id(), ticks, SpellScaling.afflictionAmplifier(magnitude, intensity));
    }

    @Override
    public void affectWorld(SpellContext context, class_243 center, double radius, double power) {
        class_3218 world = context.world();
        ManipulationTier tier = context.composition().tier();

        // The column height grows with radius but is capped at 8: radius 2 gives 5, and radius 5
        // or more gives 8.
        ManaArcs.column(world, center, Math.min(8.0D, 3.0D + radius), tier.ordinal());
        // Energized ground spans one block more than the hit radius plus the tier ordinal, and
        // lasts the configured ground duration.
        GroundEffectSpawner.energize(world, center, radius + 1.0D + tier.ordinal(),
            MoManaConfig.get().groundEffects.groundDurationTicks);

        if (tier == ManipulationTier.I) {
            return;
        }

        // Static arcing that chains from one nearby target to the next, capped by tier.
        class_243 previous = center.method_1031(0.0D, 0.4D, 0.0D);
        int arced = 0;

        // Arcs follow the order that entitiesAround returns, and each starts where the previous
        // one ended, so they form one chain rather than a star from the center.
        for (class_1297 other : SpellEffects.entitiesAround(world, context.caster(), center, radius)) {
            // Aims at a point 0.55 times method_17682 above the entity's position.
            class_243 arcTo = other.method_19538().method_1031(0.0D, other.method_17682() * 0.55D, 0.0D);
            ManaArcs.draw(world, previous, arcTo, tier.ordinal());
            previous = arcTo;

            // The cap is 3 plus twice the tier ordinal. Because the check follows the draw,
            // exactly that many arcs are drawn when enough entities are in range: 5 for ordinal 1
            // and 7 for ordinal 2.
            if (++arced >= 3 + tier.ordinal() * 2) {
                break;
            }
        }
    }

    @Override
    public double projectileGravity() {
        return 0.008D;
    }

    @Override
    public void configureProjectile(SpellContext context, SpellProjectileEntity projectile) {
        // Tier II gives pierce 1 and tier III gives pierce 2 plus homing; any other tier leaves
        // the projectile as it was.
        switch (context.composition().tier()) {
            case II -> projectile.setPierce(1);
            case III -> {
                projectile.setPierce(2);
                projectile.setHoming(true);
            }
            default -> {}
        }
    }

    @Override
    protected void rider(SpellContext context, class_1309 target, double power, StatusTags.Snapshot before) {
        // Applies only when power strictly exceeds 1.0, so a power of exactly 1.0 adds nothing;
        // the status class_1294.field_5909 is then applied with arguments 12 and 3.
        if (power > 1.0D) {
            SpellEffects.applyStatus(target, class_1294.field_5909, 12, 3);
        }
    }

    @Override
    public CatastropheTable catastropheTable() {
        // Lists three effects with the numbers 3.0, 2.0 and 1.5, the latter two also given 0.35
        // and 0.9. ExtractManipulation's table uses the same numbers, so only the effects differ
        // between the two.
        return new CatastropheTable()
            .add(new StaticShock(), 3.0D)
            .add(new UncontrolledDischarge(), 2.0D, 0.35D)
            .add(new ChainDetonation(), 1.5D, 0.9D);
    }

    /** Minor failure: a stinging shock to the caster. */
    private static final class StaticShock implements CatastropheEffect {

        @Override
        public void apply(CatastropheContext ctx) {
            class_3218 world = ctx.world();
            class_243 at = ctx.origin();
            // Every term scales linearly with strength: at strength 1 the column is 5 high, the
            // caster takes 2.5 damage and gets a 100-tick affliction at amplifier 1.
            double strength = ctx.strength();

            ManaArcs.column(world, at, 3.0D + 2.0D * strength, 1);
            // Passes null where damageSource passes the caster, so no entity is credited for this
            // damage.
            SpellEffects.damage(ctx.caster(), ModDamageTypes.source(world, ModDamageTypes.DESTABILIZE, null), 1.0D + 1.5D * strength);
            ManaAfflictions.apply(ctx.caster(), ManaManipulations.DESTABILIZE.id(), (int) (40.0D + 60.0D * strength), 1);
            SpellFx.pulse(world, ManaManipulations.DESTABILIZE, at, 1.0D);
        }

        @Override
        public class_2561 description() {
            return class_2561.method_43471("catastrophe.mo_mana.destabilize.minor");
        }
    }

    /** Moderate failure: a discharge that hurts the caster and everything nearby. */
    private static final class UncontrolledDischarge implements CatastropheEffect {

        @Override
        public void apply(CatastropheContext ctx) {
            class_3218 world = ctx.world();
            class_243 at = ctx.origin();
            double strength = ctx.strength();
            // At strength 0.5 the radius is 5, the column is 10 high, and the caster takes 3.25
            // damage plus a 150-tick affliction at amplifier 2.
            double radius = 3.0D + 4.0D * strength;

            ManaArcs.column(world, at, 8.0D + 4.0D * strength, 3);

            class_1282 source = ModDamageTypes.source(world, ModDamageTypes.DESTABILIZE, null);
            // The caster is damaged here directly, separately from the loop over nearby entities.
            SpellEffects.damage(ctx.caster(), source, 1.5D + 3.5D * strength);
            ManaAfflictions.apply(ctx.caster(), ManaManipulations.DESTABILIZE.id(), (int) (80.0D + 140.0D * strength), 2);

            for (class_1297 entity : SpellEffects.entitiesAround(world, ctx.caster(), at, radius)) {
                // Each nearby entity takes 1 + 3 × strength, scaled by its falloff from the origin
                // over the same radius.
                SpellEffects.damage(entity, source, (1.0D + 3.0D * strength) * SpellEffects.falloff(at, entity, radius));
            }

            SpellFx.nova(world, ManaManipulations.DESTABILIZE, at, radius, 1);
        }

        @Override
        public class_2561 description() {
            return class_2561.method_43471("catastrophe.mo_mana.destabilize");
        }
    }

    /**
     * Severe failure: arcs to every nearby entity, afflicting them along with the caster, and detonates.
     */
    private static final class ChainDetonation implements CatastropheEffect {

        @Override
        public void apply(CatastropheContext ctx) {
            class_3218 world = ctx.world();
            class_243 at = ctx.origin();
            double strength = ctx.strength();
            // At strength 1 the radius is 14, the column is 20 high, and the caster takes 8.5
            // damage plus a 400-tick affliction at amplifier 3.
            double radius = 7.0D + 7.0D * strength;

            ManaArcs.column(world, at, 14.0D + 6.0D * strength, 5);

            class_1282 source = ModDamageTypes.source(world, ModDamageTypes.DESTABILIZE, null);
            SpellEffects.damage(ctx.caster(), source, 3.5D + 5.0D * strength);
            ManaAfflictions.apply(ctx.caster(), ManaManipulations.DESTABILIZE.id(), (int) (160.0D + 240.0D * strength), 3);

            for (class_1297 entity : SpellEffects.entitiesAround(world, ctx.caster(), at, radius)) {
                // Unlike the tier arcs in affectWorld, every arc here starts at the origin, so the
                // arcs fan out instead of chaining. Each one aims at half of method_17682 above
                // the entity.
                class_243 arcTo = entity.method_19538().method_1031(0.0D, entity.method_17682() * 0.5D, 0.0D);
                ManaArcs.draw(world, at, arcTo, 2);

                // One falloff value scales both the damage and the affliction length, which is 120
                // ticks times falloff, truncated.
                double falloff = SpellEffects.falloff(at, entity, radius);
                SpellEffects.damage(entity, source, (2.0D + 4.0D * strength) * falloff);
                ManaAfflictions.apply(entity, ManaManipulations.DESTABILIZE.id(), (int) (120.0D * falloff), 2);
            }

            // The explosion covers 60% of the radius (8.4 at radius 14), while the nova covers the
            // full radius.
            SpellFx.explosion(world, ManaManipulations.DESTABILIZE, at, radius * 0.6D, 2);
            SpellFx.nova(world, ManaManipulations.DESTABILIZE, at, radius, 2);
        }

        @Override
        public class_2561 description() {
            return class_2561.method_43471("catastrophe.mo_mana.destabilize.severe");
        }
    }
}
