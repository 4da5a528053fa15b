package dev.solbevan.mo_mana.form;

import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheContext;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.sound.SpellSounds;
import dev.solbevan.mo_mana.spell.SpellScaling;

import net.minecraft.class_243;
import net.minecraft.class_3218;

/**
 * Nova — an omnidirectional burst centered on the caster.
 */
public class NovaForm extends SpellForm {

    public NovaForm() {
        super("nova");
    }

    @Override
    public boolean centeredOnCaster() {
        // Reports to callers that this form's effect originates at the caster rather than the
        // aimed point.
        return true;
    }

    @Override
    public boolean cast(SpellContext ctx) {
        class_3218 level = ctx.world();
        ManaManipulation manipulation = ctx.composition().manipulation();

        double radius = radius(ctx.area());
        // Centered on the caster's own position; the aimed target position is ignored.
        class_243 at = ctx.caster().method_19538();

        applyArea(ctx, at, radius);

        SpellSounds.impact(level, at, manipulation, ctx.composition().tier());
        return true;
    }

    /** Burst radius for a given area budget. */
    public static double radius(double area) {
        // Factor 1.0 is the widest of the forms for a given area budget.
        return SpellScaling.radius(area, 1.0);
    }

    @Override
    public CatastropheContext adjustCatastrophe(CatastropheContext ctx) {
        // Nova's misfire turns on the caster: centered on them, at 1.5x strength.
        return ctx.withOrigin(ctx.caster().method_19538())
                .withStrength(ctx.strength() * 1.5);
    }
}
