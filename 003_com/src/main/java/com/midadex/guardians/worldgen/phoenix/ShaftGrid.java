package com.midadex.guardians.worldgen.phoenix;

import net.minecraft.class_2350;
import net.minecraft.class_3341;

/**
 * The grid is a ring-shaped shaft split into sectors around (centreX, centreZ). sectors must be
 * positive: wrap throws ArithmeticException on zero through floorMod, and the angle helpers divide
 * by it.
 */
public record ShaftGrid(int centreX, int centreZ, int floorY, int radius, int sectors, int tiers, int tierSpacing) {

    /** Walkable deck width. */
    public static final int DECK_WIDTH = 4;
    /** Lava pit depth below the floor deck. */
    public static final int LAVA_DEPTH = 5;
    /** Ring wall thickness. */
    public static final int WALL_THICKNESS = 2;
    /** Causeway / boss-platform radius. */
    public static final int PLATFORM_RADIUS = 12;
    /** Dome dimensions. */
    public static final int DOME_BASE = 48;
    public static final int DOME_RISE = 6;

    /** Extra clearance added to a room's start offset. */
    private static final double ROOM_CLEARANCE = 1.0;

    /** World Y of a walkable floor tier. Tier 0 is the highest floor. */
    public int tierY(int tier) {
        // With floorY 64, tiers 3 and tierSpacing 8, tier 0 is at 88 and tier 3 is the floor deck
        // at 64, so tier == tiers is the bottom.
        return floorY + tierSpacing * (tiers - tier);
    }

    /** World Y of the dome vault's highest point. */
    public int topY() {
        // floorY 64 gives 120.
        return floorY + DOME_BASE + DOME_RISE + 2;
    }

    /** World Y of the lava pit floor. */
    public int pitFloorY() {
        // This is one block under the five-block lava layer: floorY 64 gives 58.
        return floorY - LAVA_DEPTH - 1;
    }

    /** Wraps a sector number onto {@code [0, sectors)}. */
    public int wrap(int sector) {
        // floorMod keeps negatives in range: with 8 sectors, -1 becomes 7 and 9 becomes 1.
        return Math.floorMod(sector, sectors);
    }

    /** Angle (radians) of a sector centre. Sector 0 is due +X. */
    public double sectorAngle(int sector) {
        return wrap(sector) * (Math.PI * 2 / sectors);
    }

    /** Angular half-width of one sector, in radians. */
    public double halfSectorAngle() {
        return Math.PI / sectors;
    }

    /** The sector a world position falls in. */
    public int sectorOf(double x, double z) {
        double angle = Math.atan2(z - centreZ, x - centreX);
        double step = Math.PI * 2 / sectors;
        // atan2 returns (-π, π], so positions below the x axis give negative indices. The
        // half-step shift centres each sector on its ray before wrap. With 8 sectors, angle -π/2
        // gives floor(-1.5) = -2, which wraps to 6.
        return wrap((int) Math.floor((angle + step / 2) / step));
    }

