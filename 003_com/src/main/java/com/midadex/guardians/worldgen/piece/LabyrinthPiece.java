package com.midadex.guardians.worldgen.piece;

import com.midadex.guardians.registry.ModStructurePieceTypes;
import com.midadex.guardians.worldgen.minotaur.LabyrinthLayout;
import com.midadex.guardians.worldgen.minotaur.LabyrinthShape;
import com.midadex.guardians.worldgen.minotaur.MinotaurPalette;
import com.midadex.guardians.worldgen.minotaur.RingGrid;

import java.util.BitSet;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2399;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2794;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_3749;
import net.minecraft.class_5138;
import net.minecraft.class_5281;
import net.minecraft.class_5819;
import net.minecraft.class_6625;

/**
 * The whole Labyrinth as a single piece. Every column is generated chunk by chunk from the {@link RingGrid} plus the
 * {@link LabyrinthLayout}; no template is used.
 *
 * <p>The layout is baked into the piece at build time (as raw cell bitsets) and serialised to NBT, so the piece
 * regenerates identically after loading.
 *
 * <p>From the centre outwards:
 * <ul>
 *   <li><b>Spire</b>: the 3x3 column at the centre.</li>
 *   <li><b>Above the arena</b>: clear air above the arena head, with end-rod style blocks on the spire faces.</li>
 *   <li><b>Disc</b>: the maze floor and walls, filled per column by {@link LabyrinthShape}.</li>
 *   <li><b>Abyss ring</b>: a deep drop with a bridge and ledges on the gate side.</li>
 *   <li><b>Cavern wall</b>: solid, except for the tunnel on the gate side.</li>
 *   <li><b>Entry</b>: a short passage out on the gate side.</li>
 * </ul>
 */
public class LabyrinthPiece extends class_3443 {

    private static final int SPIRE_TOP = 21;   // spire top, relative to the floor
    private static final int TORUS_H = 12;     // arena head height, relative to the floor

    private final MinotaurMazePiece.PaletteKind paletteKind;
    private final long decorSeed;

    private final RingGrid grid;
    private final BitSet angular;          // baked wall bitsets from the layout
    private final BitSet radial;
    private final BitSet colAngular;       // collapsed links
    private final BitSet colRadial;
    private final class_2350 arenaDir;
    private final double gateAngle;        // cached LabyrinthLayout.gateAngle()
    private final LabyrinthShape shape;    // deterministic from the layout and decorSeed

    public LabyrinthPiece(LabyrinthLayout layout, MinotaurMazePiece.PaletteKind paletteKind, long decorSeed) {
        // The bounding box is computed from the grid before any field is set, because the super
        // constructor needs it first.
        super(ModStructurePieceTypes.LABYRINTH_PIECE, 0, box(layout.grid()));
        this.method_14926(class_2350.field_11035);
        this.grid = layout.grid();
        this.angular = layout.angular();
        this.radial = layout.radial();
        this.colAngular = layout.collapsedAngular();
        this.colRadial = layout.collapsedRadial();
        this.arenaDir = layout.arenaDir();
        this.gateAngle = layout.gateAngle();
        this.paletteKind = paletteKind;
        this.decorSeed = decorSeed;
        this.shape = LabyrinthShape.of(layout, decorSeed);
    }

    private LabyrinthPiece(class_2487 nbt) {
        super(ModStructurePieceTypes.LABYRINTH_PIECE, nbt);
        // A missing key reads as an empty string, hence the fallback; a name that is not a
        // constant of PaletteKind makes valueOf throw.
        String ps = nbt.method_10558("palette");                    // a missing palette falls back to STANDARD
        this.paletteKind = ps.isEmpty() ? MinotaurMazePiece.PaletteKind.STANDARD
                : MinotaurMazePiece.PaletteKind.valueOf(ps);
        this.decorSeed = nbt.method_10537("decor_seed");
        this.grid = readGrid(nbt);
        // The arrays come from BitSet.toLongArray in method_14943, so the same bits come back; a
        // missing key gives an empty set.
        this.angular = BitSet.valueOf(nbt.method_10565("angular"));
        this.radial = BitSet.valueOf(nbt.method_10565("radial"));
        this.colAngular = BitSet.valueOf(nbt.method_10565("collapsed_angular"));
        this.colRadial = BitSet.valueOf(nbt.method_10565("collapsed_radial"));
        this.arenaDir = class_2350.method_10143(nbt.method_10550("arena_dir"));
        this.gateAngle = nbt.method_10574("gate_angle");
        // Must be fed the same values the other constructor gets from the layout, or a reloaded
        // piece would classify columns differently from a freshly built one.
        this.shape = new LabyrinthShape(this.grid, this.angular, this.radial, this.colAngular, this.colRadial,
                this.arenaDir, this.gateAngle, this.decorSeed);
    }

