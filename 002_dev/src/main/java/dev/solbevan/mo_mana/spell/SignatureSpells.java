/*
 * Binds particular rune and form pairs to custom cast routines in SpellBehaviourRegistry, most of
 * them only at tier III. Each routine reads power, area, force, direction and target from the
 * SpellContext. It then either spawns a SpellProjectileEntity built by newProjectile, then placed,
 * given velocity and added to the world, or acts directly at a point with explosions, entity
 * effects and sounds. Config scaling values set explosion strength and the missile and annihilator
 * power. None of this takes effect until register() runs, and areaRadiusMultiplier returns the
 * same blast radius constants that meteor, manaRupture and compression use.
 */
package dev.solbevan.mo_mana.spell;

import dev.solbevan.mo_mana.advancement.ModAdvancements;
import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.ModEntities;
import dev.solbevan.mo_mana.entity.SpellProjectileEntity;
import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.form.SpellForms;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitions;
import dev.solbevan.mo_mana.sound.ModSounds;
import dev.solbevan.mo_mana.sound.SpellSounds;

import java.util.OptionalDouble;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/** Concrete behaviour for signature rune/form combinations. */
public final class SignatureSpells {
    /** Skybreaker speed multiplier over the ordinary projectile speed. */
    private static final double SKYBREAKER_SPEED = 1.15;

    /** Lifetime of the Skybreaker bolt in ticks. */
    private static final int SKYBREAKER_LIFETIME = 14;

    /** Width multiplier of the tidal lance wave. */
    private static final double LANCE_WIDTH = 1.3;
    /**
     * Speed of the tidal wave along its flattened horizontal heading.
     */
    private static final double WAVE_SPEED = 0.55;
    /**
     * Lifetime of the tidal wave in ticks.
     */
    private static final int WAVE_LIFETIME = 40;
    /**
     * Impact radius multiplier used by the crackling lance; the tidal wave is sized by LANCE_WIDTH
     * instead.
     */
    private static final double LANCE_IMPACT_RADIUS = 1.4;
    /** Pierce count of the annihilator beam. */
    private static final int ANNIHILATOR_PIERCE = 8;

    /** Area radius multipliers of the tier III blast signatures. */
    public static final double METEOR_RADIUS = 1.00;
    public static final double RUPTURE_RADIUS = 0.55;
    public static final double COMPRESSION_RADIUS = 0.90;

    private SignatureSpells() {
    }

    /**
     * Every binding but PROJECT with PROJECTILE short-circuits on the tier, so its routine runs
     * only at that tier and the lambda returns false otherwise. Thunderstrike is the one gated on
     * tier II. The PROJECT switch has no default, so it compiles only because it names every
     * ManipulationTier constant.
     */
    public static void register() {
        // Tier I fires magic missiles; tiers II and III fire a piercing lance.
        SpellBehaviourRegistry.register(RuneDefinitions.PROJECT, SpellForms.PROJECTILE, context -> switch (context.composition().tier()) {
            case I -> magicMissile(context);
            // Tier II lance pierces 2 targets and carries no explosion.
            case II -> lance(context, 2, 0.0f);
            // Tier III gets pierce 8.
            case III -> lance(context, ANNIHILATOR_PIERCE, 0.0f);
        });
        SpellBehaviourRegistry.register(RuneDefinitions.IGNITE, SpellForms.BLAST, context ->
                context.composition().tier() == ManipulationTier.III && meteor(context));
        SpellBehaviourRegistry.register(RuneDefinitions.IGNITE, SpellForms.PROJECTILE, context ->
                context.composition().tier() == ManipulationTier.III && comet(context));
        SpellBehaviourRegistry.register(RuneDefinitions.IGNITE, SpellForms.NOVA, context ->
                context.composition().tier() == ManipulationTier.III && hellburst(context));
        SpellBehaviourRegistry.register(RuneDefinitions.PROJECT, SpellForms.BLAST, context ->
                context.composition().tier() == ManipulationTier.III && manaRupture(context));
        SpellBehaviourRegistry.register(RuneDefinitions.EXTRACT, SpellForms.PROJECTILE, context ->
                context.composition().tier() == ManipulationTier.III && FrostRush.cast(context));
        SpellBehaviourRegistry.register(RuneDefinitions.DESTABILIZE, SpellForms.PROJECTILE, context ->
                context.composition().tier() == ManipulationTier.III && cracklingLance(context));
        SpellBehaviourRegistry.register(RuneDefinitions.LIQUEFY, SpellForms.PROJECTILE, context ->
                context.composition().tier() == ManipulationTier.III && tidalLance(context));
        SpellBehaviourRegistry.register(RuneDefinitions.MOBILIZE, SpellForms.PROJECTILE, context ->
                context.composition().tier() == ManipulationTier.III && skybreaker(context));
        SpellBehaviourRegistry.register(RuneDefinitions.DESTABILIZE, SpellForms.BLAST, context ->
                context.composition().tier() == ManipulationTier.II && thunderstrike(context));
        SpellBehaviourRegistry.register(RuneDefinitions.CONDENSE, SpellForms.BLAST, context ->
                context.composition().tier() == ManipulationTier.III && compression(context));
    }

