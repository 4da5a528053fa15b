package com.midadex.guardians.worldgen.hydra;

import com.midadex.guardians.worldgen.piece.HydraLairPiece;

import net.minecraft.class_2246;
import net.minecraft.class_2680;

/**
 * WHAT the lair is made of: the planner knows nothing about blocks, and the block
 * choices live here.
 *
 * <p>Every lookup is a salted block hash ({@link #hash}), so placements vary from block
 * to block without tiling into a visible grid, and the same seed always gives the same
 * choice.
 */
public final class HydraPalette {

    private HydraPalette() {
    }

    /**
     * Salted integer hash to {@code [0,16)}; the xor-mix spreads adjacent coordinates.
     */
    public static int hash(long seed, int x, int y, int z) {
        // Each coordinate is multiplied by its own large constant before the xor, so (x,y,z) and
        // swapped or neighbouring coordinates give unrelated values.
        long h = seed ^ ((long) x * 1_234_567_891L) ^ ((long) y * 9_876_543_217L)
                ^ ((long) z * 4_567_891_237L);
        // Fold the high bits down, multiply, fold again, so the low four bits kept below depend on
        // every input bit.
        h ^= h >>> 33;
        h *= 0xff51afd7ed558ccdL;
        h ^= h >>> 33;
        // Keeps 4 bits, so callers compare against sixteenths.
        return (int) (h & 0xFL);
    }

    /**
     * The palette family for a palette kind.
     */
    public static HallStyle style(HydraLairPiece.PaletteKind palette) {
        // The switch is exhaustive, so a new PaletteKind will not compile until it has a style.
        return switch (palette) {
            case STANDARD -> STANDARD_STYLE;
            case DEEP -> DEEP_STYLE;
            case ANCIENT -> ANCIENT_STYLE;
        };
    }

    /**
     * A hall wall field block for the kind: mostly plain, mottled with worn and mossy
     * variants, more of both at or just above the water line.
     */
    public static class_2680 field(HydraLairPiece.PaletteKind palette, long seed, int x, int y, int z,
                                   int waterY) {
        HallStyle s = style(palette);
        // Each lookup xors its own salt into the seed, so the field, buttress and floor choices at
        // one position are not correlated.
        int h = hash(seed ^ 0xF1E1DL, x, y, z);
        // The wet band includes the row just above waterY.
        boolean wet = y <= waterY + 1;
        // Wet rows get more moss and wear than dry ones.
        if (h < (wet ? 7 : 1)) return s.fieldMoss();
        // Wet: moss 7/16, worn 2/16, plain 7/16. Dry: moss 1/16, worn 2/16, plain 13/16.
        if (h < (wet ? 9 : 3)) return s.fieldWorn();
        return s.field();
    }

    /** A buttress pillar block: the pristine shaft, occasionally worn. */
    public static class_2680 buttress(HydraLairPiece.PaletteKind palette, long seed, int x, int y, int z) {
        HallStyle s = style(palette);
        // Worn in 2 of 16 cases.
        return hash(seed ^ 0xB077L, x, y, z) < 2 ? s.buttressWorn() : s.buttress();
    }

    /**
     * A floor tile: the kind's norm, mixed with the alternate floor and mossy patches.
     */
    public static class_2680 floor(HydraLairPiece.PaletteKind palette, long seed, int x, int z) {
        HallStyle s = style(palette);
        // y is fixed at 0, so a tile depends only on x and z. The odds are alt 3/16, mossy field
        // 4/16, floor 9/16.
        int h = hash(seed ^ 0xF100L, x, 0, z);
        if (h < 3) return s.floorAlt();
        if (h < 7) return s.fieldMoss();
        return s.floor();
    }

    /**
     * The carved-cave shell block: the dry wall field of the kind.
     */
    public static class_2680 caveBlock(HydraLairPiece.PaletteKind palette, long seed, int x, int y,
                                       int z, int cx, int cy, int cz) {
        // A water line of Integer.MIN_VALUE makes wet false for every y. The +1 in field cannot
        // overflow from there.
        return field(palette, seed, x, y, z, Integer.MIN_VALUE);
    }

    /**
     * Plain masonry fill: mostly one block, with a rarer mottle.
     */
    public static class_2680 masonry(long seed, int x, int y, int z) {
        // Odds are 9/16, 3/16, 3/16 and 1/16 in order.
        int h = hash(seed ^ 0x5EEDB41DL, x, y, z);
        if (h < 9) return class_2246.field_10056.method_9564();
        if (h < 12) return class_2246.field_10065.method_9564();
        if (h < 15) return class_2246.field_10416.method_9564();
        return class_2246.field_10552.method_9564();
    }

    /** Ruin dressing, never the built palette. */
    public static class_2680 rubble(long seed, int x, int y, int z) {
        // Over 0..15, residues 4 and 5 occur only twice each. Cases 0 to 3 each get 3/16, and the
        // default gets 4/16.
        return switch (hash(seed ^ 0x2BB1E5L, x, y, z) % 6) {
            case 0 -> class_2246.field_9989.method_9564();
            case 1 -> class_2246.field_10255.method_9564();
            case 2 -> class_2246.field_10416.method_9564();
            case 3 -> class_2246.field_10340.method_9564();
            default -> class_2246.field_10445.method_9564();
        };
    }

    /**
     * One resolved palette, with the styling read off named fields.
     */
    public record HallStyle(
            class_2680 field, class_2680 fieldWorn, class_2680 fieldMoss,
            class_2680 buttress, class_2680 buttressWorn, class_2680 plinth, class_2680 capStair,
            class_2680 column, class_2680 columnTrim, class_2680 rib,
            class_2680 floor, class_2680 floorAlt) {
    }

    /**
     * Arguments are positional and must follow HallStyle's component order. All three styles are
     * built once, at class load.
     */
    private static final HallStyle STANDARD_STYLE = new HallStyle(
            class_2246.field_10056.method_9564(),
            class_2246.field_10416.method_9564(),
            class_2246.field_10065.method_9564(),
            class_2246.field_28900.method_9564(),
            class_2246.field_29222.method_9564(),
            class_2246.field_28892.method_9564(),
            class_2246.field_28901.method_9564(),
            class_2246.field_10006.method_9564(),
            class_2246.field_10297.method_9564(),
            class_2246.field_28896.method_9564(),
            class_2246.field_10065.method_9564(),
            class_2246.field_10460.method_9564());
    private static final HallStyle DEEP_STYLE = new HallStyle(
            class_2246.field_27114.method_9564(),
            class_2246.field_10508.method_9564(),
            class_2246.field_28049.method_9564(),
            class_2246.field_28896.method_9564(),
            class_2246.field_29223.method_9564(),
            class_2246.field_28892.method_9564(),
            class_2246.field_28897.method_9564(),
            class_2246.field_10006.method_9564(),
            class_2246.field_10297.method_9564(),
            class_2246.field_28900.method_9564(),
            class_2246.field_29031.method_9564(),
            class_2246.field_10460.method_9564());
    private static final HallStyle ANCIENT_STYLE = new HallStyle(
            class_2246.field_10056.method_9564(),
            class_2246.field_10416.method_9564(),
            class_2246.field_10065.method_9564(),
            class_2246.field_47035.method_9564(),
            class_2246.field_47039.method_9564(),
            class_2246.field_47030.method_9564(),
            class_2246.field_47037.method_9564(),
            class_2246.field_10297.method_9564(),
            class_2246.field_10006.method_9564(),
            class_2246.field_47035.method_9564(),
            class_2246.field_9989.method_9564(),
            class_2246.field_10460.method_9564());
}
