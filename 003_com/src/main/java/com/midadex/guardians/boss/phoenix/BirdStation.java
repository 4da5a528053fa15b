/*
 * Picks a hover point for one phoenix bird by sampling 36 candidate points on three rings around
 * the target. It drops points with no ground found below the target's height, points whose line to
 * the target's eyes is blocked, and points too close to another bird. It scores the rest,
 * rewarding sitting on the far side of the target from the owning phoenix, lying opposite the
 * direction built from the target's yaw, and being near the bird's own fan-out angle, which comes
 * from its sorted position in the flock. The caller stores the result as the bird's claimed
 * station, and crowded reads other birds' claimed stations, so birds that pick later steer clear
 * of earlier picks.
 */
package com.midadex.guardians.boss.phoenix;

import java.util.Comparator;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3486;
import net.minecraft.class_3532;
import net.minecraft.class_3959;

import org.jetbrains.annotations.Nullable;

/**
 * Picks hover stations for the flock around the target.
 */
public final class BirdStation {
    private static final double MIN_RADIUS = 6.0;
    private static final double MAX_RADIUS = 9.5;
    /**
     * Compared squared, so any live bird or claimed station within 4.0 blocks (16.0 squared)
     * rejects a candidate.
     */
    private static final double MIN_SEPARATION = 4.0;
    /** Angular spacing between neighbouring flock slots. */
    private static final double SECTOR_SPREAD = Math.toRadians(62.0);
    /**
     * Largest bonus sectorScore can add, reached by a candidate exactly at the preferred angle.
     */
    private static final double SECTOR_WEIGHT = 20.0;
    /**
     * Twelve angles at 30 degree steps times three rings gives 36 candidates per call.
     */
    private static final int ANGLE_SAMPLES = 12;
    private static final int RADIUS_SAMPLES = 3;

    /**
     * Both downward scans cover the start block plus this many below it, 21 layers in all.
     */
    private static final int GROUND_SCAN_DEPTH = 20;

    private BirdStation() {
    }

    @Nullable
    public static class_243 choose(class_3218 world, PhoenixBirdEntity bird, class_1309 target, List<PhoenixBirdEntity> flock) {
        var owner = bird.findOwner(world);
        class_243 ownerPos = owner != null ? owner.method_19538() : null;

        // Ordering by entity id gives each bird a stable slot in the flock.
        List<PhoenixBirdEntity> ordered = flock.stream().filter(b -> !b.method_31481()).sorted(Comparator.comparingInt(class_1297::method_5628)).toList();
        // indexOf returns -1 if the bird is not in the filtered list; clamping puts it in slot 0,
        // and size is at least 1, so an empty list fans out like a lone bird.
        int slot = Math.max(0, ordered.indexOf(bird));
        int size = Math.max(1, ordered.size());
        double preferred = preferredAngle(target, ownerPos, slot, size);

        class_243 best = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        class_243 eye = target.method_19538().method_1031(0.0, target.method_5751(), 0.0);

        for (int sector = 0; sector < ANGLE_SAMPLES; sector++) {
            // With 12 samples the angle steps by 30 degrees (0, 30, ... 330), measured the same
            // way as preferredAngle's atan2 result.
            double angle = (Math.PI * 2.0 / ANGLE_SAMPLES) * sector;
            for (int ring = 0; ring < RADIUS_SAMPLES; ring++) {
                // The fraction ring / 2 takes 0, 0.5 and 1, spreading the three rings from
                // MIN_RADIUS to MAX_RADIUS.
                double radius = class_3532.method_16436(ring / (double) (RADIUS_SAMPLES - 1), MIN_RADIUS, MAX_RADIUS);
                double x = target.method_23317() + Math.cos(angle) * radius;
                double z = target.method_23321() + Math.sin(angle) * radius;
                // Ground is searched from the target's height rather than the bird's, so
                // candidates follow the terrain near the target; NaN means nothing was found and
                // the point is skipped.
                double surface = surfaceAt(world, x, target.method_23318(), z);
                if (Double.isNaN(surface)) {
                    continue;
                }
                // Candidates hover a fixed height above the ground below them.
                class_243 candidate = new class_243(x, surface + PhoenixBirdEntity.HOVER_HEIGHT, z);
                // The ray runs from the candidate to the target's eyes, so a candidate whose ray
                // hits anything is skipped.
                if (!hasSight(world, bird, candidate, eye)) {
                    continue;
                }
                if (crowded(candidate, bird, flock)) {
                    continue;
                }
                // The strict comparison keeps the first of equal scores, in sector then ring
                // order.
                double score = score(world, candidate, target, ownerPos, x, z);
                score += sectorScore(angle, preferred);
                if (score > bestScore) {
                    bestScore = score;
                    best = candidate;
                }
            }
        }
        // Null when no candidate qualifies; the caller then keeps its current station.
        return best;
    }

