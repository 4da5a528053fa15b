package com.midadex.guardians.worldgen.piece;

import com.midadex.guardians.registry.ModStructurePieceTypes;
import com.midadex.guardians.worldgen.hydra.HallGrid;
import com.midadex.guardians.worldgen.hydra.HydraPalette;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2510;
import net.minecraft.class_2680;
import net.minecraft.class_2760;
import net.minecraft.class_2794;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_5138;
import net.minecraft.class_5281;
import net.minecraft.class_5689;
import net.minecraft.class_5691;
import net.minecraft.class_5819;
import net.minecraft.class_6625;

/**
 * The great hall: a noise-warped, domed ceiling that varies column to column,
 * pillars on the cell lattice (some broken into a floor stub and a ceiling stub),
 * and dressed walls with buttresses, cornices and lights.
 *
 * Purely deterministic in world position, so parts generated in separate chunks
 * line up and columns that straddle a chunk edge stay continuous.
 */
public class HydraHallPiece extends class_3443 {
    /** Floor level to the dome's lowest point (the hall's walls). */
    private static final int WALL_RISE = 14;
    /** Floor level to the dome's crown at the hall's centre. */
    private static final int CENTRE_RISE = 30;
    /** Amplitude of the noise that undulates the ceiling. */
    private static final int NOISE_AMP = 2;
    /** Horizontal size of one noise cell, in blocks. */
    private static final int NOISE_CELL = 12;
    /** Spacing between the ceiling lights, in blocks. */
    private static final int LIGHT_SPACING = 10;

    private final HydraLairPiece.PaletteKind paletteKind;
    private final long decorSeed;
    private final int floorY;
    private final int cellSize;
    private final int cols;
    private final int rows;

    public HydraHallPiece(HallGrid grid, HydraLairPiece.PaletteKind paletteKind, long decorSeed) {
        super(ModStructurePieceTypes.HYDRA_HALL_PIECE, 0, grid.hallBox());
        this.method_14926(class_2350.field_11035);
        this.paletteKind = paletteKind;
        this.decorSeed = decorSeed;
        this.floorY = grid.floorY();
        this.cellSize = grid.cellSize();
        this.cols = grid.cols();
        this.rows = grid.rows();
    }

    private HydraHallPiece(class_2487 nbt) {
        super(ModStructurePieceTypes.HYDRA_HALL_PIECE, nbt);
        String ps = nbt.method_10558("palette");
        // An empty palette string falls back to STANDARD. Any other string that is not a constant
        // name makes valueOf throw IllegalArgumentException.
        this.paletteKind = ps.isEmpty()
                ? HydraLairPiece.PaletteKind.STANDARD
                : HydraLairPiece.PaletteKind.valueOf(ps);
        this.decorSeed = nbt.method_10537("decor_seed");
        this.floorY = nbt.method_10550("floor_y");
        this.cellSize = nbt.method_10550("cell_size");
        this.cols = nbt.method_10550("cols");
        this.rows = nbt.method_10550("rows");
    }

    public static HydraHallPiece fromNbt(class_6625 ctx, class_2487 nbt) {
        return new HydraHallPiece(nbt);
    }

    @Override
    protected void method_14943(class_6625 ctx, class_2487 nbt) {
        // These keys must match the ones the NBT constructor reads.
        nbt.method_10582("palette", this.paletteKind.name());
        nbt.method_10544("decor_seed", this.decorSeed);
        nbt.method_10569("floor_y", this.floorY);
        nbt.method_10569("cell_size", this.cellSize);
        nbt.method_10569("cols", this.cols);
        nbt.method_10569("rows", this.rows);
    }


    /** Height (above the floor) a buttress stands two blocks out from the wall. */
    private static final int BUTTRESS_STEP = 5;
    /** Height (above the floor) a wall buttress stands before it releases the rib. */
    private static final int BUTTRESS_TOP = 10;
    /** Height (above the floor) of the cornice stair band along the walls. */
    private static final int CORNICE = 9;