    /**
     * Area radius multiplier of a tier III blast signature spell, or empty when the combination has
     * none.
     */
    public static OptionalDouble areaRadiusMultiplier(RuneDefinition rune, SpellForm form, ManipulationTier tier) {
        // Ids are compared rather than instances. Only the three blast routines registered at tier
        // III get a value, and they read the same constants when sizing their areas.
        if (tier != ManipulationTier.III || !form.id().equals(SpellForms.BLAST.id())) return OptionalDouble.empty();
        if (rune.id().equals(RuneDefinitions.IGNITE.id())) return OptionalDouble.of(METEOR_RADIUS);
        if (rune.id().equals(RuneDefinitions.PROJECT.id())) return OptionalDouble.of(RUPTURE_RADIUS);
        if (rune.id().equals(RuneDefinitions.CONDENSE.id())) return OptionalDouble.of(COMPRESSION_RADIUS);
        return OptionalDouble.empty();
    }

    /**
     * Grows with power to the 0.6th, clamped at zero, then capped by config. Example: power 4
     * gives 4^0.6 ≈ 2.30, so a multiplier of 1.5 yields about 3.45 times the base power unless
     * that exceeds maxExplosionPower.
     */
    private static float explosionPower(SpellContext context, double multiplier) {
        MoManaConfig.Scaling scaling = MoManaConfig.get().scaling;
        return (float) Math.min(scaling.maxExplosionPower,
                scaling.baseExplosionPower * Math.pow(Math.max(0.0, context.power()), 0.60) * multiplier);
    }

    /**
     * Chooses the block-breaking interaction only when the config allows spell explosions to break
     * blocks.
     */
    private static class_1937.class_7867 explosionType() {
        return MoManaConfig.get().scaling.spellExplosionsBreakBlocks
                ? class_1937.class_7867.field_40890
                : class_1937.class_7867.field_40888;
    }

    /**
     * Builds and configures the projectile but neither positions nor spawns it; every caller sets
     * position and velocity and then adds it to the world.
     */
    private static SpellProjectileEntity newProjectile(SpellContext context, double power, double impactRadius, double gravity, int lifetime) {
        SpellProjectileEntity projectile = new SpellProjectileEntity(ModEntities.SPELL_PROJECTILE.get(), context.world());
        // Attribute the projectile to the caster.
        projectile.method_7432(context.caster());
        projectile.configure(context.composition(), power, impactRadius, gravity, lifetime);
        return projectile;
    }

