/*
 * Defines the Project manipulation as a ManaManipulation subclass with fixed particles and sounds,
 * a 1.5 damage multiplier and projectiles that have no gravity. A projectile homes or pierces
 * depending on the rune and the composition tier, and tiers II and III pull or push nearby
 * entities. Hits also apply an affliction and a short status rider. Failed casts draw from a
 * three-entry catastrophe table whose effects hurt the caster and scatter shard projectiles, and
 * in the severe case also drain mana.
 */
package dev.solbevan.mo_mana.manipulation;

import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheEffect;
import dev.solbevan.mo_mana.catastrophe.CatastropheTable;
import dev.solbevan.mo_mana.effect.ManaAfflictions;
import dev.solbevan.mo_mana.entity.SpellProjectileEntity;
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
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3414;

import org.jetbrains.annotations.Nullable;

/** Project: the discarded force. Outward, loud, a shove and a shatter. */
public class ProjectManipulation extends ManaManipulation {

    public ProjectManipulation() {
        super("project", 0xE86AF0);
    }

    @Override public class_2394 trailParticle() { return class_2398.field_11249; }
    @Override public class_2394 impactParticle() { return class_2398.field_11215; }
    @Override public class_3414 castSound() { return ModSounds.PROJECT_CAST; }
    @Override public class_3414 impactSound() { return ModSounds.PROJECT_IMPACT; }

    @Override
    public double damageMultiplier() {
        return 1.5;
    }

    @Override
    public class_1282 damageSource(SpellContext context) {
        return ModDamageTypes.source(context.world(), ModDamageTypes.PROJECT, context.caster());
    }

    @Override
    public void afflict(class_3218 world, @Nullable class_1297 source, class_1297 target, SpellMagnitude magnitude, double intensity) {
        // The duration comes from the magnitude with factor 0.45 and is scaled by intensity, then
        // truncated: a 200-tick base at intensity 0.5 gives 100 ticks.
        ManaAfflictions.apply(target, id(),
                (int) (SpellScaling.effectDurationTicks(magnitude.duration(), 0.45) * intensity),
                SpellScaling.afflictionAmplifier(magnitude, intensity));
    }

    @Override
    public double projectileGravity() {
        return 0.0; // an unwavering shove
    }

    @Override
    public void configureProjectile(SpellContext context, SpellProjectileEntity projectile) {
        // Non-terminal runes home in; terminal ones pierce, more so at higher tiers.
        if (!context.rune().isTerminal()) {
            // Returning here means a non-terminal rune never gets pierce or an impact radius,
            // whatever the tier.
            projectile.setHoming(true);
            return;
        }
        if (context.composition().tier() == ManipulationTier.II) {
            projectile.setPierce(2);
        } else if (context.composition().tier() == ManipulationTier.III) {
            projectile.setPierce(4);
            // Only tier III widens the impact, to SpellScaling.radius of the spell's area with
            // factor 0.8.
            projectile.setImpactRadius(SpellScaling.radius(context.area(), 0.8));
        }
    }

    @Override
    public void affectWorld(SpellContext context, class_243 center, double radius, double power) {
        ManipulationTier tier = context.composition().tier();
        String form = context.composition().form().id().method_12832();

        if (tier == ManipulationTier.I) return; // tier I has no area effect

        // Each entity returned for this center and radius gets its own impulse, weakened by its
        // falloff.
        for (class_1297 entity : SpellEffects.entitiesAround(context.world(), context.caster(), center, radius)) {
            // The offset runs from the entity to the center, so a positive scale pulls inward and
            // a negative one pushes outward.
            class_243 delta = center.method_1020(entity.method_19538());
            double falloff = SpellEffects.falloff(center, entity, radius);
            // Entities almost exactly at the center are skipped, so no direction is taken from a
            // near-zero offset.
            if (delta.method_1027() <= 0.0001) continue;

            // Tier II pulls toward the center, tier III pushes outward; nova reverses both.
            double direction = tier == ManipulationTier.II ? 0.45 : -0.8;
            // A tier III nova turns −0.8 into 0.8 and pulls inward, while a tier II nova gives
            // −0.45 and pushes outward.
            if (form.equals("nova")) direction *= -1.0;

            // For a non-nova tier III spell with falloff 0.5, the impulse has length 0.4 and
            // points away from the center.
            class_243 impulse = delta.method_1029().method_1021(direction * falloff);
            // Only the horizontal parts of the impulse are used; the vertical part is a fixed 0.08
            // times one more than the tier's ordinal.
            entity.method_5762(impulse.field_1352, 0.08 * (tier.ordinal() + 1), impulse.field_1350);
            entity.field_6037 = true;
        }
    }

    @Override
    protected void rider(SpellContext context, class_1309 target, double strength, StatusTags.Snapshot before) {
        // The rider lasts 100 ticks per unit of strength at amplifier 0, so strength 0.5 gives 50
        // ticks.
        SpellEffects.applyStatus(target, class_1294.field_5912, (int) (100 * strength), 0);
    }

    @Override
    public CatastropheTable catastropheTable() {
        // A new table is built on each call, and the two heavier effects each get a second number
        // after their first.
        return new CatastropheTable()
                .add(new Backwash(), 3.0)
                .add(new ArcaneFeedback(), 2.0, 0.35)
                .add(new Unmaking(), 1.5, 0.9);
    }