    @Override
    public void method_14931(class_5281 world, class_5138 structureAccessor, class_2794 chunkGenerator,
                             class_5819 random, class_3341 chunkBox, class_1923 chunkPos, class_2338 pivot) {
        class_3341 b = this.field_15315;
        int bx1 = b.method_35415();
        int bx2 = b.method_35418();
        int bz1 = b.method_35417();
        int bz2 = b.method_35420();

        int lx1 = Math.max(bx1, chunkBox.method_35415());
        int lx2 = Math.min(bx2, chunkBox.method_35418());
        int lz1 = Math.max(bz1, chunkBox.method_35417());
        int lz2 = Math.min(bz2, chunkBox.method_35420());
        // Each call only writes the part of the hall inside this chunk's box; if the two boxes
        // don't overlap there is nothing to place.
        if (lx1 > lx2 || lz1 > lz2) return;

        // The pit bottom sits nine blocks below the floor, so eight layers of water lie above it.
        // With floorY 64, the pit is at 55, water fills 56 to 63 and air starts at 64.
        int pitFloor = this.floorY - 8 - 1;
        class_2680 air = class_2246.field_10124.method_9564();
        class_2680 water = class_2246.field_10382.method_9564();

        for (int x = lx1; x <= lx2; x++) {
            for (int z = lz1; z <= lz2; z++) {
                int ceil = this.floorY + ceilingRise(x, z);
                // The outermost ring of the box is wall; every other column is interior.
                boolean wall = (x == bx1 || x == bx2 || z == bz1 || z == bz2);

                if (wall) {
                    generateWallColumn(world, chunkBox, x, z, pitFloor, ceil);
                    continue;
                }

                int ix1 = bx1 + 1, iz1 = bz1 + 1;
                // Finds the nearest lattice line on each axis. A pillar covers the 3x3 around it.
                // With cellSize 8 and x - ix1 = 17, ni is 2, the offset is 1, and the block
                // belongs to that pillar.
                int ni = Math.round((x - ix1) / (float) this.cellSize);
                int nj = Math.round((z - iz1) / (float) this.cellSize);
                boolean pillar = Math.abs(x - (ix1 + ni * this.cellSize)) <= 1
                        && Math.abs(z - (iz1 + nj * this.cellSize)) <= 1
                        && this.hasPillar(ni, nj);
                // broken columns lose a span through the middle
                int pillarTop = ceil, stubBottom = ceil;
                if (pillar && this.isBrokenPillar(ni, nj)) {
                    // A broken pillar's floor stub ends 2 to 7 above the floor. Its ceiling stub
                    // starts 2 to 4 below the roof. Blocks between them fall through to dressing,
                    // water or air.
                    pillarTop = this.floorY + 2 + (this.posHash(ni, 8, nj) % 6);
                    stubBottom = ceil - 2 - (this.posHash(ni, 9, nj) % 3);
                }
                int ribOffset = this.ribOffset(x, z);
                // ceiling lights on a regular LIGHT_SPACING grid
                boolean lantern = Math.floorMod(x - ix1, LIGHT_SPACING) == LIGHT_SPACING / 2
                        && Math.floorMod(z - iz1, LIGHT_SPACING) == LIGHT_SPACING / 2;

                // pit floor, water, pillars, wall dressing and the roof itself
                for (int y = pitFloor; y <= ceil + 1; y++) {
                    class_2680 s;
                    if (y == pitFloor) {
                        s = HydraPalette.floor(paletteKind, decorSeed, x, z);
                    } else if (y >= ceil) {
                        // The roof is two blocks thick (ceil and ceil + 1). The band within one
                        // block of a lattice line uses buttress masonry, which forms the ribs.
                        s = (ribOffset <= 1) ? buttressBlock(x, y, z) : fieldBlock(x, y, z);
                    } else if (pillar && (y <= pillarTop || y >= stubBottom)) {
                        s = pillarBlock(x, y, z);
                    } else {
                        class_2680 dressing = wallDressing(x, y, z);
                        if (dressing != null) {
                            s = dressing;
                        } else {
                            s = y < this.floorY ? water : air;
                        }
                    }
                    place(world, chunkBox, x, y, z, s);
                }
                // These go after the column loop so they overwrite blocks it just placed. They are
                // skipped over pillars, so pillar tops are never replaced.
                if (!pillar) {
                    if (lantern) {
                        // a light set into the ceiling
                        place(world, chunkBox, x, ceil, z, class_2246.field_10174.method_9564());
                    } else if (ribOffset == 0) {
                        // thicken the underside of the rib
                        place(world, chunkBox, x, ceil - 1, z, buttressBlock(x, ceil - 1, z));
                    } else if (ribOffset > 1 && this.posHash(x, 1, z) == 0
                            && this.posHash(x >> 1, 2, z >> 1) < 8) {
                        // a few spots of the rest of the dome drop a stalactite
                        placeStalactite(world, chunkBox, x, ceil - 1, z, 1 + (this.posHash(x, 3, z) % 3));
                    }
                }
            }
        }
    }

