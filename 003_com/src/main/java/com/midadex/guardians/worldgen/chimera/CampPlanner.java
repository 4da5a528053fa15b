package com.midadex.guardians.worldgen.chimera;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_5819;

/**
 * Plans the pit layout from the given random: the ramp angle, four tunnels
 * around the boss angle, the platform angles and a ring of camp features.
 * A feature that cannot be fitted within {@link #ATTEMPTS} tries is skipped.
 */
public final class CampPlanner {

    private CampPlanner() {}

    // Tunnel offsets around the boss angle (radians): two live tunnels close
    // in, two barred ones further out.
    private static final double LIVE_OFFSET = Math.toRadians(55);
    private static final double BARRED_OFFSET = Math.toRadians(105);

    // Angular clearance that platforms keep from the boss angle and from the
    // ramp on either side.
    private static final double PLATFORM_CLEAR_OF_BOSS = Math.toRadians(28);
    private static final double PLATFORM_CLEAR_AFTER_RAMP = Math.toRadians(10);
    private static final double PLATFORM_CLEAR_BEFORE_RAMP = Math.toRadians(10);

    private static final int ATTEMPTS = 40;

    /**
     * Every angle and count is drawn from random in a fixed order, so the same random state always
     * gives the same layout. Adding, removing or reordering draws changes every layout for a seed.
     */
    public static PitLayout plan(int centerX, int centerZ, int rimY, class_5819 random,
                                 int minHuts, int maxHuts) {
        double rampAngle = random.method_43058() * Math.PI * 2;
        // Boss angle sits opposite the ramp, turned a further 45 degrees.
        double bossAngle = rampAngle + Math.PI / 4 + Math.PI;

        List<PitLayout.Tunnel> tunnels = List.of(
                new PitLayout.Tunnel(bossAngle - LIVE_OFFSET, true),
                new PitLayout.Tunnel(bossAngle + LIVE_OFFSET, true),
                new PitLayout.Tunnel(bossAngle - BARRED_OFFSET, false),
                new PitLayout.Tunnel(bossAngle + BARRED_OFFSET, false));

        // Platforms are split over two arcs, one on each side of the boss
        // angle, and spaced evenly within each arc.
        int platformCount = 3 + random.method_43048(3);
        // Each arc spans 97 degrees. With rampAngle 0, arc A runs from 100 to 197 degrees and arc
        // B from 253 to 350. Angles are not wrapped to one turn.
        double arcAStart = rampAngle + Math.PI / 2 + PLATFORM_CLEAR_AFTER_RAMP;
        double arcAEnd = bossAngle - PLATFORM_CLEAR_OF_BOSS;
        double arcBStart = bossAngle + PLATFORM_CLEAR_OF_BOSS;
        double arcBEnd = rampAngle + Math.PI * 2 - PLATFORM_CLEAR_BEFORE_RAMP;
        // Arc A takes the extra platform when the count is odd. With 3 platforms and the ramp at
        // 0, A gets 124.25 and 172.75 degrees and B gets 301.5. The count is at least 3, so inB is
        // never zero and the division below never sees zero.
        int inA = (platformCount + 1) / 2;
        int inB = platformCount / 2;
        List<Double> platforms = new ArrayList<>();
        for (int i = 0; i < inA; i++) {
            platforms.add(arcAStart + (i + 0.5) * (arcAEnd - arcAStart) / inA);
        }
        for (int i = 0; i < inB; i++) {
            platforms.add(arcBStart + (i + 0.5) * (arcBEnd - arcBStart) / inB);
        }

        // Layout without features, used to test candidate footprints.
        PitLayout skeleton = new PitLayout(centerX, centerZ, rimY, rampAngle, tunnels, platforms, List.of());
        PitShape shape = new PitShape(skeleton);

        // Roster of features to place, in placement order.
        List<PitLayout.FeatureKind> wanted = new ArrayList<>();
        // Math.max keeps the bound at least 1, so a maxHuts below minHuts yields exactly minHuts.
        int huts = minHuts + random.method_43048(Math.max(1, maxHuts - minHuts + 1));
        // One large hut; the rest are medium or small at even odds.
        wanted.add(PitLayout.FeatureKind.HUT_LARGE);
        // The large hut is added even when huts is zero or less; this loop then adds nothing.
        for (int i = 1; i < huts; i++) {
            wanted.add(random.method_43056() ? PitLayout.FeatureKind.HUT_MEDIUM : PitLayout.FeatureKind.HUT_SMALL);
        }
        int pens = 2 + random.method_43048(2);
        for (int i = 0; i < pens; i++) wanted.add(PitLayout.FeatureKind.PEN);
        int fires = 2 + random.method_43048(2);
        for (int i = 0; i < fires; i++) wanted.add(PitLayout.FeatureKind.FIRE_PIT);
        int banners = 3 + random.method_43048(2);
        for (int i = 0; i < banners; i++) wanted.add(PitLayout.FeatureKind.BANNER_POLE);
        int trophies = 6 + random.method_43048(4);
        for (int i = 0; i < trophies; i++) wanted.add(PitLayout.FeatureKind.TROPHY_POLE);

        List<PitLayout.CampFeature> placed = new ArrayList<>();
        // Bigger features are tried first, while space is still open. A kind that finds no spot in
        // ATTEMPTS tries is dropped, so fewer features than wanted may be placed.
        for (PitLayout.FeatureKind kind : wanted) {
            for (int attempt = 0; attempt < ATTEMPTS; attempt++) {
                double angle = random.method_43058() * Math.PI * 2;
                // Centres fall 23.5 to 34.5 blocks out. fits still rejects any candidate whose
                // padded footprint leaves the 21 to 36.5 band.
                double radius = 23.5 + random.method_43058() * 11.0;
                PitLayout.CampFeature f = feature(kind, centerX, centerZ, angle, radius);
                if (fits(f, shape, skeleton, placed)) {
                    placed.add(f);
                    break;
                }
            }
        }

        return new PitLayout(centerX, centerZ, rimY, rampAngle, tunnels, platforms, List.copyOf(placed));
    }