    public static LabyrinthPiece fromNbt(class_6625 ctx, class_2487 nbt) { return new LabyrinthPiece(nbt); }

    @Override
    protected void method_14943(class_6625 ctx, class_2487 nbt) {
        // Every key written here must match what the NBT constructor reads.
        nbt.method_10582("palette", this.paletteKind.name());
        nbt.method_10544("decor_seed", this.decorSeed);
        writeGrid(this.grid, nbt);
        nbt.method_10564("angular", this.angular.toLongArray());
        nbt.method_10564("radial", this.radial.toLongArray());
        nbt.method_10564("collapsed_angular", this.colAngular.toLongArray());
        nbt.method_10564("collapsed_radial", this.colRadial.toLongArray());
        nbt.method_10569("arena_dir", this.arenaDir.method_10146());
        nbt.method_10549("gate_angle", this.gateAngle);
    }

    // Grid (de)serialization.
    static void writeGrid(RingGrid grid, class_2487 nbt) {
        nbt.method_10569("cx", grid.centreX());
        nbt.method_10569("cz", grid.centreZ());
        nbt.method_10569("floor_y", grid.floorY());
        nbt.method_10539("sectors", grid.sectors());
    }

    static RingGrid readGrid(class_2487 nbt) {
        return new RingGrid(nbt.method_10550("cx"), nbt.method_10550("cz"), nbt.method_10550("floor_y"),
                nbt.method_10561("sectors"));
    }

    /** The box the whole labyrinth occupies: two blocks past the entry's end horizontally, and from the grid's
     *  bottom to one above its top vertically. */
    public static class_3341 box(RingGrid grid) {
        // The two-block margin keeps the square around the entry's outermost columns. With
        // entryEnd 40 the box runs from centre - 42 to centre + 42, 85 blocks wide.
        int r = grid.entryEnd() + 2;
        return new class_3341(grid.centreX() - r, grid.bottomY(), grid.centreZ() - r,
                grid.centreX() + r, grid.topY() + 1, grid.centreZ() + r);
    }

    @Override
    public void method_14931(class_5281 world, class_5138 structureAccessor, class_2794 chunkGenerator, class_5819 random,
                             class_3341 chunkBox, class_1923 chunkPos, class_2338 pivot) {
        // Intersects the piece box with the chunk box, so each chunk only writes its own columns;
        // with no overlap there is nothing to do.
        int lx1 = Math.max(this.field_15315.method_35415(), chunkBox.method_35415());
        int lx2 = Math.min(this.field_15315.method_35418(), chunkBox.method_35418());
        int lz1 = Math.max(this.field_15315.method_35417(), chunkBox.method_35417());
        int lz2 = Math.min(this.field_15315.method_35420(), chunkBox.method_35420());
        if (lx1 > lx2 || lz1 > lz2) return;

        for (int x = lx1; x <= lx2; x++) {
            for (int z = lz1; z <= lz2; z++) {
                int dx = x - this.grid.centreX();
                int dz = z - this.grid.centreZ();
                double r = Math.sqrt(dx * dx + dz * dz);
                double theta = Math.atan2(dz, dx);

                // The 3x3 spire at the centre overrides every ring.
                if (Math.abs(dx) <= 1 && Math.abs(dz) <= 1) {
                    this.spireColumn(world, chunkBox, x, z, dx, dz);
                } else if (r < this.grid.innerRadius()) {
                    this.aboveArenaColumn(world, chunkBox, x, z, dx, dz, r);
                } else if (r < this.grid.abyssStart()) {
                    this.discColumn(world, chunkBox, x, z, dx, dz, r, theta);
                } else if (r < this.grid.cavernStart()) {
                    this.abyssColumn(world, chunkBox, x, z, dx, dz, r);
                } else if (r < this.grid.entryStart()) {
                    this.cavernWallColumn(world, chunkBox, x, z, dx, dz, r);
                } else if (r < this.grid.entryEnd() + 1) {
                    // The + 1 lets columns with r in [entryEnd, entryEnd + 1) through; entryColumn
                    // turns those into the end cap of the shell.
                    this.entryColumn(world, chunkBox, x, z, dx, dz, r);
                }
            }
        }

        // Ladder up from the abyss bottom on the gate side.
        this.placeLadder(world, chunkBox);
    }