    /**
     * A wall column: buttresses at each bay boundary, a light in the centre of each
     * bay, a trim course just above the floor, and field masonry elsewhere.
     */
    private void generateWallColumn(class_5281 world, class_3341 chunkBox, int x, int z, int pitFloor, int ceil) {
        HydraPalette.HallStyle style = HydraPalette.style(paletteKind);
        // On the low-x or high-x wall, the position along the wall is measured in z, otherwise in
        // x. Corners take the x-wall reading.
        int slot = baySlot(along(x, z, (x == this.field_15315.method_35415() || x == this.field_15315.method_35418())));
        for (int y = pitFloor; y <= ceil + 1; y++) {
            int h = y - this.floorY;

            class_2680 s;
            // The pit-floor layer is excluded, so the bottom of a buttress column stays field
            // masonry.
            if (isButtressSlot(slot) && y > pitFloor) {
                s = (h <= 1) ? style.plinth() : buttressBlock(x, y, z);    // buttress fills the whole wall
            } else if (slot == this.cellSize / 2 && h == 11 && y < ceil) {
                s = class_2246.field_10174.method_9564();                  // light in each bay
            } else if (h == 1) {
                s = style.columnTrim();                                    // trim course above the floor
            } else {
                s = fieldBlock(x, y, z);                                   // plain masonry
            }
            place(world, chunkBox, x, y, z, s);
        }
    }

    /**
     * Wall dressing for an interior cell within two blocks of a wall; each wall is
     * checked in turn and the first dressing found wins.
     */
    private class_2680 wallDressing(int x, int y, int z) {
        // Depth is the distance to the low-x, high-x, low-z and high-z walls in that order. Each
        // entry pairs with the direction at the same index. Because of this order, x walls win
        // near corners.
        int[] depth = {
                x - this.field_15315.method_35415(), this.field_15315.method_35418() - x,
                z - this.field_15315.method_35417(), this.field_15315.method_35420() - z};
        class_2350[] toWall = {class_2350.field_11039, class_2350.field_11034,
                class_2350.field_11043, class_2350.field_11035};

        for (int i = 0; i < 4; i++) {
            if (depth[i] <= 2) {
                class_2680 s = dressingFor(depth[i], baySlot(along(x, z, (i < 2))), x, y, z, toWall[i]);
                if (s != null) return s;
            }
        }
        return null;
    }

    /** Dressing for one wall: buttress piers with a stair cap, a cornice stair band, and a column in the bay centre. */
    private class_2680 dressingFor(int depth, int slot, int x, int y, int z, class_2350 toWall) {
        HydraPalette.HallStyle style = HydraPalette.style(paletteKind);
        int h = y - this.floorY;
        boolean wet = (y < this.floorY);

        if (isButtressSlot(slot)) {                       // a buttress standing out of the wall
            // Piers step back: the row two blocks out stops at 5 and the row beside the wall at
            // 10. Each is capped by a stair one block higher.
            int top = (depth == 2) ? BUTTRESS_STEP : BUTTRESS_TOP;
            if (h <= top) return (h <= 1) ? style.plinth() : buttressBlock(x, y, z);
            // Stairs below the floor level sit in the water, so they are built waterlogged.
            if (h == top + 1) return stair(style.capStair(), toWall, class_2760.field_12617, wet);
            return null;                                  // open air above the pier
        }

        if (depth != 1) return null;                      // only cells next to the wall get cornice and column
        if (h == CORNICE) return stair(style.capStair(), toWall, class_2760.field_12619, wet);
        if (slot == this.cellSize / 2 && h < CORNICE) {   // column running up the bay
            // The bay-centre column has trim at its base (h ≤ 1, including below the floor) and
            // just under the cornice (h = 8). Between those it is plain column.
            return (h > 1 && h != CORNICE - 1) ? style.column() : style.columnTrim();
        }
        return null;
    }

