package com.midadex.guardians.worldgen.piece;

import com.midadex.guardians.registry.ModStructurePieceTypes;
import com.midadex.guardians.worldgen.hydra.HydraPalette;
import com.midadex.guardians.worldgen.hydra.RuinKind;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2482;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2771;
import net.minecraft.class_2794;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_5138;
import net.minecraft.class_5281;
import net.minecraft.class_5819;
import net.minecraft.class_6625;

/**
 * A standalone ruin in one of the {@link RuinKind} shapes, laid out deterministically from its decor seed.
 * Blocks are only placed inside the piece's own bounds.
 */
public class HydraRuinPiece extends class_3443 {

    /**
     * All four fields are written in method_14943 and read back in the NBT constructor under the
     * same keys, so a new field needs both.
     */
    private final RuinKind kind;
    private final HydraLairPiece.PaletteKind paletteKind;
    private final long decorSeed;
    /** World Y of the ruin's floor level. */
    private final int floorY;

    /**
     * Facing decides which axis is the length (see alongX) and, for BROKEN_BRIDGE, which end step
     * 0 starts from.
     */
    public HydraRuinPiece(RuinKind kind, class_3341 box, class_2350 facing, HydraLairPiece.PaletteKind paletteKind,
                          long decorSeed, int floorY) {
        super(ModStructurePieceTypes.HYDRA_RUIN_PIECE, 0, box);
        this.method_14926(facing);
        this.kind = kind;
        this.paletteKind = paletteKind;
        this.decorSeed = decorSeed;
        this.floorY = floorY;
    }

    private HydraRuinPiece(class_2487 nbt) {
        super(ModStructurePieceTypes.HYDRA_RUIN_PIECE, nbt);
        this.kind = RuinKind.valueOf(nbt.method_10558("kind"));
        String ps = nbt.method_10558("palette");
        // An empty palette string falls back to STANDARD because Enum.valueOf throws on it. kind
        // has no such fallback and throws on an unknown name.
        this.paletteKind = ps.isEmpty() ? HydraLairPiece.PaletteKind.STANDARD : HydraLairPiece.PaletteKind.valueOf(ps);
        this.decorSeed = nbt.method_10537("decor_seed");
        this.floorY = nbt.method_10550("floor_y");
    }

    public static HydraRuinPiece fromNbt(class_6625 ctx, class_2487 nbt) {
        return new HydraRuinPiece(nbt);
    }

    @Override
    protected void method_14943(class_6625 ctx, class_2487 nbt) {
        nbt.method_10582("kind", this.kind.name());
        nbt.method_10582("palette", this.paletteKind.name());
        nbt.method_10544("decor_seed", this.decorSeed);
        nbt.method_10569("floor_y", this.floorY);
    }

    @Override
    public void method_14931(class_5281 world, class_5138 structureAccessor,
                             class_2794 chunkGenerator, class_5819 random, class_3341 chunkBox, class_1923 chunkPos, class_2338 pivot) {
        // Layout draws come only from this generator seeded by decorSeed, never from the supplied
        // random. Every chunk the piece crosses therefore replays the same draws, and the slices
        // join up. Keep draws independent of chunkBox and in their current order, or chunks will
        // disagree and existing layouts will shift.
        class_5819 r = class_5819.method_43049(this.decorSeed);
        switch (this.kind) {
            case SUNKEN_PILLARS -> sunkenPillars(world, chunkBox, r);
            case BROKEN_BRIDGE -> brokenBridge(world, chunkBox, r);
            case TOPPLED_COLUMN -> toppledColumn(world, chunkBox, r);
            case SERPENT_STATUE -> serpentStatue(world, chunkBox, r);
            case RUBBLE_SHOAL -> rubbleShoal(world, chunkBox, r);
            // Any other kind places nothing.
            default -> {
            }
        }
    }

    /** Lowest Y the foundations reach, eight blocks below the floor. */
    private int pitBottom() {
        // Foundations, piers, footings and pit rubble of every kind start at this depth.
        return this.floorY - 8;
    }

    /** True when the piece faces along the X axis, so its length runs in X; otherwise in Z. */
    private boolean alongX() {
        class_2350 f = this.method_14934();
        // A null facing counts as not along X, so the length runs in Z.
        return f != null && f.method_10166() == class_2350.class_2351.field_11048;
    }

    // ----- SUNKEN_PILLARS -----