    // ---- Columns --------------------------------------------------------------------------------------------------

    /** The spire: a 3x3 tower from just below the floor up to {@link #SPIRE_TOP}, with a distinct centre column,
     *  banding every four blocks above the arena head, and a topper on the centre and corners. */
    private void spireColumn(class_5281 world, class_3341 chunkBox, int x, int z, int dx, int dz) {
        int f = this.grid.floorY();
        int top = f + SPIRE_TOP;
        boolean centre = dx == 0 && dz == 0;
        boolean corner = dx != 0 && dz != 0;
        // From one below the floor to one above the top: with floorY 64 the tower spans 63 to 85
        // and the tip sits at 86.
        for (int y = f - 1; y <= top + 1; y++) {
            class_2680 s;
            if (y == top + 1) {
                // The tip: a block on the centre, upward-facing rods on the corners, air on the edges.
                s = centre ? class_2246.field_27171.method_9564() : corner
                        ? class_2246.field_10455.method_9564().method_11657(class_2741.field_12525,
                        class_2350.field_11036) : class_2246.field_10124.method_9564();
            } else if (y == top) {
                s = centre ? class_2246.field_10174.method_9564()
                        : class_2246.field_33408.method_9564();
            } else if (centre) {
                s = class_2246.field_27134.method_9564();
            } else if (y > f + TORUS_H && Math.floorMod(y - f, 4) == 0) {
                s = class_2246.field_33408.method_9564();                      // banding on the upper tower
            } else {
                s = corner ? class_2246.field_47039.method_9564() : class_2246.field_47035.method_9564();
            }
            this.place(world, chunkBox, x, y, z, s);
        }
        // Clear air above the spire up to the ceiling.
        int ceil = this.grid.ceilingY(0);
        // Starts at top + 2 because top + 1 holds the tip.
        for (int y = top + 2; y < ceil; y++) this.place(world, chunkBox, x, y, z, class_2246.field_10124.method_9564());
        this.ceiling(world, chunkBox, x, z, 0, ceil);
    }

    /** Above the arena: clear air from the arena head up to the ceiling, with outward-facing rods on the four spire
     *  faces at heights 14, 17 and 20. */
    private void aboveArenaColumn(class_5281 world, class_3341 chunkBox, int x, int z, int dx, int dz, double r) {
        int f = this.grid.floorY();
        int ceil = this.grid.ceilingY(r);
        // The four columns at distance 2 straight out from the middle of each spire face; the rod
        // on each points away from the spire.
        boolean spireFace = (Math.abs(dx) == 2 && dz == 0) || (dx == 0 && Math.abs(dz) == 2);
        for (int y = f + TORUS_H; y < ceil; y++) {
            int h = y - f;
            if (spireFace && (h == 14 || h == 17 || h == 20)) {
                class_2350 out = dx > 0 ? class_2350.field_11034 : dx < 0 ? class_2350.field_11039
                        : dz > 0 ? class_2350.field_11035 : class_2350.field_11043;
                this.place(world, chunkBox, x, y, z, class_2246.field_10455.method_9564()
                        .method_11657(class_2741.field_12525, out));
            } else {
                this.place(world, chunkBox, x, y, z, class_2246.field_10124.method_9564());
            }
        }
        this.ceiling(world, chunkBox, x, z, r, ceil);
    }