    /** Distance from the shaft centre. */
    public double distance(double x, double z) {
        double dx = x - centreX;
        double dz = z - centreZ;
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** The cardinal direction closest to a sector's centre ray, pointing outward from the shaft centre. */
    public class_2350 cardinal(int sector) {
        double a = sectorAngle(sector);
        double c = Math.cos(a);
        double s = Math.sin(a);
        // At an exact diagonal, the tie goes to the X axis.
        if (Math.abs(c) >= Math.abs(s)) {
            return c > 0 ? class_2350.field_11034 : class_2350.field_11039;
        }
        return s > 0 ? class_2350.field_11035 : class_2350.field_11043;
    }

    /** The X coordinate of the point at {@code radius} on a sector's centre ray. */
    public int wallX(int sector) {
        return (int) Math.round(centreX + radius * Math.cos(sectorAngle(sector)));
    }

    /** The Z coordinate of a sector's wall midpoint. See {@link #wallX}. */
    public int wallZ(int sector) {
        return (int) Math.round(centreZ + radius * Math.sin(sectorAngle(sector)));
    }

    /** An axis-aligned box whose long axis runs along a sector's outward cardinal, measured from
     *  the sector wall midpoint between {@code uFrom} and {@code uTo}.
     *
     *  {@code halfWidth} is the cross-section half-width. The box spans {@code y} between the given
     *  levels. */
    public class_3341 alongBox(int sector, int uFrom, int uTo, int halfWidth, int yFrom, int yTo) {
        class_2350 d = cardinal(sector);
        int px = wallX(sector);
        int pz = wallZ(sector);
        // u axis: 0 = on the wall, positive = away from the shaft centre
        int a1 = uFrom;
        int a2 = uTo;
        // uFrom should not exceed uTo. In the negative-facing cases the ends swap, so each box
        // still runs from its smaller corner to its larger.
        return switch (d) {
            case field_11034 -> new class_3341(px + a1, yFrom, pz - halfWidth, px + a2, yTo, pz + halfWidth);
            case field_11039 -> new class_3341(px - a2, yFrom, pz - halfWidth, px - a1, yTo, pz + halfWidth);
            case field_11035 -> new class_3341(px - halfWidth, yFrom, pz + a1, px + halfWidth, yTo, pz + a2);
            case field_11043 -> new class_3341(px - halfWidth, yFrom, pz - a2, px + halfWidth, yTo, pz - a1);
            default -> throw new IllegalStateException("Bad cardinal " + d);
        };
    }

    /**
     * Smallest {@code uFrom} at which a room's back wall clears the angled wall.
     *
     * <pre>
     *     uFrom = ceil(halfWidth * tan(angle) + WALL_THICKNESS + ROOM_CLEARANCE)
     * </pre>
     *
     * where {@code angle} is the sector angle, capped at 45 degrees.
     *
     * @param halfWidth room half-width.
     * @return the minimum back-wall depth (in block units) from {@link #wallX}/{@link #wallZ}.
     */
    public int roomStartU(int halfWidth) {
        // This uses the full sector width, not one sector's angle, capped at π/4 so tan stays
        // finite for four sectors or fewer. With 8 sectors and halfWidth 3: ceil(3·1 + 2 + 1) = 6.
        // With 12 sectors: ceil(3·0.577 + 3) = 5.
        double angle = Math.min(Math.PI * 2 / sectors, Math.PI / 4);
        return (int) Math.ceil(halfWidth * Math.tan(angle) + WALL_THICKNESS + ROOM_CLEARANCE);
    }

    /** A box spanning a slice of a sector's arc at a y-range. Sampling the arc gives a generous
     *  bounding box, padded by one block on each horizontal side. */
    public class_3341 arcBox(int sector, double rInner, double rOuter, int yFrom, int yTo) {
        double a = sectorAngle(sector);
        double h = halfSectorAngle();
        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxZ = Integer.MIN_VALUE;
        int samples = 8;
        // Nine angles across the sector are taken, each at both radii. An rInner of 0 puts the
        // shaft centre itself in the box.
        for (int i = 0; i <= samples; i++) {
            double t = a - h + (2 * h) * i / samples;
            for (double r : new double[] {rInner, rOuter}) {
                double x = centreX + r * Math.cos(t);
                double z = centreZ + r * Math.sin(t);
                minX = Math.min(minX, (int) Math.floor(x));
                maxX = Math.max(maxX, (int) Math.ceil(x));
                minZ = Math.min(minZ, (int) Math.floor(z));
                maxZ = Math.max(maxZ, (int) Math.ceil(z));
            }
        }
        return new class_3341(minX - 1, yFrom, minZ - 1, maxX + 1, yTo, maxZ + 1);
    }

    /** The shaft's outer bounding box: centred on the shaft centre, reaching two blocks past {@link #radius}. */
    public class_3341 shaftBox() {
        int r = radius + 2;
        // It spans pitFloorY to topY vertically. Radius 20 gives a 45-block-wide square.
        return new class_3341(centreX - r, pitFloorY(), centreZ - r, centreX + r, topY(), centreZ + r);
    }

    /**
     * Returns a copy in which every derived Y moves with the new floor.
     */
    public ShaftGrid withFloorY(int newFloorY) {
        return new ShaftGrid(centreX, centreZ, newFloorY, radius, sectors, tiers, tierSpacing);
    }
}
