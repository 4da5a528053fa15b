package com.midadex.guardians.worldgen.minotaur;

/**
 * The labyrinth's polar grid around (centreX, centreZ): rings of cells, 5 blocks wide from
 * {@link #mazeStart()}, ring k split into {@code sectors[k]} equal sectors. A ring's sector count
 * is a whole multiple of the ring inside it, so every outer sector has exactly one parent.
 *
 * <p>Cells are numbered ring by ring from the innermost: index(k, j) is the number of cells in
 * the rings inside k plus j. Sector 0 of every ring is centred on angle 0 (due +x), so the four
 * cardinal directions fall on sector centres of the inner rings, never on a wall.
 *
 * <p>From the centre out: the arena (below {@link #innerRadius()}), a solid core, the maze rings,
 * a 2-block outer wall, the abyss, the cavern wall, then the entry passage.
 *
 * @param sectors sector count per ring, innermost first; not copied, so callers hand in their own
 */
public record RingGrid(int centreX, int centreZ, int floorY, int[] sectors) {

    /** Radial width of one ring: a 2-block inward wall band, then a 3-block corridor. */
    public static final int RING_WIDTH = 5;
    private static final int INNER_RADIUS = 17;
    /** Four blocks of solid core past the arena: the zigzag lane needs innerRadius + 5 < mazeStart + 2. */
    private static final int MAZE_START = 21;
    private static final int OUTER_WALL = 2;
    private static final int ABYSS_WIDTH = 8;
    private static final int CAVERN_WALL = 3;
    private static final int ENTRY_LENGTH = 10;
    /** Depth of the abyss below the maze floor. */
    private static final int ABYSS_DEPTH = 25;
    /** Ceiling height above the floor at the centre, and at the cavern wall and beyond. */
    private static final int DOME_CENTRE = 26;
    private static final int DOME_EDGE = 10;

    public int rings() {
        return sectors.length;
    }

    public int cellCount() {
        int n = 0;
        for (int s : sectors) {
            n += s;
        }
        return n;
    }

    public RingGrid withFloorY(int newFloorY) {
        return new RingGrid(centreX, centreZ, newFloorY, sectors);
    }

    // ---- heights ----

    /** The highest block the labyrinth writes: one above the ceiling at the centre. */
    public int topY() {
        return floorY + DOME_CENTRE + 1;
    }

    /** The abyss bottom, the lowest block written. */
    public int bottomY() {
        return floorY - ABYSS_DEPTH;
    }

    /** Ceiling height at distance r: a dome, highest over the centre, flat from the cavern wall out. */
    public int ceilingY(double r) {
        double t = Math.min(1.0, r / cavernStart());
        return floorY + (int) Math.round(DOME_EDGE + (DOME_CENTRE - DOME_EDGE) * (1.0 - t * t));
    }

    // ---- radii ----

    /** Edge of the round arena under the torus. */
    public int innerRadius() {
        return INNER_RADIUS;
    }

    public int mazeStart() {
        return MAZE_START;
    }

    /** Inner edge of ring k (k == rings() gives {@link #mazeOuter()}). */
    public int ringStart(int k) {
        return MAZE_START + RING_WIDTH * k;
    }

    public int mazeOuter() {
        return ringStart(rings());
    }

    public int abyssStart() {
        return mazeOuter() + OUTER_WALL;
    }

    public int cavernStart() {
        return abyssStart() + ABYSS_WIDTH;
    }

    public int entryStart() {
        return cavernStart() + CAVERN_WALL;
    }

    public int entryEnd() {
        return entryStart() + ENTRY_LENGTH;
    }

    // ---- angles ----

    /** Angle of boundary 0: half a sector of ring 0 before angle 0. */
    public double offset() {
        return -Math.PI / sectors[0];
    }

    public double step(int k) {
        return Math.PI * 2 / sectors[k];
    }

    public double centreAngle(int k, int j) {
        return offset() + (wrap(k, j) + 0.5) * step(k);
    }

    /** Boundary b lies between sectors b-1 and b; it is not wrapped. */
    public double boundaryAngle(int k, int b) {
        return offset() + b * step(k);
    }

    public int sectorOf(int k, double theta) {
        return wrap(k, (int) Math.floor((theta - offset()) / step(k)));
    }

    // ---- indexing ----

    public int wrap(int k, int j) {
        return Math.floorMod(j, sectors[k]);
    }

    public int index(int k, int j) {
        int base = 0;
        for (int i = 0; i < k; i++) {
            base += sectors[i];
        }
        return base + wrap(k, j);
    }

    public int ringOfIndex(int idx) {
        int k = 0;
        while (idx >= sectors[k]) {
            idx -= sectors[k++];
        }
        return k;
    }

    public int sectorOfIndex(int idx) {
        int k = 0;
        while (idx >= sectors[k]) {
            idx -= sectors[k++];
        }
        return idx;
    }

    /** Sectors of ring k+1 per sector of ring k. */
    public int ratio(int k) {
        return sectors[k + 1] / sectors[k];
    }

    /** The sector of ring k-1 that sector j of ring k lies against. */
    public int parent(int k, int j) {
        return wrap(k, j) / ratio(k - 1);
    }

    /** Block x of a cell's centre: the middle of its corridor on the sector's centre ray. */
    public int cellX(int k, int j) {
        return (int) Math.round(centreX + cellRadius(k) * Math.cos(centreAngle(k, j)));
    }

    public int cellZ(int k, int j) {
        return (int) Math.round(centreZ + cellRadius(k) * Math.sin(centreAngle(k, j)));
    }

    private double cellRadius(int k) {
        return ringStart(k) + 2 + (RING_WIDTH - 2) / 2.0;
    }
}