    private static boolean magicMissile(SpellContext context) {
        class_3218 world = context.world();
        ManaManipulation manipulation = context.composition().manipulation();
        // Dart count is round(2 + 1.6·power) clamped to 2..7. Example: power 1.5 gives 4.4, so 4
        // darts; power 3.5 gives 7.6, which rounds to 8 and is capped at 7.
        int darts = (int) Math.max(2L, Math.min(7L, Math.round(2.0 + context.power() * 1.6)));
        // The configured missile power is split evenly across the darts.
        double projectMissilePower = Math.max(0.0, MoManaConfig.get().scaling.projectMissilePower);
        double perDart = context.power() * projectMissilePower / darts;
        // Darts fly at 90% of the normal projectile speed for this force.
        double speed = SpellScaling.projectileSpeed(context.force()) * 0.90;
        for (int i = 0; i < darts; i++) {
            SpellProjectileEntity dart = newProjectile(context, perDart,
                    SpellScaling.radius(context.area() / darts, 0.20), 0.0, 120);
            dart.setHoming(true);
            // Spawn slightly ahead of the caster, then scatter each dart's heading at random.
            class_243 origin = context.origin().method_1019(context.direction().method_1021(0.60));
            dart.method_5814(origin.field_1352, origin.field_1351, origin.field_1350);
            // Offsets span ±0.275 on x and z and ±0.225 on y before being added to the aim
            // direction.
            class_243 spread = new class_243((world.field_9229.method_43058() - 0.5) * 0.55,
                    (world.field_9229.method_43058() - 0.5) * 0.45,
                    (world.field_9229.method_43058() - 0.5) * 0.55);
            // Normalising after adding the spread keeps every dart at the same speed whatever its
            // deviation.
            dart.method_18799(context.direction().method_1019(spread).method_1029().method_1021(speed));
            world.method_8649(dart);
        }
        // One cast sound for the whole volley, played at the caster origin rather than at the
        // offset spawn point.
        world.method_43128(null, context.origin().field_1352, context.origin().field_1351,
                context.origin().field_1350, manipulation.castSound(),
                class_3419.field_15248, 0.9f, 1.4f);
        // Only player casters can receive the advancement.
        if (context.casterPlayer() != null) ModAdvancements.grant(context.casterPlayer(), ModAdvancements.MAGIC_MISSILE);
        return true;
    }

    private static boolean lance(SpellContext context, int pierce, float explosion) {
        class_3218 world = context.world();
        ManaManipulation manipulation = context.composition().manipulation();
        // Tier III is the annihilator: its power is scaled by the configured annihilator
        // multiplier, it has no impact radius, lives 1 tick, starts 0.12 ahead and moves at 96.
        boolean annihilator = context.composition().tier() == ManipulationTier.III;
        double power = context.power() * (annihilator
                ? Math.max(0.0, MoManaConfig.get().scaling.projectAnnihilatorPower) : 1.0);
        SpellProjectileEntity lance = newProjectile(context, power,
                annihilator ? 0.0 : SpellScaling.radius(context.area(), 0.3), 0.0,
                annihilator ? 1 : 160);
        lance.setPierce(pierce);
        lance.setExplosionPower(explosion);
        lance.setAnnihilator(annihilator);
        // The stored aim direction is set only on the annihilator.
        if (annihilator) lance.setAnnihilatorDirection(context.direction());
        // Spawn ahead of the caster along the aim direction.
        class_243 origin = context.origin().method_1019(context.direction().method_1021(annihilator ? 0.12 : 0.60));
        lance.method_5814(origin.field_1352, origin.field_1351, origin.field_1350);
        // Tier II lances fly at 1.5 times the normal projectile speed.
        double speed = annihilator ? 96.0 : SpellScaling.projectileSpeed(context.force()) * 1.50;
        lance.method_18799(context.direction().method_1021(speed));
        world.method_8649(lance);
        world.method_43128(null, origin.field_1352, origin.field_1351, origin.field_1350,
                manipulation.castSound(), class_3419.field_15248, 1.2f, 0.7f);
        return true;
    }

    private static boolean cracklingLance(SpellContext context) {
        class_3218 world = context.world();
        // Lives 11 ticks; its impact radius is the area scaled by LANCE_IMPACT_RADIUS.
        SpellProjectileEntity lance = newProjectile(context, context.power(),
                SpellScaling.radius(context.area(), LANCE_IMPACT_RADIUS), 0.0, 11);
        // A random int from the world's RNG is handed to the projectile together with the aim
        // direction.
        lance.setCracklingLance(context.direction(), world.field_9229.method_43054());
        class_243 origin = context.origin().method_1019(context.direction().method_1021(0.12));
        lance.method_5814(origin.field_1352, origin.field_1351, origin.field_1350);
        // Spawned with zero velocity and zero gravity, so any movement comes from the projectile's
        // own crackling-lance handling.
        lance.method_18799(class_243.field_1353);
        world.method_8649(lance);
        SpellSounds.cast(world, origin, context.composition().manipulation(), context.composition().tier());
        return true;
    }