    /** Position along a wall, measured from the hall interior's first block. */
    private int along(int x, int z, boolean onXWall) {
        return onXWall ? z - (this.field_15315.method_35417() + 1) : x - (this.field_15315.method_35415() + 1);
    }

    /** Which slot of the bay period a position along a wall sits in. */
    private int baySlot(int along) {
        return Math.floorMod(along, this.cellSize);
    }

    /** Slots at and beside a bay boundary carry a buttress. */
    private boolean isButtressSlot(int slot) {
        return slot == 0 || slot == 1 || slot == this.cellSize - 1;
    }

    private static class_2680 stair(class_2680 base, class_2350 facing, class_2760 half, boolean wet) {
        return base
                .method_11657(class_2510.field_11571, facing)
                .method_11657(class_2510.field_11572, half)
                .method_11657(class_2510.field_11573, wet);
    }

    /**
     * Distance in blocks to the nearest cell lattice line along either axis.
     * 0 means the cell sits on a rib.
     */
    private int ribOffset(int x, int z) {
        int cx1 = this.field_15315.method_35415() + 1;     // hall interior origin
        int cz1 = this.field_15315.method_35417() + 1;
        // Shifting by one before floorMod and back after gives a range of -1 to cellSize - 2. So
        // the block just before a lattice line reads -1 (magnitude 1), the line itself reads 0,
        // and the block after reads 1.
        int ox = Math.floorMod(x - cx1 + 1, this.cellSize) - 1;
        int oz = Math.floorMod(z - cz1 + 1, this.cellSize) - 1;
        return Math.min(Math.abs(ox), Math.abs(oz));
    }

    /**
     * Ceiling height above the floor at (x, z): dome + noise. Smoothly varying, so
     * the roof has broad swells and hollows rather than noisy bumps.
     */
    public int ceilingRise(int x, int z) {
        // dome: 1 at the hall centre, 0 at the corners
        double cx = (this.field_15315.method_35415() + this.field_15315.method_35418()) / 2.0;
        double cz = (this.field_15315.method_35417() + this.field_15315.method_35420()) / 2.0;
        // The larger half-extent is used, so a non-square hall is scaled by its longer side.
        double half = Math.max(this.field_15315.method_35418() - cx, this.field_15315.method_35420() - cz);
        double dx = x - cx, dz = z - cz;
        // t is the distance from the centre over the corner distance, capped at 1. Base runs from
        // 30 at the centre down to 14. At t = 0.5 it is 14 + 16 × 0.75 = 26.
        double t = Math.min(1.0, Math.sqrt(dx * dx + dz * dz) / (half * Math.sqrt(2)));
        double base = WALL_RISE + (CENTRE_RISE - WALL_RISE) * (1.0 - t * t);

        double noise = this.valueNoise(x, z) * NOISE_AMP;
        int rise = (int) Math.round(base + noise);
        // Clamps to 12..32, which is the full reach of the noise around 14..30.
        return Math.max(WALL_RISE - NOISE_AMP, Math.min(CENTRE_RISE + NOISE_AMP, rise));
    }

