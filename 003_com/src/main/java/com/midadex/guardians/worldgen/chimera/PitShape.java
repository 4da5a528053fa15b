package com.midadex.guardians.worldgen.chimera;

/**
 * Column tests for one {@link PitLayout}: where the ramp, the champion's gate hall, the den
 * tunnels, the palisades, the path and the camp gate lie. Pure geometry on block columns.
 *
 * <p>Bands by distance from the centre: the pit below {@link #PIT_RADIUS}; the inner wall to
 * {@link #INNER_WALL}; the inner palisade at 18.5-19.5; the camp; the outer palisade at
 * 37.5-38.5; the ring ends at {@link #RING_RADIUS}. The player's way in runs along
 * {@link #entryAngle()}: through the camp gate in the outer palisade, along the path to the rim and
 * down the ramp. The champion's gate hall runs out from the pit wall along the boss angle, under
 * the champion platform.
 */
public final class PitShape {
    public static final double PIT_RADIUS = 15.5;
    public static final double INNER_WALL = 17.5;
    public static final double RING_RADIUS = 39.0;

    /** Platform footprints, as ChimeraPlatformPiece builds them. */
    public static final double CHAMPION_START = 14.0;
    public static final double CHAMPION_END = 28.0;
    public static final double CHAMPION_HALF = 6.0;
    public static final double SPECTATOR_START = 14.5;
    public static final double SPECTATOR_END = 20.0;
    public static final double SPECTATOR_HALF = 2.5;

    private static final double RAMP_INNER = 11.5;
    private static final double RAMP_SPAN = Math.PI / 2;
    private static final double INNER_PALISADE = 18.5;
    private static final double OUTER_PALISADE = 37.5;
    private static final double GATE_HALF = 2.5;
    private static final double HALL_END = 26.5;
    private static final double TUNNEL_HALF = 1.5;
    private static final double TUNNEL_END = 21.0;
    private static final double DEN_CENTRE = 23.5;
    private static final double DEN_RADIUS = 3.3;

    private final PitLayout layout;

    public PitShape(PitLayout layout) {
        this.layout = layout;
    }

    /** The direction the way in comes from: the ramp's top end. */
    public double entryAngle() {
        return layout.rampAngle();
    }

    /** Angle of a column around the centre, in (-pi, pi]. */
    public double theta(int x, int z) {
        return Math.atan2(z - layout.centreZ(), x - layout.centreX());
    }

    // ---- pit ----

    /**
     * Height of the ramp's walking surface in this pit column, or Integer.MIN_VALUE off the ramp.
     * The ramp hugs the pit wall for a quarter turn from the entry angle, falling from the rim to
     * one block above the floor.
     */
    public int rampTop(int x, int z) {
        double d = layout.distance(x, z);
        if (d < RAMP_INNER || d >= PIT_RADIUS) {
            return Integer.MIN_VALUE;
        }
        // Angle past the ramp's top end, folded into [0, 2pi).
        double t = theta(x, z) - layout.rampAngle();
        t -= Math.floor(t / (Math.PI * 2)) * Math.PI * 2;
        if (t > RAMP_SPAN) {
            return Integer.MIN_VALUE;
        }
        int drop = layout.rimY() - layout.floorY() - 1;
        return layout.rimY() - (int) Math.round(drop * t / RAMP_SPAN);
    }

    /** The rail along the ramp's inner edge. */
    public boolean rampRail(int x, int z) {
        return rampTop(x, z) != Integer.MIN_VALUE && layout.distance(x, z) < RAMP_INNER + 1;
    }

    // ---- champion gate ----

    /** The barred mouth of the gate hall, in the inner wall band. */
    public boolean gateOpening(int x, int z) {
        double u = layout.along(x, z, layout.bossAngle());
        return Math.abs(layout.across(x, z, layout.bossAngle())) <= GATE_HALF && u >= PIT_RADIUS - 1.5 && u < INNER_WALL;
    }

    /** The hall behind the gate, floor level, out to under the champion platform's boss slot. */
    public boolean gateHall(int x, int z) {
        double u = layout.along(x, z, layout.bossAngle());
        return Math.abs(layout.across(x, z, layout.bossAngle())) <= GATE_HALF && u >= INNER_WALL && u < HALL_END;
    }