    private static boolean tidalLance(SpellContext context) {
        SpellProjectileEntity wave = newProjectile(context, context.power(), 0.0, 0.0, WAVE_LIFETIME);
        // Width comes from the area scaled by LANCE_WIDTH; the impact radius passed above is zero.
        wave.setWave(SpellScaling.radius(context.area(), LANCE_WIDTH));
        // The wave travels horizontally; a straight up or down aim falls back to +Z.
        class_243 heading = new class_243(context.direction().field_1352, 0.0, context.direction().field_1350);
        // Example: aiming straight down gives (0, −1, 0), which flattens to a zero vector, so the
        // wave heads along +Z.
        heading = heading.method_1027() < 1.0e-6 ? new class_243(0.0, 0.0, 1.0) : heading.method_1029();
        // Starts one block ahead along the heading and 0.90 below the cast origin.
        class_243 origin = context.origin().method_1019(heading.method_1021(1.0)).method_1023(0.0, 0.90, 0.0);
        wave.method_5814(origin.field_1352, origin.field_1351, origin.field_1350);
        wave.method_18799(heading.method_1021(WAVE_SPEED));
        wave.setFacing(heading);
        context.world().method_8649(wave);
        SpellSounds.cast(context.world(), origin, context.composition().manipulation(), context.composition().tier());
        return true;
    }

    private static boolean skybreaker(SpellContext context) {
        SpellProjectileEntity bolt = newProjectile(context, context.power(),
                SpellScaling.radius(context.area(), 0.50), 0.0, SKYBREAKER_LIFETIME);
        // Carries the caster and has zero explosion power; it lives SKYBREAKER_LIFETIME ticks.
        bolt.setCarriesCaster(true);
        bolt.setExplosionPower(0.0f);
        context.caster().method_56918(bolt);
        class_3222 rider = context.casterPlayer();
        // Only a player caster gets this extra call.
        if (rider != null) {
            rider.method_60984(true);
        }
        class_243 origin = context.origin().method_1019(context.direction().method_1021(0.80));
        bolt.method_5814(origin.field_1352, origin.field_1351, origin.field_1350);
        // Flies at 1.15 times the normal projectile speed.
        bolt.method_18799(context.direction().method_1021(SpellScaling.projectileSpeed(context.force()) * SKYBREAKER_SPEED));
        context.world().method_8649(bolt);
        SpellSounds.cast(context.world(), origin, context.composition().manipulation(), context.composition().tier());
        return true;
    }

    private static boolean comet(SpellContext context) {
        SpellProjectileEntity comet = newProjectile(context, context.power(),
                SpellScaling.radius(context.area(), 0.70), 0.020, 160);
        // Explosion power uses the base multiplier of 1.0.
        comet.setExplosionPower(explosionPower(context, 1.0));
        class_243 origin = context.origin().method_1019(context.direction().method_1021(0.60));
        comet.method_5814(origin.field_1352, origin.field_1351, origin.field_1350);
        comet.method_18799(context.direction().method_1021(SpellScaling.projectileSpeed(context.force())));
        context.world().method_8649(comet);
        context.world().method_43128(null, origin.field_1352, origin.field_1351, origin.field_1350,
                ModSounds.SIGNATURE_BLAZE, class_3419.field_15248, 1.4f, 0.6f);
        return true;
    }

    private static boolean meteor(SpellContext context) {
        class_3218 world = context.world();
        class_243 target = context.targetPosition();
        // Example: power 4 gives a drop height of 22 + 12 = 34 blocks above the target; power 26/3
        // or more hits the 48 cap. x and z each get a random offset of up to 3 blocks.
        double power = context.power();
        // The drop height scales with power but has an upper bound.
        class_243 start = target.method_1031((world.field_9229.method_43058() - 0.5) * 6.0,
                Math.min(48.0, 22.0 + power * 3.0), (world.field_9229.method_43058() - 0.5) * 6.0);
        SpellProjectileEntity meteor = newProjectile(context, power,
                SpellScaling.radius(context.area(), METEOR_RADIUS), 0.0, 200);
        meteor.setExplosionPower(explosionPower(context, 1.50));
        meteor.setMeteor(true);
        meteor.method_5814(start.field_1352, start.field_1351, start.field_1350);
        // Aimed from the offset start straight at the target at speed 1.40.
        meteor.method_18799(target.method_1020(start).method_1029().method_1021(1.40));
        world.method_8649(meteor);
        world.method_43128(null, target.field_1352, target.field_1351, target.field_1350,
                ModSounds.SIGNATURE_DETONATION, class_3419.field_15248, 1.6f, 0.5f);
        // The ignite burst marks the meteor's spawn point in the sky, not the target.
        SpellFx.burst(world, ManaManipulations.IGNITE, start, 1.5, 40);
        return true;
    }

