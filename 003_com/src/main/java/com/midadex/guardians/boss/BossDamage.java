package com.midadex.guardians.boss;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;

import org.jetbrains.annotations.Nullable;

/**
 * Shared melee cleave + target filtering for the trial guardians. All distances are in blocks.
 */
public final class BossDamage {
    private BossDamage() {
    }

    /** Whether {@code candidate} is a fair target for an attack by {@code attacker}. */
    public static boolean isValidTarget(class_1309 attacker, class_1309 candidate) {
        if (candidate == attacker || !candidate.method_5805()) {
            return false;
        }
        if (candidate.method_7325()) {
            return false;
        }
        if (candidate instanceof class_1657 player && player.method_7337()) {
            return false;
        }
        // Guardians never damage one another through this helper.
        if (candidate instanceof GuardianBossEntity) {
            return false;
        }
        return !attacker.method_5722(candidate);
    }

    /**
     * Damages every valid target inside a horizontal cone in front of {@code attacker}.
     *
     * @param range        how far the cone reaches, in blocks
     * @param halfAngleDeg half the cone's opening angle, in degrees
     * @return the entities that were hit
     */
    public static List<class_1309> cone(class_1309 attacker, class_3218 world, double range,
                                          float halfAngleDeg, float damage, @Nullable class_1282 source) {
        List<class_1309> hit = new ArrayList<>();
        // With no source given, a fresh one is built from the attacker.
        class_1282 src = source != null ? source : world.method_48963().method_48812(attacker);
        // halfAngleDeg >= 180 is a plain radius — every angle passes.
        boolean radial = halfAngleDeg >= 180.0F;
        // A target is inside when the cosine of its angle from facing is at least this value. 60
        // degrees gives 0.5, and 90 degrees gives about 0, which is the whole front half.
        double cosThreshold = Math.cos(Math.toRadians(halfAngleDeg));
        class_243 facing = horizontalFacing(attacker);

        for (class_1309 candidate : world.method_8390(class_1309.class,
                searchBox(attacker, range), e -> true)) {
            if (!isValidTarget(attacker, candidate)) {
                continue;
            }
            // This is a sphere check using squared distances, so the box above is only a coarse
            // prefilter. With range 4, anything farther than 16 squared blocks is skipped.
            if (attacker.method_5858(candidate) > range * range) {
                continue;
            }
            if (!radial) {
                class_243 toCandidate = candidate.method_19538().method_1020(attacker.method_19538());
                // Height is dropped so that standing above or below does not change the angle
                // test.
                class_243 flat = new class_243(toCandidate.field_1352, 0.0, toCandidate.field_1350);
                // A near-zero horizontal offset cannot be normalized, so it skips the angle test.
                if (flat.method_1027() < 1.0e-6) {
                    // Standing on top of it — always inside.
                    if (candidate.method_5643(src, damage)) {
                        hit.add(candidate);
                    }
                    continue;
                }
                if (facing.method_1026(flat.method_1029()) < cosThreshold) {
                    continue;
                }
            }
            // Only entities that actually accepted the damage are returned.
            if (candidate.method_5643(src, damage)) {
                hit.add(candidate);
            }
        }
        return hit;
    }

    /**
     * Knocks a target along {@code horizontalDirection}, flattened to the horizontal plane.
     *
     * @param strength horizontal launch speed, in blocks per tick
     * @param lift     vertical launch speed, in blocks per tick
     */
    public static void knock(class_1309 victim, class_243 horizontalDirection, double strength, double lift) {
        class_243 flat = new class_243(horizontalDirection.field_1352, 0.0, horizontalDirection.field_1350);
        // A zero direction is left as is, giving a purely vertical lift.
        if (flat.method_1027() > 1.0e-6) {
            flat = flat.method_1029();
        }
        victim.method_5762(flat.field_1352 * strength, lift, flat.field_1350 * strength);
        victim.field_6037 = true;
    }

    /** Unit vector the entity's body faces, flattened to the horizontal plane. */
    public static class_243 horizontalFacing(class_1309 entity) {
        double rad = Math.toRadians(entity.field_6283);
        // Yaw 0 gives +z (0, 0, 1), and yaw 90 gives -x (-1, 0, 0).
        return new class_243(-Math.sin(rad), 0.0, Math.cos(rad));
    }

    private static class_238 searchBox(class_1309 attacker, double range) {
        // The vertical reach is half the range but at least 2: range 8 gives 4, and range 3 gives
        // 2.
        return attacker.method_5829().method_1009(range, Math.max(range * 0.5, 2.0), range);
    }
}