    /** One block of solid wall around the hall's sides and end. */
    public boolean gateHallShell(int x, int z) {
        double u = layout.along(x, z, layout.bossAngle());
        return Math.abs(layout.across(x, z, layout.bossAngle())) <= GATE_HALF + 1 && u >= PIT_RADIUS - 1.5
                && u < HALL_END + 1 && !gateHall(x, z) && !gateOpening(x, z);
    }

    // ---- den tunnels ----

    /** The tunnel whose corridor or den holds this column (the layout's own instance), or null. */
    public PitLayout.Tunnel tunnelAt(int x, int z) {
        for (PitLayout.Tunnel t : layout.tunnels()) {
            if (inTunnel(t, x, z, 0)) {
                return t;
            }
        }
        return null;
    }

    /** The tunnel's first block out from the pit, where its bars stand. */
    public boolean tunnelMouth(int x, int z) {
        PitLayout.Tunnel t = tunnelAt(x, z);
        return t != null && layout.along(x, z, t.angle()) < PIT_RADIUS + 1;
    }

    /** A one-block stone skin around a tunnel. */
    public boolean tunnelShell(int x, int z) {
        if (tunnelAt(x, z) != null) {
            return false;
        }
        for (PitLayout.Tunnel t : layout.tunnels()) {
            if (inTunnel(t, x, z, 1)) {
                return true;
            }
        }
        return false;
    }

    private boolean inTunnel(PitLayout.Tunnel t, int x, int z, double pad) {
        double u = layout.along(x, z, t.angle());
        double v = Math.abs(layout.across(x, z, t.angle()));
        if (u >= PIT_RADIUS - 1.5 && u <= TUNNEL_END + pad && v <= TUNNEL_HALF + pad) {
            return true;
        }
        double du = u - DEN_CENTRE;
        return u > 0 && Math.sqrt(du * du + v * v) <= DEN_RADIUS + pad;
    }

    // ---- camp ----

    public boolean innerPalisade(int x, int z) {
        double d = layout.distance(x, z);
        return d >= INNER_PALISADE && d < INNER_PALISADE + 1 && !inPathCorridor(x, z, GATE_HALF)
                && !underPlatform(x, z, 1.0);
    }

    public boolean outerPalisade(int x, int z) {
        double d = layout.distance(x, z);
        return d >= OUTER_PALISADE && d < OUTER_PALISADE + 1 && !inPathCorridor(x, z, GATE_HALF);
    }

    /** The opening in the outer palisade where the path passes (under the lintel). */
    public boolean campGate(int x, int z) {
        double d = layout.distance(x, z);
        return d >= OUTER_PALISADE && d < OUTER_PALISADE + 1 && inPathCorridor(x, z, GATE_HALF);
    }

    /** The three-wide path from the camp gate to the rim. */
    public boolean onPath(int x, int z) {
        return inPathCorridor(x, z, 1.5) && layout.distance(x, z) >= INNER_WALL;
    }

    /**
     * Columns a camp feature (with its one-block margin) may not take: the path and its verges,
     * the platforms and the gate hall under the champion platform.
     */
    public boolean keepOut(int x, int z) {
        return inPathCorridor(x, z, 3.5) || underPlatform(x, z, 2.0)
                || gateHall(x, z) || gateHallShell(x, z);
    }

    /** Within a platform's footprint (plus its step and a margin), for the given platform ray. */
    public boolean onPlatform(int x, int z, double angle, double start, double end, double half) {
        double u = layout.along(x, z, angle);
        return u >= start && u <= end && Math.abs(layout.across(x, z, angle)) <= half;
    }

    private boolean underPlatform(int x, int z, double margin) {
        if (onPlatform(x, z, layout.bossAngle(), CHAMPION_START - margin, CHAMPION_END + 1.5 + margin,
                CHAMPION_HALF + margin)) {
            return true;
        }
        for (double angle : layout.platforms()) {
            if (onPlatform(x, z, angle, SPECTATOR_START - margin, SPECTATOR_END + 1.5 + margin,
                    SPECTATOR_HALF + margin)) {
                return true;
            }
        }
        return false;
    }

    private boolean inPathCorridor(int x, int z, double half) {
        return layout.along(x, z, entryAngle()) > 0 && Math.abs(layout.across(x, z, entryAngle())) <= half;
    }
}