    private static boolean hellburst(SpellContext context) {
        class_3218 world = context.world();
        // Detonates around the caster itself, half a block above its position, rather than at a
        // target.
        class_243 at = context.caster().method_19538();
        SpellExplosions.detonate(world, context.caster(), at.field_1352, at.field_1351 + 0.5,
                at.field_1350, explosionPower(context, 1.30), explosionType());
        SpellFx.explosion(world, ManaManipulations.IGNITE, at.method_1031(0.0, 0.5, 0.0), 2.5, 2);
        // Returns false after acting, the same value as the non-tier-III case.
        return false;
    }

    private static boolean manaRupture(SpellContext context) {
        class_3218 world = context.world();
        class_243 at = context.targetPosition();
        ManaManipulation manipulation = context.composition().manipulation();
        // The same RUPTURE_RADIUS that areaRadiusMultiplier reports for this pairing.
        double radius = SpellScaling.radius(context.area(), RUPTURE_RADIUS);
        SpellExplosions.detonate(world, context.caster(), at.field_1352, at.field_1351, at.field_1350,
                explosionPower(context, 1.20), explosionType());
        for (class_1297 nearby : SpellEffects.entitiesAround(world, context.caster(), at, radius)) {
            // Full strength (1.0) on every entity inside the radius, with no distance falloff.
            manipulation.affectEntity(context, nearby, context.power(), 1.0);
        }
        manipulation.spawnImpact(context, at, radius, context.power());
        SpellFx.explosion(world, manipulation, at, 1.5, 2);
        world.method_43128(null, at.field_1352, at.field_1351, at.field_1350,
                ModSounds.SIGNATURE_RUPTURE, class_3419.field_15248, 1.5f, 0.6f);
        return true;
    }

    /** A lightning column at the target without a terrain explosion. */
    private static boolean thunderstrike(SpellContext context) {
        class_3218 world = context.world();
        class_243 at = context.targetPosition();
        // Example: power 2 gives a column height of 10 + 8 = 18; power 3.5 or more hits the 24
        // cap.
        ManaArcs.column(world, at, Math.min(24.0, 10.0 + context.power() * 4.0), 3);
        // Returns false although the column was created.
        return false;
    }

    private static boolean compression(SpellContext context) {
        class_3218 world = context.world();
        class_243 at = context.targetPosition();
        ManaManipulation manipulation = context.composition().manipulation();
        double radius = SpellScaling.radius(context.area(), COMPRESSION_RADIUS);
        // Pull strength comes from force with a 1.40 factor and is scaled per entity by falloff.
        double pull = SpellScaling.knockback(context.force(), 1.40);
        for (class_1297 nearby : SpellEffects.entitiesAround(world, context.caster(), at, radius)) {
            double falloff = SpellEffects.falloff(at, nearby, radius);
            manipulation.affectEntityWithoutDamage(context, nearby, context.power(), falloff);
            class_243 inward = at.method_1020(nearby.method_19538());
            // An entity almost exactly on the centre is skipped, since its inward vector cannot be
            // normalised.
            if (inward.method_1027() > 1.0e-4) {
                inward = inward.method_1029().method_1021(pull * falloff);
                // Vertical pull is damped to 40% so targets are drawn mostly sideways. The
                // velocity add and changed-velocity flag follow the same pattern as
                // SpellEffects.push.
                nearby.method_5762(inward.field_1352, inward.field_1351 * 0.40, inward.field_1350);
                nearby.field_6037 = true;
            }
        }
        // Unlike manaRupture, this also calls affectWorld and relies on no explosion; entity
        // effects use affectEntityWithoutDamage.
        manipulation.affectWorld(context, at, radius, context.power());
        manipulation.spawnImpact(context, at, radius, context.power());
        world.method_43128(null, at.field_1352, at.field_1351, at.field_1350,
                class_3417.field_14833, class_3419.field_15248, 1.3f, 0.5f);
        return true;
    }
}
