package dev.solbevan.mo_mana.manipulation;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.block.ModBlocks;
import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheTable;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.effect.ManaAfflicted;
import dev.solbevan.mo_mana.entity.SpellProjectileEntity;
import dev.solbevan.mo_mana.rune.AffectedTracker;
import dev.solbevan.mo_mana.sound.ModSounds;
import dev.solbevan.mo_mana.spell.SpellEffects;
import dev.solbevan.mo_mana.spell.SpellFx;
import dev.solbevan.mo_mana.spell.SpellMagnitude;
import dev.solbevan.mo_mana.spell.SpellParticleEffects;
import dev.solbevan.mo_mana.spell.SpellScaling;
import dev.solbevan.mo_mana.spell.StatusTags;

import java.util.Locale;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_2394;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_6025;

import org.jetbrains.annotations.Nullable;

/**
 * Base class for a mana manipulation: the verb a spell carries. Subclasses supply
 * particles, damage source, afflictions, world effects and a catastrophe table.
 */
public abstract class ManaManipulation {

    /** Registry id; its path keys the config entries, translations and the rune id. */
    private final class_2960 id;

    /** RGB color of this manipulation. */
    private final int color;

    /** @param path the id path under the mod namespace. @param color RGB color. */
    protected ManaManipulation(String path, int color) {
        this.id = MoMana.id(path);
        this.color = color;
    }

    // ---- identity ----------------------------------------------------------

    /** The registry id of this manipulation. */
    public final class_2960 id() {
        return id;
    }