    /** Smooth 2D value noise on a NOISE_CELL lattice. */
    private double valueNoise(int x, int z) {
        // floorDiv keeps cells aligned for negative coordinates. At x = -1, gx is -1 and the
        // fraction is 11/12, not a negative fraction.
        int gx = Math.floorDiv(x, NOISE_CELL), gz = Math.floorDiv(z, NOISE_CELL);
        double fx = smooth((x - gx * NOISE_CELL) / (double) NOISE_CELL);
        double fz = smooth((z - gz * NOISE_CELL) / (double) NOISE_CELL);

        double c00 = lattice(gx, gz);
        double c10 = lattice(gx + 1, gz);
        double c01 = lattice(gx, gz + 1);
        double c11 = lattice(gx + 1, gz + 1);

        // This is bilinear blending of the four corner values with smoothstep weights, so slopes
        // are flat at cell edges.
        double a = c00 + (c10 - c00) * fx;
        double b = c01 + (c11 - c01) * fx;
        return a + (b - a) * fz;
    }

    /** Lattice value derived from the decor hash. */
    private double lattice(int gx, int gz) {
        // A hash of 0 maps to -1.0 and a hash of 15 maps to 1.0.
        return (this.posHash(gx, 4, gz) / 7.5) - 1.0;
    }

    private static double smooth(double t) {
        return t * t * (3 - 2 * t);
    }


    /**
     * Does the pillar at lattice point (ni, nj) stand? Interior lattice points only,
     * and the 3x3 block around the hall centre stays clear.
     */
    private boolean hasPillar(int ni, int nj) {
        if (ni <= 0 || ni >= this.cols || nj <= 0 || nj >= this.rows) {
            return false;
        }
        boolean bossI = ni >= this.cols / 2 - 1 && ni <= this.cols / 2 + 1;
        boolean bossJ = nj >= this.rows / 2 - 1 && nj <= this.rows / 2 + 1;
        return !(bossI && bossJ);
    }

    /** Some standing columns are broken into a floor stub and a ceiling stub. */
    private boolean isBrokenPillar(int ni, int nj) {
        return this.posHash(ni, 7, nj) < 4;
    }

    /**
     * A column block: plinth below the floor, a banding block every sixth layer
     * from the floor up, and masonry otherwise.
     */
    private class_2680 pillarBlock(int x, int y, int z) {
        if (y < this.floorY) {
            return HydraPalette.style(this.paletteKind).plinth();
        }
        // Banding falls on the floor layer and every sixth layer above it: floorY, +6, +12.
        if (Math.floorMod(y - this.floorY, 6) == 0) {
            return class_2246.field_10297.method_9564();
        }
        return HydraPalette.masonry(this.decorSeed, x, y, z);
    }

    /** Drop a staged stalactite column: dripstone capped with a pointed tip. */
    private void placeStalactite(class_5281 world, class_3341 chunkBox, int x, int topY, int z, int length) {
        for (int i = 0; i < length; i++) {
            // The lowest block is always the tip thickness, and a single block is only a tip. The
            // top block of a longer stalactite uses the first thickness, and the ones between use
            // the middle one.
            class_5691 thickness = (length == 1 || i == length - 1) ? class_5691.field_28065
                    : (i == 0) ? class_5691.field_28068 : class_5691.field_28067;
            place(world, chunkBox, x, topY - i, z,
                    class_2246.field_28048.method_9564()
                            .method_11657(class_5689.field_28050, class_2350.field_11033)
                            .method_11657(class_5689.field_28051, thickness));
        }
    }

    /** Field masonry for the walls and roof. */
    private class_2680 fieldBlock(int x, int y, int z) {
        return HydraPalette.field(this.paletteKind, this.decorSeed, x, y, z, this.floorY - 1);
    }

    /** Buttress and rib masonry. */
    private class_2680 buttressBlock(int x, int y, int z) {
        return HydraPalette.buttress(this.paletteKind, this.decorSeed, x, y, z);
    }

    /** Small integer hash for stable per-position choices. */
    private int posHash(int x, int y, int z) {
        // Every layout choice comes from the seed and position, so separate chunks agree on the
        // same hall.
        return HydraPalette.hash(this.decorSeed, x, y, z);
    }

    private void place(class_5281 world, class_3341 chunkBox, int x, int y, int z, class_2680 state) {
        class_2338 pos = new class_2338(x, y, z);
        // Writes outside the chunk box are dropped, so this call never touches blocks owned by a
        // neighbouring chunk's call.
        if (chunkBox.method_14662(pos)) {
            world.method_8652(pos, state, 2);
        }
    }
}