    /** One column of the maze disc: {@link LabyrinthShape} decides how the six blocks above the floor are filled
     *  (solid wall, air, rubble, a half-height zigzag or a gate), then what sits above the maze head. */
    private void discColumn(class_5281 world, class_3341 chunkBox, int x, int z, int dx, int dz, double r, double theta) {
        int f = this.grid.floorY();
        int ceil = this.grid.ceilingY(r);
        LabyrinthShape.Fill fill = this.shape.classify(dx, dz, r, theta);

        // Deep filler and the floor.
        boolean outerBand = r >= this.grid.mazeOuter();
        // Only the outer band gets a solid skirt down to the grid bottom; inside it just three
        // blocks of filler sit under the floor.
        int base = outerBand ? this.grid.bottomY() : f - 3;         // outer band is a solid skirt to the grid bottom
        for (int y = base; y < f; y++) this.place(world, chunkBox, x, y, z, this.cave(x, y, z));
        this.place(world, chunkBox, x, f, z, MinotaurPalette.floorBlock(this.decorSeed, x, z,
                this.grid.centreX(), this.grid.centreZ()));

        int rubble = fill == LabyrinthShape.Fill.RUBBLE ? MinotaurPalette.hash(this.decorSeed, x, 3, z) % 2 : 0;
        for (int h = 1; h <= 6; h++) {
            int y = f + h;
            // Non-solid fills may still get a lintel in the top block.
            boolean solid = switch (fill) {
                case SOLID -> true;
                case AIR, RUBBLE -> h == 6 && this.shape.hasLintel(r);
                // Zigzag leaves heights 1 to 3 open and fills 4 to 6; gate leaves 1 to 4 open and
                // fills 5 and 6.
                case ZIGZAG -> h > 3 || (h == 6 && this.shape.hasLintel(r));
                case GATE -> h > 4 || (h == 6 && this.shape.hasLintel(r));
            };
            // Solid blocks are cavern stone; rubble lies loose on the floor.
            class_2680 s = solid ? this.cave(x, y, z)
                    : fill == LabyrinthShape.Fill.RUBBLE && h <= rubble ? MinotaurPalette.rubble(this.decorSeed, x, y, z)
                    : class_2246.field_10124.method_9564();
            this.place(world, chunkBox, x, y, z, s);
        }

        // Maze head is at floor + 6, so this is floor + 7.
        int above = f + 6 + 1;                                      // first block above the maze head
        LabyrinthShape.Upper upper = this.shape.upper(r, theta);
        // A closed upper section: three blocks of bars (or none), then a solid fill up to the ceiling.
        if (upper != LabyrinthShape.Upper.OPEN) {
            // Bars give three bar blocks at floor + 7 to floor + 9; otherwise barsTop is below
            // above and the column is solid from floor + 7.
            int barsTop = upper == LabyrinthShape.Upper.BARS ? above + LabyrinthShape.PATCH_HEIGHT - 1 : above - 1;
            for (int y = above; y < ceil; y++) {
                this.place(world, chunkBox, x, y, z, y <= barsTop
                        ? class_2246.field_10576.method_9564() : class_2246.field_10540.method_9564());
            }
            this.ceiling(world, chunkBox, x, z, r, ceil);
            return;
        }

        // Open above: an occasional lantern standing on top of a solid maze wall, then air up to the ceiling.
        boolean solidHall = fill == LabyrinthShape.Fill.SOLID && r >= this.grid.mazeStart();
        if (solidHall && MinotaurPalette.hash(this.decorSeed, x, 5, z) == 0
                && MinotaurPalette.hash(this.decorSeed, x, 6, z) < 3) {
            this.place(world, chunkBox, x, above, z, class_2246.field_22110.method_9564()
                    .method_11657(class_3749.field_16545, false));
            // Moves the start of the air up by one so the air loop does not overwrite the lantern.
            above++;                                                // the air starts above the lantern
        }
        for (int y = above; y < ceil; y++) this.place(world, chunkBox, x, y, z, class_2246.field_10124.method_9564());
        this.ceiling(world, chunkBox, x, z, r, ceil);
    }

