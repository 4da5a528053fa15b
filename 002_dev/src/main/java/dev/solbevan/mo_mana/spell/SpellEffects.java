package dev.solbevan.mo_mana.spell;

import dev.solbevan.mo_mana.config.MoManaConfig;

import java.util.List;

import net.minecraft.class_1282;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1303;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_6880;

import org.jetbrains.annotations.Nullable;

/** Effects shared by the spell cast paths. */
public final class SpellEffects {
    private SpellEffects() {
    }

    public static List<class_1297> entitiesAround(class_3218 world, @Nullable class_1297 caster, class_243 center, double radius) {
        class_238 box = new class_238(center.method_1023(radius, radius, radius),
                center.method_1031(radius, radius, radius));
        // The box is only a coarse filter. The squared-distance check narrows it to a sphere, and
        // the caster is excluded.
        return world.method_8333(caster, box, entity -> entity.method_5805() && !entity.method_7325()
                && isSpellTarget(entity) && entity.method_5707(center) <= radius * radius);
    }

    /** Dropped items and experience orbs are not affected by spells. */
    public static boolean isSpellTarget(class_1297 entity) {
        return !(entity instanceof class_1542) && !(entity instanceof class_1303);
    }

    public static double falloff(class_243 center, class_1297 entity, double radius) {
        return falloff(Math.sqrt(entity.method_5707(center)), radius);
    }

    /**
     * Intensity by distance: full inside the configured core share of the radius, then falling
     * linearly to the configured edge intensity, and zero at or beyond the radius.
     */
    public static double falloff(double distance, double radius) {
        // A zero or negative radius means no falloff: full intensity everywhere.
        if (radius <= 0.0) return 1.0;
        if (distance >= radius) return 0.0;

        MoManaConfig.Scaling scaling = MoManaConfig.get().scaling;
        // The core share is capped at 0.99 so that the division by (1 − core) below can never
        // divide by zero.
        double core = Math.min(0.99, Math.max(0.0, scaling.falloffFullRadiusShare));
        double edgeIntensity = Math.min(1.0, Math.max(0.0, scaling.falloffEdgeIntensity));
        double normalizedDistance = distance / radius;
        if (normalizedDistance <= core) return 1.0;

        // Linear blend from the core out to the edge.
        double progress = (normalizedDistance - core) / (1.0 - core);
        // For example, with core 0.5 and edge 0.25, distance 0.75 of the radius gives progress 0.5
        // and intensity 0.625. Just inside the edge the value approaches edgeIntensity, then drops
        // to 0 at the radius.
        return 1.0 - (1.0 - edgeIntensity) * progress;
    }

    public static void damage(class_1297 target, class_1282 source, double amount) {
        // Zero or negative amounts are skipped.
        if (amount > 0.0) target.method_5643(source, (float) amount);
    }

    public static void push(class_1297 target, class_243 from, double strength, double verticalBoost) {
        class_243 direction = target.method_19538().method_1020(from);
        // A target sitting on the origin is pushed straight up.
        if (direction.method_1027() < 1.0E-4) direction = class_243.field_1353.method_1031(0.0, 1.0, 0.0);
        class_243 velocity = direction.method_1029().method_1021(strength).method_1031(0.0, verticalBoost, 0.0);
        target.method_5762(velocity.field_1352, velocity.field_1351, velocity.field_1350);
        target.field_6037 = true;
    }

    public static void applyStatus(class_1297 target, class_6880<class_1291> effect, int durationTicks, int amplifier) {
        // Only living entities can hold status effects; zero or negative durations are ignored.
        if (target instanceof class_1309 living && durationTicks > 0) {
            // The effect is created with the ambient flag false, particles hidden and the icon
            // shown.
            living.method_6092(new class_1293(effect, durationTicks, amplifier, false, false, true));
        }
    }
}