    /** Two to four short stubs of differing heights. */
    private void sunkenPillars(class_5281 world, class_3341 chunkBox, class_5819 r) {
        int x1 = field_15315.method_35415(), z1 = field_15315.method_35417();
        // nextInt needs a positive bound, so the piece must be at least three wide in X and Z.
        // With a 10-wide box, spanX is 8, px lands on minX..minX+7, and the second column is at
        // most maxX-1.
        int spanX = field_15315.method_35414() - 2, spanZ = field_15315.method_14663() - 2;
        int count = 2 + r.method_43048(3);
        for (int i = 0; i < count; i++) {
            int px = x1 + r.method_43048(spanX), pz = z1 + r.method_43048(spanZ); // 2x2 footprint
            int top = this.floorY - 3 + r.method_43048(9); // from three below the floor up to five above
            for (int x = px; x <= px + 1; x++) {
                for (int z = pz; z <= pz + 1; z++) {
                    // Grade down to the foundation: a stub is a small ruined tower, not a stump on grade.
                    for (int y = pitBottom(); y <= top; y++) {
                        place(world, chunkBox, x, y, z, stoneAt(x, y, z));
                    }
                    // The float is drawn per column and only for stubs reaching the floor, so caps
                    // come out ragged.
                    if (top >= this.floorY && r.method_43057() < 0.5f) {
                        place(world, chunkBox, x, top + 1, z, slab(class_2246.field_10131, false));
                    }
                }
            }
        }
    }

    // ----- BROKEN_BRIDGE -----

    /** A flat span that reaches only part-way across the piece, with rubble below the missing part. */
    private void brokenBridge(class_5281 world, class_3341 chunkBox, class_5819 r) {
        boolean alongX = alongX();
        class_2350 f = this.method_14934();
        // For these two facings step 0 sits at the max end of the long axis, so the standing
        // stretch grows from that end.
        boolean reversed = f == class_2350.field_11039 || f == class_2350.field_11043;
        int length = alongX ? field_15315.method_35414() : field_15315.method_14663();
        int width = alongX ? field_15315.method_14663() : field_15315.method_35414();
        // The stretch that still stands: the last three to five steps are broken away.
        int solid = Math.max(2, length - 3 - r.method_43048(3));

        class_2680 parapet = class_2246.field_10252.method_9564();
        // Only solid comes from r. For length 12 it is 7 to 9, and the floor of 2 keeps a stub on
        // short spans. Everything in this loop is hashed by position.
        for (int step = 0; step < length; step++) {
            for (int across = 0; across < width; across++) {
                int along = reversed ? length - 1 - step : step;
                int x = alongX ? field_15315.method_35415() + along : field_15315.method_35415() + across;
                int z = alongX ? field_15315.method_35417() + across : field_15315.method_35417() + along;
                boolean edge = across == 0 || across == width - 1;
                // Up to two steps past solid keep inner deck cells where the hash allows, making
                // the break ragged. Edge cells stop exactly at solid.
                boolean deck = step < solid || (step < solid + 2 && hash(x, 5, z) < 7 && !edge);
                if (deck) {
                    place(world, chunkBox, x, this.floorY, z, HydraPalette.masonry(this.decorSeed, x, this.floorY, z));
                    // Broken parapet flecks along the solid stretch's edges (none over the failing steps).
                    if (edge && step < solid - 1 && hash(x, 1, z) >= 5) {
                        place(world, chunkBox, x, this.floorY + 1, z, parapet);
                    }
                } else if (hash(x, 6, z) < 6) {
                    // Fallen stone down in the pit below the missing span.
                    int heap = pitBottom() + hash(x, 7, z) % 3;
                    for (int y = pitBottom(); y <= heap; y++) {
                        place(world, chunkBox, x, y, z, HydraPalette.rubble(this.decorSeed, x, y, z));
                    }
                }
                // A pier under the third step of the span.
                if (step == 2 && !edge) {
                    // The pier is built whether or not deck stands above it. With solid at 2, step
                    // 2 can be open.
                    for (int y = pitBottom(); y <= this.floorY - 1; y++) {
                        place(world, chunkBox, x, y, z, HydraPalette.masonry(this.decorSeed, x, y, z));
                    }
                }
            }
        }
    }

    // ----- TOPPLED_COLUMN -----

