package dev.solbevan.mo_mana.spell;

import dev.solbevan.mo_mana.effect.ManaAfflictions;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_3218;

import org.jetbrains.annotations.Nullable;

/** Destabilize-styled arcs between points. */
public final class ManaArcs {
    private ManaArcs() {
    }

    /** An arc between two points with up to two side branches. */
    public static void draw(class_3218 world, class_243 from, class_243 to, int branches) {
        // This turns a branch count into side branches, always within 0 to 2. Example: 1 gives 0,
        // 3 gives 2, and 0 or less gives 0.
        SpellFx.arc(world, ManaManipulations.DESTABILIZE, from, to, Math.max(0, Math.min(2, branches - 1)));
    }

    /** Strike {@code target} with an arc, destabilize damage and a destabilize affliction scaled by {@code strength}. */
    public static void strike(class_3218 world, @Nullable class_1297 source, class_1297 target,
                              class_243 from, double damage, int strength) {
        // Aims at a little above mid-height of the target's hitbox.
        class_243 to = target.method_19538().method_1031(0.0, target.method_17682() * 0.55, 0.0);
        draw(world, from, to, strength);
        SpellEffects.damage(target, ModDamageTypes.source(world, ModDamageTypes.DESTABILIZE, source), damage);
        // The affliction lasts 24 ticks plus 12 per strength. Example: strength 2 gives 48 ticks.
        ManaAfflictions.apply(target, ManaManipulations.DESTABILIZE.id(), 24 + strength * 12, strength);
    }

    /** A column of arcs from {@code height} above {@code at} down to it, plus scattered arcs around it. */
    public static void column(class_3218 world, class_243 at, double height, int strength) {
        draw(world, at.method_1031(0.0, height, 0.0), at, strength + 2);
        // Draws strength+2 scattered arcs. They spread horizontally by up to (1+strength)/2 each
        // side and vertically anywhere from the base up to height.
        for (int i = 0; i < strength + 2; i++) {
            class_243 edge = at.method_1031(
                    (world.field_9229.method_43058() - 0.5) * (1.0 + strength),
                    world.field_9229.method_43058() * height,
                    (world.field_9229.method_43058() - 0.5) * (1.0 + strength));
            draw(world, at.method_1031(0.0, height, 0.0), edge, strength);
        }
    }
}
