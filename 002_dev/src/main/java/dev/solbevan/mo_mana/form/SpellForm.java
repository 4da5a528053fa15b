package dev.solbevan.mo_mana.form;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheContext;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.spell.SpellEffects;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

/**
 * The shape a spell takes when released. Subclasses decide where the manipulation lands; the base
 * gives them an area strike and the hooks a catastrophe may bend.
 */
public abstract class SpellForm {
    private final class_2960 id;

    protected SpellForm(String path) {
        this.id = MoMana.id(path);
    }

    public final class_2960 id() {
        return id;
    }

    /** Releases the spell; false when it failed to manifest. */
    public abstract boolean cast(SpellContext ctx);

    /** Whether the effect starts at the caster rather than at the aimed point. */
    public boolean centeredOnCaster() {
        return false;
    }

    /**
     * Whether the caster is left out of this form's area: always for forms centred on the caster,
     * otherwise unless {@code casting.selfHarmFromAimedSpells} is on.
     */
    public boolean sparesCaster() {
        return centeredOnCaster() || !MoManaConfig.get().casting.selfHarmFromAimedSpells;
    }

    /** Lets the form move or scale a backlash before it lands. Default: unchanged. */
    public CatastropheContext adjustCatastrophe(CatastropheContext ctx) {
        return ctx;
    }

    /** The form's own backlash, after the manipulation's. Default: none. */
    public void applyFormCatastrophe(CatastropheContext ctx) {
    }

    /**
     * Strikes everything within {@code radius} of {@code center}, weaker toward the rim, then lets
     * the manipulation work the ground there and shows the impact.
     */
    protected void applyArea(SpellContext ctx, class_243 center, double radius) {
        ManaManipulation manipulation = ctx.composition().manipulation();
        double power = ctx.power();
        class_1297 spared = sparesCaster() ? ctx.caster() : null;
        for (class_1297 target : SpellEffects.entitiesAround(ctx.world(), spared, center, radius)) {
            double falloff = SpellEffects.falloff(center, target, radius);
            if (falloff > 0.0) {
                manipulation.affectEntity(ctx, target, power * falloff, falloff);
            }
        }
        manipulation.affectWorld(ctx, center, radius, power);
        manipulation.spawnImpact(ctx, center, radius, power);
    }

    public class_2561 displayName() {
        return class_2561.method_43471("form.mo_mana." + id.method_12832());
    }

    /** The id of the pattern drawn to pick this form. */
    public class_2960 runeId() {
        return MoMana.id("form/" + id.method_12832());
    }

    @Override
    public String toString() {
        return "SpellForm[" + id + "]";
    }
}