    /** A column lying lengthwise with a capital at one end and one snapped-out section. */
    private void toppledColumn(class_5281 world, class_3341 chunkBox, class_5819 r) {
        boolean alongX = alongX();
        int length = alongX ? field_15315.method_35414() : field_15315.method_14663();
        int width = alongX ? field_15315.method_14663() : field_15315.method_35414();
        // Fallen column: 10 to 14 blocks long, capped by the piece's length.
        int colLen = Math.min(length, 10 + r.method_43048(5));
        // With length 16 and colLen 12, start is 0 to 4, so the column always fits the length.
        int start = r.method_43048(Math.max(1, length - colLen + 1));
        // mid is 1..width-2 so the three-wide section mid-1..mid+1 fits. With narrower pieces a
        // side falls outside and place drops it.
        int mid = 1 + r.method_43048(Math.max(1, width - 2)); // off-centre: it fell where it liked
        // With colLen 10, snap is start+3..start+6, clear of both possible capitals at
        // start..start+1 or start+8..start+9.
        int snap = start + 3 + r.method_43048(Math.max(1, colLen - 6)); // the snapped section
        boolean capAtStart = r.method_43056(); // which end kept its capital

        for (int a = start; a < start + colLen; a++) {
            if (a == snap) continue; // the one snapped section
            // The capital at one end; the shaft gets a band every fourth block.
            boolean capital = capAtStart ? a <= start + 1 : a >= start + colLen - 2;
            for (int c = mid - 1; c <= mid + 1; c++) {
                for (int y = this.floorY - 2; y <= this.floorY; y++) { // 3 thick, resting low
                    int x = alongX ? field_15315.method_35415() + a : field_15315.method_35415() + c;
                    int z = alongX ? field_15315.method_35417() + c : field_15315.method_35417() + a;
                    // The capital takes precedence, so a capital cell never gets the band block.
                    class_2680 s = capital
                            ? class_2246.field_10552.method_9564()
                            : Math.floorMod(a - start, 4) == 0
                            ? class_2246.field_10297.method_9564()
                            : HydraPalette.masonry(this.decorSeed, x, y, z);
                    place(world, chunkBox, x, y, z, s);
                }
            }
        }
        // Rubble footings under every third block of the column.
        for (int a = start; a < start + colLen; a += 3) {
            // Footings follow only the centre line, including under the snapped gap. They stop at
            // floorY-3, just under the column's lowest layer.
            int x = alongX ? field_15315.method_35415() + a : field_15315.method_35415() + mid;
            int z = alongX ? field_15315.method_35417() + mid : field_15315.method_35417() + a;
            for (int y = pitBottom(); y <= this.floorY - 3; y++) {
                place(world, chunkBox, x, y, z, HydraPalette.rubble(this.decorSeed, x, y, z));
            }
        }
    }

    // ----- SERPENT_STATUE -----

    /** A carved serpent: two coils along the ground, then a raised neck and head. */
    private void serpentStatue(class_5281 world, class_3341 chunkBox, class_5819 r) {
        boolean alongX = alongX();
        int length = alongX ? field_15315.method_35414() : field_15315.method_14663();
        int width = alongX ? field_15315.method_14663() : field_15315.method_35414();
        // With width 9, mid is 3 to 5, and the head's across range mid-1..mid+2 is then 2..7 at
        // most.
        int mid = width / 2 - 1 + r.method_43048(3); // near the middle of the width
        class_2680 body = class_2246.field_10297.method_9564();
        class_2680 scale = class_2246.field_10006.method_9564();

        // Two coils: two-wide arches rising from the ground.
        int coilStart = 1;
        // Coils start at along 1 and 7, seven steps each, so they share along 7, where both arches
        // meet the ground.
        for (int coil = 0; coil < 2; coil++) {
            int base = coilStart + coil * 6;
            for (int k = 0; k <= 6; k++) {
                int a = base + k;
                // Coils stop four short of the far end to leave room for the neck and head.
                if (a >= length - 4) break;
                // For k = 0..6 the arch heights are 0, 2, 3, 3, 3, 2, 0, so a coil's top runs from
                // floorY-2 up to floorY+1.
                int arch = (int) Math.round(Math.sqrt(Math.max(0, 9 - (k - 3) * (k - 3)))); // 0..3
                int top = this.floorY - 2 + arch;
                for (int c = mid; c <= mid + 1; c++) {
                    for (int y = top - 1; y <= top; y++) {
                        placeAxis(world, chunkBox, alongX, a, c, y, (k + y) % 3 == 0 ? scale : body);
                    }
                }
            }
        }
        // The neck rising after the second coil.
        int neck = Math.min(length - 3, coilStart + 13);
        // The cap at length-3 puts the head's far row, neck+2, on length-1, the last along cell.
        // Otherwise the neck sits at along 14, one past the second coil's last step.
        for (int y = this.floorY - 2; y <= this.floorY + 6; y++) {
            for (int c = mid; c <= mid + 1; c++) {
                for (int a = neck; a <= neck + 1; a++) {
                    placeAxis(world, chunkBox, alongX, a, c, y, (y & 1) == 0 ? body : scale);
                }
            }
        }
        // Head: a 4x4x2 block with an eye on each side.
        for (int a = neck - 1; a <= neck + 2; a++) {
            for (int c = mid - 1; c <= mid + 2; c++) {
                for (int y = this.floorY + 7; y <= this.floorY + 8; y++) {
                    // The eyes are on the upper head layer, on the two outer across columns, at
                    // along neck+1.
                    boolean eye = y == this.floorY + 8 && (c == mid - 1 || c == mid + 2) && a == neck + 1;
                    placeAxis(world, chunkBox, alongX, a, c, y, eye
                            ? class_2246.field_10174.method_9564()
                            : body);
                }
            }
        }
        // A crest row on top of the head.
        for (int c = mid - 1; c <= mid + 2; c++) {
            placeAxis(world, chunkBox, alongX, neck, c, this.floorY + 9, scale);
        }
    }