    /**
     * Preferred angle for this slot: the side of the target opposite the owner, fanned out by slot index.
     */
    private static double preferredAngle(class_1309 target, @Nullable class_243 ownerPos, int slot, int size) {
        // Without an owner, or with the owner within 0.01 blocks horizontally of the target, the
        // fan is centred on angle 0.
        double away = 0.0;
        if (ownerPos != null) {
            double dx = ownerPos.field_1352 - target.method_23317();
            double dz = ownerPos.field_1350 - target.method_23321();
            if (dx * dx + dz * dz > 1.0E-4) {
                // Directly away from the owner, seen from the target.
                away = Math.atan2(dz, dx) + Math.PI;
            }
        }
        // Slots fan out evenly around the away angle: with three birds, slots 0, 1 and 2 get
        // offsets of -62, 0 and +62 degrees; with two birds, -31 and +31.
        return away + (slot - (size - 1) / 2.0) * SECTOR_SPREAD;
    }

    private static double sectorScore(double angle, double preferred) {
        // The difference is wrapped to within 180 degrees before its size is taken, so 350 and -10
        // degrees count alike; 90 degrees off scores 0.5 * 20 = 10, and 180 degrees off scores 0.
        double delta = Math.abs(class_3532.method_15393((float) Math.toDegrees(angle - preferred)));
        return Math.max(0.0, 1.0 - delta / 180.0) * SECTOR_WEIGHT;
    }

    private static double score(class_3218 world, class_243 candidate, class_1309 target, @Nullable class_243 ownerPos, double x, double z) {
        double score = 0.0;
        // Unit horizontal direction from the target to the candidate; both terms below use its dot
        // product with another unit vector.
        class_243 toBird = new class_243(x - target.method_23317(), 0.0, z - target.method_23321()).method_1029();
        if (ownerPos != null) {
            class_243 toOwner = new class_243(ownerPos.field_1352 - target.method_23317(), 0.0, ownerPos.field_1350 - target.method_23321());
            if (toOwner.method_1027() > 1.0E-4) {
                double alignment = toBird.method_1026(toOwner.method_1029());
                // The dot product runs from 1 (candidate on the owner's side) to -1 (opposite),
                // giving 0 to 52 points.
                score += (1.0 - alignment) * 26.0;
            }
        }
        // Horizontal unit vector built from the target's yaw; a candidate exactly opposite it (dot
        // -1) earns 18 points, one along it earns 0.
        class_243 facing = class_243.method_1030(0.0f, target.method_36454()).method_1029();
        score += (1.0 - facing.method_1026(toBird)) * 9.0;
        if (overHazard(world, candidate)) {
            score += 14.0;
        }
        return score;
    }

    private static boolean overHazard(class_3218 world, class_243 candidate) {
        class_2338.class_2339 cursor = new class_2338.class_2339();
        int startY = class_3532.method_15357(candidate.field_1351);
        // The first fluid found decides by its tag, and the first fire or collision block decides by
        // block identity. If none is found within the depth, the result is false.
        for (int y = startY; y >= startY - GROUND_SCAN_DEPTH; y--) {
            cursor.method_10103(class_3532.method_15357(candidate.field_1352), y, class_3532.method_15357(candidate.field_1350));
            class_2680 state = world.method_8320(cursor);
            if (!state.method_26227().method_15769()) {
                return state.method_26227().method_15767(class_3486.field_15518);
            }
            if (state.method_27852(class_2246.field_10036) || !state.method_26220(world, cursor).method_1110()) {
                return state.method_27852(class_2246.field_10092) || state.method_27852(class_2246.field_10036);
            }
        }
        return false;
    }

    private static double surfaceAt(class_3218 world, double x, double fromY, double z) {
        class_2338.class_2339 cursor = new class_2338.class_2339();
        // The scan starts two blocks above the given height; for example, fromY 64.3 scans y 66
        // down to 46.
        int startY = class_3532.method_15357(fromY) + 2;
        for (int y = startY; y >= startY - GROUND_SCAN_DEPTH; y--) {
            cursor.method_10103(class_3532.method_15357(x), y, class_3532.method_15357(z));
            class_2680 state = world.method_8320(cursor);
            if (!state.method_26227().method_15769() || !state.method_26220(world, cursor).method_1110()) {
                // The surface is the top face of the first block with a fluid or a non-empty
                // collision shape, so a station can sit above fluid as well as land.
                return y + 1.0;
            }
        }
        return Double.NaN;
    }

    private static boolean hasSight(class_3218 world, PhoenixBirdEntity bird, class_243 from, class_243 to) {
        class_3959 context = new class_3959(from, to, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, bird);
        // True only when the ray from the candidate to the target's eyes reports a miss; the bird
        // itself is passed as the ray's context entity.
        return world.method_17742(context).method_17783() == class_239.class_240.field_1333;
    }

    private static boolean crowded(class_243 candidate, PhoenixBirdEntity self, List<PhoenixBirdEntity> flock) {
        double limit = MIN_SEPARATION * MIN_SEPARATION;
        for (PhoenixBirdEntity other : flock) {
            // The bird being placed and removed birds never count.
            if (other == self || other.method_31481()) {
                continue;
            }
            // Check both where the other bird is and where it is going.
            if (other.method_19538().method_1025(candidate) < limit) {
                return true;
            }
            class_243 claimed = other.getStation();
            if (claimed != null && claimed.method_1025(candidate) < limit) {
                return true;
            }
        }
        return false;
    }
}
