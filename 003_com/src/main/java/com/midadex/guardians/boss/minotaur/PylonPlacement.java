package com.midadex.guardians.boss.minotaur;

import com.midadex.guardians.boss.GuardianBossEntity;

import java.util.Comparator;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3532;
import net.minecraft.class_3959;

import org.jetbrains.annotations.Nullable;

/**
 * Where a Minotaur pylon may stand.
 *
 * <p>A site lies in a ring around the Minotaur, on solid ground with open
 * headroom, apart from other pylons and offset from where players are
 * standing so it is never dropped onto their head. Scoring favours the
 * player's current motion, sites that would link to existing pylons, and
 * distance from the Minotaur.
 */
public final class PylonPlacement {

    private PylonPlacement() {}

    /** Closest a pylon may stand to the Minotaur. */
    private static final double MIN_RADIUS = 6.0;
    /** Farthest a pylon may stand from the Minotaur. */
    private static final double MAX_RADIUS = 13.0;
    /** Keep-off radius around players' current positions. */
    private static final double MIN_PLAYER_CLEARANCE = 3.5;
    /** Minimum spacing between pylons. */
    private static final double MIN_PYLON_SEPARATION = 5.0;
    /** Open column a site needs above it. */
    private static final int REQUIRED_HEADROOM = 4;
    /** Ground-search window around the Minotaur's feet, in blocks. */
    private static final int GROUND_SEARCH_DOWN = 6;
    private static final int GROUND_SEARCH_UP = 3;
    /** Height above a pylon's foot where its links start and end. */
    private static final double PYLON_ARC_HEIGHT = 2.7600000000000002;

    /**
     * 16 angles times 4 radii gives 64 candidates per call, and each one probes up to ten blocks
     * for a floor.
     */
    private static final int ANGLE_SAMPLES = 16;
    private static final int RADIUS_SAMPLES = 4;

    /**
     * The best standing spot, or null if nowhere in the ring can hold one.
     * Scans a ring around the Minotaur at several radii/angles, drops each
     * candidate to the ground, rejects sites too close to other pylons or
     * players, and scores the survivors: proximity to the target's projected
     * route, side-on placement relative to the target's facing, whether a new
     * pylon would complete a link, and distance from the Minotaur.
     */
    @Nullable
    public static class_243 choose(class_3218 level, GuardianBossEntity boss, List<MinotaurPylonEntity> existing) {
        class_1309 target = boss.method_5968();
        class_243 center = boss.method_19538();

        class_243 best = null;
        double bestScore = Double.NEGATIVE_INFINITY;

        for (int ai = 0; ai < ANGLE_SAMPLES; ai++) {
            double angle = (Math.PI * 2) * ai / ANGLE_SAMPLES;
            for (int ri = 0; ri < RADIUS_SAMPLES; ri++) {
                // RADIUS_SAMPLES must stay at least 2, or the fraction becomes 0/0. At 4 the radii
                // are 6, 8.33, 10.67 and 13.
                double radius = class_3532.method_16436(ri / (double) (RADIUS_SAMPLES - 1), MIN_RADIUS, MAX_RADIUS);
                double x = center.field_1352 + Math.cos(angle) * radius;
                double z = center.field_1350 + Math.sin(angle) * radius;
                // Every candidate searches for ground around the Minotaur's own height, not the
                // height of the terrain under it.
                class_243 site = groundAt(level, x, center.field_1351, z);
                if (site == null || !isClear(level, site, existing)) {
                    continue;
                }
                double score = score(level, site, boss, target, existing);
                // Strict greater-than keeps the first of equal scores, so ties go to the lower
                // angle index, then the smaller radius.
                if (score > bestScore) {
                    bestScore = score;
                    best = site;
                }
            }
        }
        return best;
    }

    /** Ground under a horizontal position: the first solid floor found from the
     *  top of the search window around the Minotaur's feet. Null if no floor is
     *  found or that floor lacks clear headroom. */
    @Nullable
    private static class_243 groundAt(class_3218 level, double x, double sampleY, double z) {
        class_2338.class_2339 cursor = new class_2338.class_2339();
        // With sampleY floored to 64, the scan runs from y 67 down to 58.
        int top = class_3532.method_15357(sampleY) + GROUND_SEARCH_UP;
        // Ten blocks are checked: GROUND_SEARCH_UP above the feet block and GROUND_SEARCH_DOWN
        // below it.
        for (int y = top; y >= top - GROUND_SEARCH_DOWN - GROUND_SEARCH_UP; y--) {
            cursor.method_10103(class_3532.method_15357(x), y, class_3532.method_15357(z));
            // Blocks that fail the upward-face solidity test, air included, are passed over.
            if (!level.method_8320(cursor).method_26206(level, cursor, class_2350.field_11036)) {
                continue;
            }
            // headroom above the solid block
            for (int h = 1; h <= REQUIRED_HEADROOM; h++) {
                cursor.method_10103(class_3532.method_15357(x), y + h, class_3532.method_15357(z));
                if (!level.method_8320(cursor).method_26215()) {
                    // The first floor found decides the column. Blocked headroom rejects the
                    // column outright instead of searching lower.
                    return null;
                }
            }
            // The site is the centre of the block above the floor; a floor at y 63 gives a site at
            // y 64.5 x/z centred and y 64.
            return new class_243(class_3532.method_15357(x) + 0.5, y + 1, class_3532.method_15357(z) + 0.5);
        }
        return null;
    }