    /** The configured magnitude axis this manipulation emphasises; null grows every axis evenly. */
    public SpellMagnitude.Axis tierEmphasis() {
        // A missing config entry means no emphasis; the lookup key is the id path, not the full
        // id.
        String configured = MoManaConfig.get().magnitude.tierEmphasis.get(id.method_12832());
        if (configured == null) return null;
        try {
            // Matched case-insensitively under the root locale, so "force" and "FORCE" both
            // resolve; an unknown name is logged and treated as no emphasis rather than failing
            // the cast.
            return SpellMagnitude.Axis.valueOf(configured.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            MoMana.LOGGER.warn(
                    "Unknown tier emphasis '{}' for {}; growing every axis evenly.", configured, id);
            return null;
        }
    }

    /** Configured multiplier on the mana commitment. Default 1.0; invalid values fall back to 1.0. */
    public double manaCostMultiplier() {
        Double configured = MoManaConfig.get()
                .mana.familyManaCost.get(id.method_12832());
        if (configured == null) return 1.0;
        // Negative, NaN and infinite multipliers are rejected because they would make the
        // commitment negative or unbounded; zero passes and makes the commitment free.
        if (configured < 0 || Double.isNaN(configured) || Double.isInfinite(configured)) {
            MoMana.LOGGER.warn(
                    "mana.familyManaCost for {} is {}; charging the plain commitment.",
                    id, configured);
            return 1.0;
        }
        return configured;
    }

    /** The RGB color of this manipulation. */
    public final int color() {
        return color;
    }

    /**
     * The player-facing name. Resolved from the {@code manipulation.mo_mana.<path>}
     * translation key.
     */
    public class_2561 displayName() {
        return class_2561.method_43471("manipulation.mo_mana." + id.method_12832());
    }

    /**
     * What the verb does, as readable text. Resolved as
     * {@code manipulation.mo_mana.<path>.verb}.
     */
    public class_2561 verb() {
        return class_2561.method_43471(
                "manipulation.mo_mana." + id.method_12832() + ".verb");
    }

    /** The id of this manipulation's rune. */
    public final class_2960 runeId() {
        return MoMana.id("manipulation/" + id.method_12832());
    }

    // ---- casting feel ------------------------------------------------------

    /** The particle trailing a projectile you cast. */
    public abstract class_2394 trailParticle();

    /** Defaults to the trail particle. */
    public class_2394 impactParticle() {
        return trailParticle();
    }

    /** One-shot sounds. Override any to give the element a voice. */
    public class_3414 castSound() {
        return ModSounds.PROJECT_CAST;
    }

    public class_3414 impactSound() {
        return ModSounds.PROJECT_IMPACT;
    }

    public class_3414 chargeStartSound() {
        return ModSounds.CHARGE_START_MANA;
    }

    public class_3414 chargeHoldSound() {
        return ModSounds.CHARGE_HOLD_MANA;
    }

    /** Wisps along a trail; more particles with more power. */
    public void spawnTrail(class_3218 world, class_243 pos, double power) {
        // Particle count is 2 plus twice the power, capped at 8 extra; power 1.5 gives 2 + 3 = 5
        // wisps, and any power of 4 or more gives 10.
        SpellFx.wisp(world, this, pos, 0.08, 2 + (int) Math.min(8.0, power * 2.0));
    }

    /** A small explosion effect scaled by radius. */
    public void spawnImpact(class_3218 world, class_243 pos, double radius, double power) {
        // This count is computed but never passed on; the explosion below uses only the radius, at
        // least 0.5 blocks.
        int count = (int) Math.min(200.0, 12.0 + radius * 14.0);
        SpellFx.explosion(world, this, pos, Math.max(0.5, radius * 0.6), 0);
    }

    // ---- damage & effect ---------------------------------------------------

    /** The damage source for this manipulation's hits. */
    public abstract class_1282 damageSource(SpellContext context);

    /** A per-element damage scalar. 1.0 is a spell's standard impact. */
    public double damageMultiplier() {
        return 1.0;
    }

    /** Whether {@link #affectEntity} deals damage in addition to the signature effect. */
    public boolean dealsDirectDamage() {
        return true;
    }

    /** Applies the signature effect without any damage. */
    public final void affectEntityWithoutDamage(SpellContext context, class_1297 target,
            double power, double intensity) {
        applySignatureEffect(context, target, power, intensity);
    }

    /**
     * What this verb leaves on a body. Default does nothing.
     *
     * @param source the entity that cast the spell; may be null.
     */
    public void afflict(class_3218 world, @Nullable class_1297 source, class_1297 target,
                        SpellMagnitude magnitude, double intensity) {
    }

    /** Whether hitting this target counts as practice: alive, not the caster, an armor stand,
     *  the caster's pet or ally, and not already afflicted by this manipulation. */
    protected boolean countsAsPractice(SpellContext context, class_1309 target) {

        // The caster, dead bodies and armor stands never count, so hitting yourself or a dummy
        // earns no practice.
        if (target == context.caster()
                || !target.method_5805()
                || target instanceof class_1531) return false;

        // A tamed mob owned by the caster is excluded so a player cannot train on their own pets.
        if (target instanceof class_6025 tame
                && tame.method_35057() == context.caster()) return false;

        // Allies on the caster's team are excluded for the same reason.
        if (context.caster().method_5722(target)) return false;

        // A target already carrying this manipulation's affliction does not count again, so
        // repeated hits on one body train only once per affliction.
        return !(target instanceof ManaAfflicted afflicted
                && afflicted.mo_mana$hasAffliction(id()));
    }

    // ---- quick cast --------------------------------------------------------

    /**
     * Quick cast. A living target other than the caster gets the verb at full strength;
     * otherwise the target position gets {@link #affectWorld}.
     *
     * @return whether the hit counts as practice.
     */
    public boolean quickCast(SpellContext context) {
        class_1297 target = context.targetEntity();

        // The caster is excluded even if they are the targeted entity; in that case the cast falls
        // through to the world effect at the target position.
        if (target instanceof class_1309 living
                && living != context.caster()) {

            // Evaluated before the verb changes the target.
            boolean training = countsAsPractice(context, living);

            // Full strength 1.0 means no second-stroke reduction, and the rider sees strength 1.0.
            applyVerb(context, living, 1.0, 1.0);
            // The tracked duration uses the magnitude's duration at scale 1.0, matching the
            // full-strength verb just applied.
            AffectedTracker.note(living, context.caster(), this,
                    SpellScaling.effectDurationTicks(context.magnitude().duration(), 1.0));
            // Impact is placed at half the target's height, mid-body, rather than at its feet.
            spawnImpact(context, living.method_19538().method_1031(0, living.method_17682() * 0.5, 0), 0.6, context.power());

            return training;
        }

        class_243 at = context.targetPosition();
        // Radius 1.0 here is the world-effect radius, separate from the 0.6 visual impact radius
        // below.
        affectWorld(context, at, 1.0, context.power());
        spawnImpact(context, at, 0.6, context.power());
        return false;
    }

    // ---- the strike and its effects ---------------------------------------

    /** Damages the target (if this verb deals direct damage), then applies the signature effect. */
    public void affectEntity(SpellContext context, class_1297 target,
                                   double power, double intensity) {
        // The status multiplier depends on tags the target already carries, read before any damage
        // or effect lands this call.
        double multiplier = StatusTags.damageMultiplier(
                id().method_12832(), StatusTags.of(target));
        // Damage is the scaled base times intensity times the status multiplier; any zero factor
        // yields a zero hit.
        double hit = SpellScaling.damage(power, damageMultiplier())
                * intensity * multiplier;

        // The signature effect below runs whether or not damage is dealt.
        if (dealsDirectDamage()) {
            SpellEffects.damage(target, damageSource(context), hit);
        }
        applySignatureEffect(context, target, power, intensity);
    }

    // ---- delivery primaries ------------------------------------------------

    /**
     * The signature hit. A non-terminal rune on a living target applies the verb at the
     * configured second-stroke strength; otherwise the target is afflicted directly.
     */
    protected void applySignatureEffect(SpellContext context,
                                        class_1297 target, double power, double intensity) {

        // Only a non-terminal rune on a living body takes the second-stroke path; terminal runes
        // or non-living targets are afflicted directly at the given intensity.
        if (!context.rune().isTerminal()
                && target instanceof class_1309 living) {

            // The configured second-stroke strength scales the intensity handed to afflict and is
            // also passed to the rider.
            applyVerb(context, living,
                    MoManaConfig.get().tags.secondStrokeStrength,
                    intensity);
            return;
        }
        afflict(context.world(), context.caster(), target, context.magnitude(), intensity);
    }

    /** Afflicts the target at the given strength, then runs the rider. */
    protected final void applyVerb(SpellContext context, class_1309 living,
                                   double strength, double intensity) {
        // Read before the strike so the rider can compare against it.
        StatusTags.Snapshot before =
                StatusTags.of(living);

        // The affliction intensity is intensity × strength; for example 0.8 × 0.5 gives 0.4.
        afflict(context.world(), context.caster(), living, context.magnitude(), intensity * strength);
        // The rider runs after the affliction, so it sees the target's new state and can compare
        // it with the snapshot taken before.
        rider(context, living, strength, before);
    }

    /** Extra behaviour after the verb lands. Default: none. */
    protected void rider(SpellContext context,
                         class_1309 target, double strength,
                         StatusTags.Snapshot before) {}

    /** What this verb does to the world around a point. Default: nothing. */
    public void affectWorld(SpellContext context, class_243 center, double radius, double power) {}

    /** Projectile impact. Default: {@link #affectWorld}. */
    public void affectProjectileImpact(SpellContext context, SpellProjectileEntity projectile,
                                          class_243 center, double radius, double power) {

        // Subclasses that only override affectWorld get the same behaviour for projectile impacts.
        affectWorld(context, center, radius, power);
    }

    /** Adjusts a summoned mob after it spawns. Default: nothing. */
    public void decorateSummon(SpellContext context, class_1308 summon) {}

    /** Gravity applied to this manipulation's projectiles. */
    public double projectileGravity() {
        return 0.03;
    }

    /** Per-projectile tuning. Default: nothing. */
    public void configureProjectile(SpellContext context, SpellProjectileEntity projectile) {
    }

    /** The block state structures of this manipulation are made of at the given tier. */
    public class_2680 structureBlock(
            ManipulationTier tier, double power) {

        // The block depends only on id and tier; power is ignored by default.
        return ModBlocks.state(id, tier);
    }

    /**
     * Default impact effects: {@link SpellParticleEffects#impact}.
     */
    public void spawnImpact(SpellContext context, class_243 pos, double radius, double power) {
        // This overload takes the spell context; the world-based overload draws only the fixed
        // explosion effect.
        SpellParticleEffects.impact(context, pos, radius, power);
    }

    // ---- catastrophe -------------------------------------------------------

    /** What overcasting does, bent toward this element. */
    public abstract CatastropheTable catastropheTable();

    @Override
    public String toString() {
        return "ManaManipulation[" + this.id + "]";
    }
}