    /** The abyss ring: a deep drop with a shallow layer at the bottom, crossed on the gate side by a bridge with a
     *  central pier, and with ledges beside the bridge near the cavern wall. */
    private void abyssColumn(class_5281 world, class_3341 chunkBox, int x, int z, int dx, int dz, double r) {
        int f = this.grid.floorY();
        int ceil = this.grid.ceilingY(r);
        double along = this.along(dx, dz);
        double side = this.side(dx, dz);
        double p = Math.abs(side);
        // Bridge spans side offsets within 2.5 of the centre line, only on the gate half; the
        // ledges lie only on the positive side, within three blocks of the cavern wall.
        boolean bridge = along > 0 && p < 2.5;                      // the crossing to the cavern
        boolean ledge = along > 0 && side >= 2.5 && side <= 5.5 && r >= this.grid.cavernStart() - 3;
        // A pier under the middle of the bridge, halfway across the ring.
        boolean pier = bridge && p < 1.5
                && Math.abs(r - (this.grid.abyssStart() + this.grid.cavernStart()) / 2.0) < 1.0;

        // Cavern stone at the very bottom, three blocks of fill above it, then open down to the bridge.
        this.place(world, chunkBox, x, this.grid.bottomY(), z, this.cave(x, this.grid.bottomY(), z));
        for (int y = this.grid.bottomY() + 1; y < ceil; y++) {
            class_2680 s;
            // Tested first so the pier runs through the fill layer, from bottomY + 1 up to just
            // below the floor.
            if (pier && y < f) s = MinotaurPalette.floorBlock(this.decorSeed, x, z, 0, 0);
            else if (y <= this.grid.bottomY() + 3) s = class_2246.field_10382.method_9564();
            else if (bridge || ledge) {
                // Walkway at floor level; the bridge centre gets a support block below and the edges a railing.
                if (y == f) s = class_2246.field_10056.method_9564();
                else if (bridge && p < 1.5 && y == f - 1) s = class_2246.field_10056.method_9564();
                else if (bridge && p >= 1.5 && y == f + 1 && !(side > 0 && r >= this.grid.cavernStart() - 3)) {
                    s = class_2246.field_10252.method_9564();
                } else s = class_2246.field_10124.method_9564();
            } else s = class_2246.field_10124.method_9564();
            this.place(world, chunkBox, x, y, z, s);
        }
        this.ceiling(world, chunkBox, x, z, r, ceil);
    }

    /** The solid wall between the abyss and the entry, except the tunnel on the gate side. */
    private void cavernWallColumn(class_5281 world, class_3341 chunkBox, int x, int z, int dx, int dz, double r) {
        int f = this.grid.floorY();
        // One above the ceiling height, so the wall covers the same two rows that ceiling() places
        // elsewhere.
        int top = this.grid.ceilingY(r) + 1;
        // The tunnel is three columns wide (side within 1.5), narrower than the bridge, and is
        // open from floor + 1 to floor + 4.
        boolean tunnel = this.along(dx, dz) > 0 && Math.abs(this.side(dx, dz)) < 1.5;
        for (int y = this.grid.bottomY(); y <= top; y++) {
            boolean open = tunnel && y > f && y <= f + 4;
            class_2680 s = open ? class_2246.field_10124.method_9564()
                    : tunnel && y == f ? class_2246.field_10056.method_9564() : this.cave(x, y, z);
            this.place(world, chunkBox, x, y, z, s);
        }
    }

    /** The entry passage on the gate side: a floored, roofed corridor inside a cavern-stone shell. */
    private void entryColumn(class_5281 world, class_3341 chunkBox, int x, int z, int dx, int dz, double r) {
        double along = this.along(dx, dz);
        double p = Math.abs(this.side(dx, dz));
        // Columns outside this band are left untouched.
        if (along <= 0 || p > 7) return;                            // only the gate side has an entry
        int f = this.grid.floorY();
        // The band 6 < p <= 7 forms the side walls and r >= entryEnd the outer cap; f - 1 and f +
        // 6 are the floor and roof of the shell.
        boolean shell = p > 6 || r >= this.grid.entryEnd();         // side walls and the outer end
        for (int y = f - 1; y <= f + 6; y++) {
            class_2680 s;
            if (!shell && y != f - 1 && y != f + 6) {
                s = y == f ? MinotaurPalette.floorBlock(this.decorSeed, x, z, 0, 0) : class_2246.field_10124.method_9564();
            } else s = this.cave(x, y, z);
            this.place(world, chunkBox, x, y, z, s);
        }
        // A hanging lantern on a chain from the roof, at two spots near the start of the passage.
        if (!shell && Math.abs(p - 4.0) < 0.5 && Math.abs(along - (this.grid.entryStart() + 3)) < 0.5) {
            this.place(world, chunkBox, x, f + 6 - 1, z, class_2246.field_23985.method_9564());
            this.place(world, chunkBox, x, f + 6 - 2, z, class_2246.field_22110.method_9564()
                    .method_11657(class_3749.field_16545, true));
        }
    }