    /** Minor: the spell turns on the channeller. */
    private static final class Backwash implements CatastropheEffect {
        @Override
        public void apply(CatastropheContext ctx) {
            class_3218 world = ctx.world();
            class_243 at = ctx.origin();
            double strength = ctx.strength();

            // The damage source has no attacker, and the caster takes 1 + 1.5 × strength, which is
            // 2.5 at strength 1.
            SpellEffects.damage(ctx.caster(), ModDamageTypes.source(world, ModDamageTypes.PROJECT, null), 1.0 + 1.5 * strength);
            // At strength 0.5 the affliction lasts (int)(60 + 45) = 105 ticks at amplifier 1.
            ManaAfflictions.apply(ctx.caster(), ManaManipulations.PROJECT.id(), (int) (60 + 90 * strength), 1);
            SpellFx.pulse(world, ManaManipulations.PROJECT, at, 1.0);
        }

        @Override
        public class_2561 description() {
            return class_2561.method_43471("catastrophe.mo_mana.project.minor");
        }
    }

    /** Moderate: an explosion the caster never meant. */
    private static final class ArcaneFeedback implements CatastropheEffect {
        @Override
        public void apply(CatastropheContext ctx) {
            class_3218 world = ctx.world();
            class_243 at = ctx.origin();
            double strength = ctx.strength();
            // The radius grows from 3 at strength 0 to 7 at strength 1, and the same value bounds
            // the entity search and the nova.
            double radius = 3.0 + 4.0 * strength;
            class_1282 source = ModDamageTypes.source(world, ModDamageTypes.PROJECT, null);

            SpellEffects.damage(ctx.caster(), source, 1.5 + 3.0 * strength);
            for (class_1297 entity : SpellEffects.entitiesAround(world, ctx.caster(), at, radius)) {
                // Entities near the origin take a damage amount that is scaled by their falloff
                // over the same radius.
                SpellEffects.damage(entity, source, (1.0 + 2.0 * strength) * SpellEffects.falloff(at, entity, radius));
            }
            // The count is truncated, so strength 0.3 gives (int) 3.2 = 3 shards and strength 0.5
            // gives 4.
            int shards = (int) (2 + 4 * strength);
            for (int i = 0; i < shards; i++) {
                // The horizontal parts are centred on zero and the vertical part is scaled by 0.5,
                // then the vector is normalised so that only its direction matters.
                class_243 direction = new class_243(world.field_9229.method_43058() - 0.5, world.field_9229.method_43058() * 0.5, world.field_9229.method_43058() - 0.5).method_1029();
                // Each shard carries half of the failed spell's magnitude damage and is launched
                // from the origin at speed 0.9.
                SpellProjectileEntity shard = SpellProjectileEntity.create(world, ctx.caster(), ctx.rune(), ctx.magnitude().damage() * 0.5, 1.5);
                shard.method_5814(at.field_1352, at.field_1351, at.field_1350);
                shard.method_18799(direction.method_1021(0.9));
                world.method_8649(shard);
            }
            SpellFx.nova(world, ManaManipulations.PROJECT, at, radius, 1);
        }

        @Override
        public class_2561 description() {
            return class_2561.method_43471("catastrophe.mo_mana.project");
        }
    }

    /** Severe: the caster's own mana detonates about them. */
    private static final class Unmaking implements CatastropheEffect {
        @Override
        public void apply(CatastropheContext ctx) {
            class_3218 world = ctx.world();
            class_243 at = ctx.origin();
            double strength = ctx.strength();
            // The radius runs from 6 to 12 as strength goes from 0 to 1.
            double radius = 6.0 + 6.0 * strength;
            class_1282 source = ModDamageTypes.source(world, ModDamageTypes.PROJECT, null);

            SpellEffects.damage(ctx.caster(), source, 4.0 + 5.5 * strength);
            ManaAfflictions.apply(ctx.caster(), ManaManipulations.PROJECT.id(), (int) (200 + 280 * strength), 3);
            // Removes a quarter of max mana times (0.5 + strength): with 100 max mana at strength
            // 0.5, that is 25 mana.
            ManaManager.of(ctx.caster()).addMana(-ManaManager.of(ctx.caster()).getMaxMana() * 0.25 * (0.5 + strength));

            for (class_1297 entity : SpellEffects.entitiesAround(world, ctx.caster(), at, radius)) {
                SpellEffects.damage(entity, source, (2.0 + 4.0 * strength) * SpellEffects.falloff(at, entity, radius));
            }
            // More and stronger shards than in ArcaneFeedback: strength 0.5 gives 11 shards at 0.8
            // of the magnitude damage and speed 1.2.
            int shards = (int) (6 + 10 * strength);
            for (int i = 0; i < shards; i++) {
                class_243 direction = new class_243(world.field_9229.method_43058() - 0.5, world.field_9229.method_43058() * 0.6, world.field_9229.method_43058() - 0.5).method_1029();
                SpellProjectileEntity shard = SpellProjectileEntity.create(world, ctx.caster(), ctx.rune(), ctx.magnitude().damage() * 0.8, 1.5);
                shard.method_5814(at.field_1352, at.field_1351, at.field_1350);
                shard.method_18799(direction.method_1021(1.2));
                world.method_8649(shard);
            }
            // The blast covers 40% of the radius, and the nova uses the full radius.
            SpellFx.blast(world, ManaManipulations.PROJECT, at, radius * 0.4, 2);
            SpellFx.nova(world, ManaManipulations.PROJECT, at, radius, 2);
        }

        @Override
        public class_2561 description() {
            return class_2561.method_43471("catastrophe.mo_mana.project.severe");
        }
    }
}