    private static boolean isClear(class_3218 level, class_243 site, List<MinotaurPylonEntity> existing) {
        for (MinotaurPylonEntity pylon : existing) {
            // Squared distances are compared, so no square root is taken.
            if (pylon.method_19538().method_1025(site) < MIN_PYLON_SEPARATION * MIN_PYLON_SEPARATION) {
                return false;
            }
        }
        // keep off the player's current bubble
        class_238 bubble = class_238.method_30048(site.method_1031(0.0, 1.0, 0.0), 7.0, 4.0, 7.0);
        // The box only narrows the player list. The exact test is the 3.5-block radius below.
        for (class_1657 player : level.method_18766(p -> p.method_5805() && bubble.method_1006(p.method_19538()))) {
            if (player.method_19538().method_1025(site) < MIN_PLAYER_CLEARANCE * MIN_PLAYER_CLEARANCE) {
                return false;
            }
        }
        return true;
    }

    private static double score(class_3218 level, class_243 site, GuardianBossEntity boss,
                                @Nullable class_1309 target, List<MinotaurPylonEntity> existing) {
        double score = 0.0;

        if (target != null) {
            // Pylons go where the player is going, not where they are: project
            // the motion out and reward proximity to that route.
            class_243 projected = target.method_19538().method_1019(target.method_18798().method_1021(30.0));
            // Velocity times 30 is where the target would be after 30 ticks at its current speed.
            // Moving 0.2 blocks per tick puts that point 6 blocks ahead.
            double toRoute = site.method_1022(projected);
            // A site on the route gains 42, and the gain falls to nothing at 14 blocks away.
            score += Math.max(0.0, 14.0 - toRoute) * 3.0;
            // Sites off to the side of the player's facing score higher than
            // ones straight ahead or behind.
            class_243 facing = class_243.method_1030(0.0f, target.method_36454()).method_1029();
            class_243 toSite = site.method_1020(target.method_19538()).method_1029();
            // For unit vectors, a site perpendicular to the facing gains 6, and one dead ahead or
            // behind gains 0.
            score += (1.0 - Math.abs(facing.method_1026(toSite))) * 6.0;
        }

        // A pylon is worth far more when it completes a link with a visible
        // neighbour inside link range.
        int visibleLinks = 0;
        boolean inRangeOfAny = false;
        for (MinotaurPylonEntity pylon : existing) {
            double distance = pylon.method_19538().method_1022(site);
            // Only neighbours 6 to 22 blocks away count as link partners.
            if (distance < MinotaurPylonEntity.MIN_LINK_DISTANCE || distance > MinotaurPylonEntity.MAX_LINK_DISTANCE) {
                continue;
            }
            inRangeOfAny = true;
            if (hasClearArc(level, boss, candidateAnchor(site), pylon.getArcAnchor())) {
                visibleLinks++;
            }
        }
        // Each clear link is worth 26, more than any other term except a site right on the
        // projected route.
        score += visibleLinks * 26.0;
        // An in-range neighbour hidden by terrain still adds a small 4.
        if (visibleLinks == 0 && inRangeOfAny) {
            score += 4.0;
        }

        // Farther from the Minotaur scores higher, up to the maximum radius.
        score += Math.min(site.method_1022(boss.method_19538()), MAX_RADIUS) * 0.8;
        // Distance from the Minotaur is capped at 13, so that term adds at most 10.4.
        return score;
    }

    private static class_243 candidateAnchor(class_243 footPos) {
        return footPos.method_1031(0, PYLON_ARC_HEIGHT, 0);
    }

    /** True if nothing world-solid blocks a straight line between two points. */
    public static boolean hasClearArc(class_3218 level, class_1297 entity, class_243 from, class_243 to) {
        class_3959 context = new class_3959(
                from, to, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, entity);
        return level.method_17742(context).method_17783() == class_239.class_240.field_1333;
    }

    /** Non-removed pylons owned by this Minotaur, least life left first. */
    public static List<MinotaurPylonEntity> ownedPylons(class_3218 level, GuardianBossEntity boss) {
        // Pylons outside this box around the Minotaur are left out of the cap and of link scoring.
        class_238 scan = class_238.method_30048(boss.method_19538(), 80, 40, 80);
        List<MinotaurPylonEntity> found = level.method_8390(MinotaurPylonEntity.class, scan,
                pylon -> !pylon.method_31481() && pylon.isOwnedBy(boss));
        found.sort(Comparator.comparingInt(MinotaurPylonEntity::getLifeLeft));
        return found;
    }
}