    /** Ladder from just above the abyss bottom up to the floor, against the cavern wall on the gate side, facing
     *  inward; the lowest three rungs are waterlogged. */
    private void placeLadder(class_5281 world, class_3341 chunkBox) {
        double c = Math.cos(this.gateAngle);
        double s = Math.sin(this.gateAngle);
        // The ladder sits at side +4 (the point works out to along*c - 4s, along*s + 4c), inside
        // the ledge band of 2.5 to 5.5, so it climbs from the abyss bottom up to that ledge.
        double along = this.grid.cavernStart() - 0.5;               // just inside the cavern wall
        int lx = (int) Math.round(this.grid.centreX() + along * c - 4.0 * s);
        int lz = (int) Math.round(this.grid.centreZ() + along * s + 4.0 * c);
        // Ladders need a horizontal facing, so the gate angle is snapped to the nearest axis; a
        // tie at 45 degrees goes to the x axis.
        class_2350 outward = Math.abs(c) >= Math.abs(s)
                ? (c > 0 ? class_2350.field_11034 : class_2350.field_11039)
                : (s > 0 ? class_2350.field_11035 : class_2350.field_11043);
        class_2350 facing = outward.method_10153();
        // The backing block is one step outward, into the cavern wall, so the ladder always has
        // stone behind it.
        int bx = lx + outward.method_10148();
        int bz = lz + outward.method_10165();
        int f = this.grid.floorY();
        // Runs after every column of the chunk, so it overwrites the abyss and wall blocks there;
        // the waterlogged rungs up to bottomY + 3 line up with the three-block fill placed by
        // abyssColumn.
        for (int y = this.grid.bottomY() + 1; y <= f; y++) {
            this.place(world, chunkBox, bx, y, bz, this.cave(bx, y, bz));       // stone behind the ladder
            this.place(world, chunkBox, lx, y, lz, class_2246.field_9983.method_9564()
                    .method_11657(class_2399.field_11253, facing)
                    .method_11657(class_2741.field_12508, y <= this.grid.bottomY() + 3));
        }
    }

    /** Two blocks of ceiling; the lower one is sometimes a light, more often near the centre. */
    private void ceiling(class_5281 world, class_3341 chunkBox, int x, int z, double r, int ceil) {
        // Clamped at 0, so at or beyond cavernStart only the 0.004 floor density remains.
        double falloff = Math.max(0, 1.0 - r / this.grid.cavernStart());
        double density = 0.10 * falloff * falloff + 0.004;
        // Two hashes are combined into one roll. With cavernStart 40 and r 20 the falloff is 0.5,
        // density is 0.029 and the threshold is 7.4; at r 40 or beyond only the 0.004 floor
        // remains, a threshold of about 1.
        int roll = (MinotaurPalette.hash(this.decorSeed, x, 7, z) * 16) + MinotaurPalette.hash(this.decorSeed, x, 8, z);
        boolean light = roll < density * 256;
        this.place(world, chunkBox, x, ceil, z, light ? class_2246.field_22122.method_9564() : this.cave(x, ceil, z));
        this.place(world, chunkBox, x, ceil + 1, z, this.cave(x, ceil + 1, z));
    }

    /**
     * Rotates the offset into the gate's frame: along is the distance towards the gate, side the
     * distance across it. With gateAngle 0, along is dx and side is dz; with gateAngle pi/2, along
     * is dz and side is -dx.
     */
    private double along(int dx, int dz) { return dx * Math.cos(this.gateAngle) + dz * Math.sin(this.gateAngle); }
    private double side(int dx, int dz) { return -dx * Math.sin(this.gateAngle) + dz * Math.cos(this.gateAngle); }

    /** Cavern stone from the chosen palette. */
    private class_2680 cave(int x, int y, int z) {
        return MinotaurPalette.caveBlock(this.paletteKind, this.decorSeed, x, y, z, 0, 0, 0);
    }

    /** Places a block through {@link PieceBlocks#place}. */
    private void place(class_5281 world, class_3341 chunkBox, int x, int y, int z, class_2680 state) {
        PieceBlocks.place(world, chunkBox, x, y, z, state);
    }
}