    /**
     * The footprint is centred on the rounded point. Every size is odd, so fx - sx / 2 leaves
     * equal sides; for example, sx 9 spans fx - 4 to fx + 4.
     */
    private static PitLayout.CampFeature feature(PitLayout.FeatureKind kind, int cx, int cz,
                                                 double angle, double radius) {
        int fx = (int) Math.round(cx + radius * Math.cos(angle));
        int fz = (int) Math.round(cz + radius * Math.sin(angle));
        // Facing points toward the pit centre along the dominant axis; the
        // long side runs across the facing.
        double ix = -Math.cos(angle);
        double iz = -Math.sin(angle);
        // Exact diagonals go to the x axis. At angle 0 the inward vector is -x, so facing is 3 and
        // the long side runs along z.
        int facing = Math.abs(ix) >= Math.abs(iz)
                ? (ix > 0 ? 1 : 3)
                : (iz > 0 ? 2 : 0);
        // These switches have no default, so a new FeatureKind will not compile until it is sized
        // here.
        int longSide = switch (kind) {
            case HUT_LARGE, PEN -> 9;
            case HUT_MEDIUM -> 7;
            case HUT_SMALL -> 5;
            case FIRE_PIT -> 3;
            case TROPHY_POLE, BANNER_POLE -> 1;
        };
        int shortSide = switch (kind) {
            case HUT_LARGE, PEN -> 7;
            case HUT_MEDIUM, HUT_SMALL -> 5;
            case FIRE_PIT -> 3;
            case TROPHY_POLE, BANNER_POLE -> 1;
        };
        boolean facesZ = facing == 0 || facing == 2;
        int sx = facesZ ? longSide : shortSide;
        int sz = facesZ ? shortSide : longSide;
        return new PitLayout.CampFeature(kind, fx - sx / 2, fz - sz / 2, sx, sz, facing);
    }

    /**
     * The footprint plus a one-block ring must lie inside the radial band and outside the keep-out
     * area. It must also stay gap blocks clear of every placed feature.
     */
    private static boolean fits(PitLayout.CampFeature f, PitShape shape, PitLayout layout,
                                List<PitLayout.CampFeature> placed) {
        // Poles keep one block of spacing to other features, everything else two.
        int gap = f.kind() == PitLayout.FeatureKind.TROPHY_POLE || f.kind() == PitLayout.FeatureKind.BANNER_POLE ? 1 : 2;
        for (int x = f.minX() - 1; x <= f.maxX() + 1; x++) {
            for (int z = f.minZ() - 1; z <= f.maxZ() + 1; z++) {
                double r = layout.distance(x, z);
                if (r < 21.0 || r > 36.5) {
                    return false;
                }
                if (shape.keepOut(x, z)) {
                    return false;
                }
            }
        }
        for (PitLayout.CampFeature o : placed) {
            // Strict < leaves at least gap empty columns. With gap 2 and f.maxX 10, o.minX must be
            // 13 or more.
            boolean apart = f.maxX() + gap < o.minX() || o.maxX() + gap < f.minX()
                    || f.maxZ() + gap < o.minZ() || o.maxZ() + gap < f.minZ();
            if (!apart) {
                return false;
            }
        }
        return true;
    }
}
