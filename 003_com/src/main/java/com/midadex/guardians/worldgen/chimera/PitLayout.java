package com.midadex.guardians.worldgen.chimera;

import java.util.ArrayList;
import java.util.List;

/**
 * The planned Pit of the Chimera: a round pit {@link #PIT_DEPTH} blocks below the rim with a ramp
 * down its wall, the den tunnels around it, the spectator platform angles and the camp features on
 * the ring between the palisades. Angles are radians around (centreX, centreZ), 0 = due +x.
 *
 * @param rampAngle where the ramp leaves the rim; it curls a quarter turn (increasing angle) down
 *                  to the floor
 */
public record PitLayout(int centreX, int centreZ, int rimY, double rampAngle, List<Tunnel> tunnels,
                        List<Double> platforms, List<CampFeature> features) {

    /** Blocks from the rim down to the pit floor. */
    public static final int PIT_DEPTH = 7;

    /** A den tunnel leaving the pit wall at {@code angle}; a live den holds hoglin spawners. */
    public record Tunnel(double angle, boolean live) {
    }

    /**
     * A camp feature's footprint, corners inclusive, and the side its doorway faces
     * (0 north, 1 east, 2 south, 3 west).
     */
    public record CampFeature(FeatureKind kind, int minX, int minZ, int sizeX, int sizeZ, int facing) {

        public int maxX() {
            return minX + sizeX - 1;
        }

        public int maxZ() {
            return minZ + sizeZ - 1;
        }
    }

    public enum FeatureKind { HUT_LARGE, HUT_MEDIUM, HUT_SMALL, PEN, FIRE_PIT, BANNER_POLE, TROPHY_POLE }

    /** Map glyphs from weakest to strongest, for cells covering several kinds of column. */
    private static final String RANK = " o/=|#SC";

    public int floorY() {
        return rimY - PIT_DEPTH;
    }

    /** The champion's side: opposite the middle of the ramp. */
    public double bossAngle() {
        return rampAngle + Math.PI / 4 + Math.PI;
    }

    public double distance(int x, int z) {
        double dx = x - centreX;
        double dz = z - centreZ;
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** Offset across the ray at {@code theta} (positive to its left when looking out along it, in x/z). */
    public double across(int x, int z, double theta) {
        return -(x - centreX) * Math.sin(theta) + (z - centreZ) * Math.cos(theta);
    }

    /** Offset along the ray at {@code theta}, out from the centre. */
    public double along(int x, int z, double theta) {
        return (x - centreX) * Math.cos(theta) + (z - centreZ) * Math.sin(theta);
    }

    /**
     * Top-down text map at 2x2 blocks per character, north up, out to the outer palisade. Glyphs as
     * in the debug command's legend: o pit, / ramp, # wall and gate hall, C champion platform,
     * S spectator platform, | palisade, = path, H/h/n large/medium/small hut, P pen, f fire,
     * t trophy pole, b banner pole; a space is open camp ground.
     */
    public List<String> render() {
        PitShape shape = new PitShape(this);
        int reach = 39;
        int cells = reach + 1;
        char[][] map = new char[cells][cells];
        for (int row = 0; row < cells; row++) {
            for (int col = 0; col < cells; col++) {
                // The strongest glyph among the cell's four blocks, so thin walls and rails show.
                char best = ' ';
                for (int i = 0; i < 4; i++) {
                    char g = terrain(shape, centreX - reach + col * 2 + (i & 1), centreZ - reach + row * 2 + (i >> 1));
                    if (RANK.indexOf(g) > RANK.indexOf(best)) {
                        best = g;
                    }
                }
                map[row][col] = best;
            }
        }
        for (CampFeature f : features) {
            char g = switch (f.kind()) {
                case HUT_LARGE -> 'H';
                case HUT_MEDIUM -> 'h';
                case HUT_SMALL -> 'n';
                case PEN -> 'P';
                case FIRE_PIT -> 'f';
                case TROPHY_POLE -> 't';
                case BANNER_POLE -> 'b';
            };
            for (int x = f.minX(); x <= f.maxX(); x++) {
                for (int z = f.minZ(); z <= f.maxZ(); z++) {
                    int col = Math.floorDiv(x - centreX + reach, 2);
                    int row = Math.floorDiv(z - centreZ + reach, 2);
                    if (col >= 0 && col < cells && row >= 0 && row < cells) {
                        map[row][col] = g;
                    }
                }
            }
        }
        List<String> out = new ArrayList<>();
        for (char[] line : map) {
            String text = new String(line).stripTrailing();
            // The last row lies just past the outer palisade and is blank.
            if (!text.isEmpty()) {
                out.add(text);
            }
        }
        return out;
    }

    private char terrain(PitShape shape, int x, int z) {
        double d = distance(x, z);
        if (shape.onPlatform(x, z, bossAngle(), PitShape.CHAMPION_START, PitShape.CHAMPION_END,
                PitShape.CHAMPION_HALF)) {
            return 'C';
        }
        for (double angle : platforms) {
            if (shape.onPlatform(x, z, angle, PitShape.SPECTATOR_START, PitShape.SPECTATOR_END,
                    PitShape.SPECTATOR_HALF)) {
                return 'S';
            }
        }
        if (d < PitShape.PIT_RADIUS) {
            return shape.rampTop(x, z) != Integer.MIN_VALUE ? '/' : 'o';
        }
        if (d >= PitShape.RING_RADIUS) {
            return ' ';
        }
        if (shape.gateOpening(x, z) || shape.gateHall(x, z) || shape.gateHallShell(x, z)
                || d < PitShape.INNER_WALL) {
            return '#';
        }
        if (shape.innerPalisade(x, z) || shape.outerPalisade(x, z) || shape.campGate(x, z)) {
            return '|';
        }
        return shape.onPath(x, z) ? '=' : ' ';
    }
}
