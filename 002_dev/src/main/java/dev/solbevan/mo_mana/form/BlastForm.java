package dev.solbevan.mo_mana.form;

import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheContext;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.sound.SpellSounds;
import dev.solbevan.mo_mana.spell.SpellScaling;

import net.minecraft.class_243;
import net.minecraft.class_3218;

/**
 * Blast — a burst at the point the cast was aimed at. Its catastrophe scatters the burst
 * to a random spot around the caster.
 */
public class BlastForm extends SpellForm {

    public BlastForm() {
        super("blast");
    }

    @Override
    public boolean cast(SpellContext ctx) {
        class_3218 level = ctx.world();
        ManaManipulation manipulation = ctx.composition().manipulation();

        double radius = radius(ctx.area());
        class_243 at = ctx.targetPosition();

        applyArea(ctx, at, radius);

        SpellSounds.impact(level, at, manipulation, ctx.composition().tier());
        return true;
    }

    /** Burst radius for a given area budget. */
    public static double radius(double area) {
        // Blast uses a 0.8 factor against Nova's 1.0, so the same area budget gives a smaller
        // burst than Nova.
        return SpellScaling.radius(area, 0.8);
    }

    @Override
    public CatastropheContext adjustCatastrophe(CatastropheContext ctx) {
        class_3218 level = ctx.world();
        // Stray blast: the catastrophe throws the burst off to a random spot around the
        // caster; the scatter grows with strength.
        double scatter = 2.0 + 6.0 * ctx.strength();
        // Each horizontal offset is uniform in plus or minus half the scatter. At strength 0 the
        // scatter is 2 (plus or minus 1 block), and at strength 1 it is 8 (plus or minus 4
        // blocks). Height is unchanged.
        class_243 wrongPlace = ctx.caster().method_19538().method_1031(
                (level.field_9229.method_43058() - 0.5) * scatter,
                0.0,
                (level.field_9229.method_43058() - 0.5) * scatter);
        return ctx.withOrigin(wrongPlace);
    }
}