    // ----- RUBBLE_SHOAL -----

    /** A roughly round rubble mound with a few scattered blocks on top. */
    private void rubbleShoal(class_5281 world, class_3341 chunkBox, class_5819 r) {
        // Integer division rounds toward zero: min -10 and max -3 give -6, not -7.
        int cx = (field_15315.method_35415() + field_15315.method_35418()) / 2 + r.method_43048(3) - 1;
        int cz = (field_15315.method_35417() + field_15315.method_35420()) / 2 + r.method_43048(3) - 1;
        int radius = 4 + r.method_43048(3);
        // The scan reaches only radius+1 from the centre, so a hashed rim cannot spread past that
        // square.
        for (int x = cx - radius - 1; x <= cx + radius + 1; x++) {
            for (int z = cz - radius - 1; z <= cz + radius + 1; z++) {
                double d = Math.sqrt((x - cx) * (x - cx) + (z - cz) * (z - cz));
                // Hashed rim: no clean circle.
                double edge = radius + (hash(x, 0, z) - 7.5) / 7.5;
                if (d > edge) continue;
                // The outer two blocks of the rim sit one lower.
                int top = (d < edge - 2.0) ? this.floorY : this.floorY - 1;
                // Fill down to the foundation.
                for (int y = pitBottom(); y <= top; y++) {
                    place(world, chunkBox, x, y, z, HydraPalette.rubble(this.decorSeed, x, y, z));
                }
                // Only raised inner cells get clutter. Lower rim cells may instead get a
                // waterlogged slab at floorY, level with the inner top.
                if (top == this.floorY) {
                    int h = hash(x, 2, z);
                    if (h == 0) place(world, chunkBox, x, this.floorY + 1, z,
                            class_2246.field_10476.method_9564().method_11657(class_2741.field_12508, false));
                    else if (h == 1) place(world, chunkBox, x, this.floorY + 1, z, class_2246.field_10264.method_9564());
                    else if (h == 2) place(world, chunkBox, x, this.floorY + 1, z, slab(class_2246.field_10351, false));
                } else if (hash(x, 3, z) < 3) {
                    place(world, chunkBox, x, this.floorY, z, slab(class_2246.field_10131, true));
                }
            }
        }
    }

    // ----- shared helpers -----

    /** Place at axis coords: {@code along} runs the long axis, {@code across} the width. */
    private void placeAxis(class_5281 world, class_3341 chunkBox, boolean alongX,
                           int along, int across, int y, class_2680 state) {
        int x = alongX ? field_15315.method_35415() + along : field_15315.method_35415() + across;
        // Unlike brokenBridge, along always counts from the min corner, so the statue's tail is at
        // the min end whatever the facing.
        int z = alongX ? field_15315.method_35417() + across : field_15315.method_35417() + along;
        place(world, chunkBox, x, y, z, state);
    }

    /** Palette stone by depth: deep cells use the cave palette, shallow ones the masonry mix. */
    private class_2680 stoneAt(int x, int y, int z) {
        // floorY-2 and above use masonry, deeper cells the cave palette.
        return y < this.floorY - 2
                ? HydraPalette.caveBlock(this.paletteKind, this.decorSeed, x, y, z, 0, 0, 0)
                : HydraPalette.masonry(this.decorSeed, x, y, z);
    }

    /** A slab of the given block with an explicit waterlog state. */
    private static class_2680 slab(class_2248 block, boolean waterlogged) {
        return block.method_9564()
                .method_11657(class_2482.field_11501, class_2771.field_12681)
                .method_11657(class_2741.field_12508, waterlogged);
    }

    /** Decor-seeded position hash; callers pass a small constant as y to get separate streams. */
    private int hash(int x, int y, int z) {
        // Streams in use: 0 shoal rim, 1 parapet, 2 shoal clutter, 3 rim slabs, 5 deck break, 6
        // pit rubble, 7 heap height. A new use needs an unused constant to stay uncorrelated with
        // these.
        return HydraPalette.hash(this.decorSeed, x, y, z);
    }

    /** Places a block only if it lies inside this piece's bounds. */
    private void place(class_5281 world, class_3341 chunkBox, int x, int y, int z, class_2680 state) {
        // Blocks outside the piece bounds are dropped before PieceBlocks.place sees them, so a
        // shape overrunning the box is cut off.
        if (!field_15315.method_14662(new class_2338(x, y, z))) return;
        PieceBlocks.place(world, chunkBox, x, y, z, state);
    }
}
