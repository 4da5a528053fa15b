package dev.solbevan.mo_mana.form;

import dev.solbevan.mo_mana.casting.SpellComposition;
import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheContext;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.ModEntities;
import dev.solbevan.mo_mana.entity.SpellProjectileEntity;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.sound.SpellSounds;
import dev.solbevan.mo_mana.spell.SpellScaling;

import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_3218;

/**
 * Projectile — launches a travelling spell projectile whose speed is set by force. A
 * non-terminal rune fires a direct payload with boosted power and no area.
 */
public class ProjectileForm extends SpellForm {

    public ProjectileForm() {
        super("projectile");
    }

    @Override
    public boolean cast(SpellContext ctx) {
        class_3218 level = ctx.world();
        ManaManipulation manipulation = ctx.composition().manipulation();

        double power = ctx.power();
        // A non-terminal rune makes this a direct payload. It gets the power multiplier and a
        // radius of zero.
        boolean direct = !ctx.rune().isTerminal();
        if (direct) {
            // Direct payloads scale power by the configured multiplier (and get no area below).
            power *= Math.max(0.0, MoManaConfig.get().casting.strokeBPowerMultiplier);
        }

        SpellProjectileEntity projectile =
                new SpellProjectileEntity(ModEntities.SPELL_PROJECTILE.get(), level);
        projectile.method_7432(ctx.caster());
        projectile.configure(ctx.composition(), power,
                // Direct payload: no area.
                direct ? 0 : SpellScaling.radius(ctx.area(), 0.45),
                manipulation.projectileGravity(), 160);

        // Let the manipulation adjust the projectile.
        manipulation.configureProjectile(ctx, projectile);

        // Spawns 0.6 blocks along the aim so the projectile starts just ahead of the caster.
        class_243 origin = ctx.origin().method_1019(ctx.direction().method_1021(0.6));
        projectile.method_5814(origin.field_1352, origin.field_1351, origin.field_1350);
        // Travels along the look direction at a force-set speed; may home on the targeted entity.
        double speed = SpellScaling.projectileSpeed(ctx.force());
        projectile.method_18799(ctx.direction().method_1021(speed));

        MoManaConfig.Casting casting = MoManaConfig.get().casting;
        // Tracking applies only to player casts aimed at a living entity other than the caster,
        // and only when a positive tick count is configured.
        if (casting.postReleaseTrackingEnabled
                && casting.postReleaseTrackingTicks > 0
                && ctx.casterPlayer() != null
                && ctx.targetEntity() instanceof class_1309 trackedTarget
                && trackedTarget != ctx.caster()) {
            projectile.trackTarget(trackedTarget, casting.postReleaseTrackingTicks, speed);
        }
        // Added to the world only after position, velocity and tracking are set, so it never ticks
        // half-configured.
        level.method_8649(projectile);

        SpellSounds.cast(level, origin, manipulation, ctx.composition().tier());
        return true;
    }

    @Override
    public CatastropheContext adjustCatastrophe(CatastropheContext ctx) {
        // Left unchanged; this form's misfire is the rogue projectile spawned in
        // applyFormCatastrophe.
        return ctx;
    }

    @Override
    public void applyFormCatastrophe(CatastropheContext ctx) {
        class_3218 level = ctx.world();
        // Misfire: a rogue projectile flies off in a random direction at reduced power.
        class_243 wild = new class_243(
                level.field_9229.method_43058() - 0.5,
                level.field_9229.method_43058() * 0.6 - 0.2,
                level.field_9229.method_43058() - 0.5).method_1029();
        double power = ctx.magnitude().damage() * 0.4; // a fraction of the intended output

        SpellProjectileEntity wildSpark =
                new SpellProjectileEntity(ModEntities.SPELL_PROJECTILE.get(), level);
        wildSpark.method_7432(ctx.caster());
        // Damage, area and force are each scaled to 0.4 of the intended magnitude. Lifetime is 120
        // ticks against 160 for a normal cast.
        wildSpark.configure(
                new SpellComposition(ctx.rune(), this, ctx.committedMana(), ctx.tier()),
                power, SpellScaling.radius(ctx.magnitude().area() * 0.4, 0.45),
                ctx.manipulation().projectileGravity(), 120);
        class_243 muzzle = ctx.origin();
        wildSpark.method_5814(muzzle.field_1352, muzzle.field_1351, muzzle.field_1350);
        wildSpark.method_18799(wild.method_1021(SpellScaling.projectileSpeed(ctx.magnitude().force() * 0.4)));
        level.method_8649(wildSpark);
    }
}
