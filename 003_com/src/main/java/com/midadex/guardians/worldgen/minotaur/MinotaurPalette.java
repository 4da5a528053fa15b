/*
 * Picks a block for each labyrinth cell from the world seed and the cell's coordinates alone,
 * keeping no state between calls. Every choice goes through hash, which folds seed and position
 * into a value from 0 to 15. caveBlock first rolls for an ore seam on a 2-cell grid. Otherwise it
 * sorts the cell into a 5-wide region around the given centre and passes a zone and a fine variant
 * to the table for the piece's kind.
 */
package com.midadex.guardians.worldgen.minotaur;

import com.midadex.guardians.worldgen.piece.MinotaurMazePiece;

import net.minecraft.class_2246;
import net.minecraft.class_2680;

/**
 * Block-palette rules for the labyrinth. Stateless functions of position, so
 * every caller computes the same material for the same cell.
 */
public final class MinotaurPalette {
    private MinotaurPalette() {
    }

    /**
     * Each coordinate is multiplied by a large odd constant and xored into the seed. The xor-shift
     * and multiply steps then push high bits down into the low four bits that are kept, so the
     * result is always 0 to 15.
     */
    public static int hash(long seed, int x, int y, int z) {
        long h = seed ^ x * 1234567891L ^ y * 9876543217L ^ z * 4567891237L;
        h ^= h >>> 33;
        h *= 0xff51afd7ed558ccdL;
        h ^= h >>> 33;
        return (int) (h & 15);
    }

    /**
     * Material for one cave cell.
     * <p>
     * The base material is assigned per 5×5×5 region: each region picks its
     * 2-cell band from a combination of its region coordinates and a hash, so
     * whole regions share one material, and only sparse ore seams vary on a
     * finer grid.
     */
    public static class_2680 caveBlock(MinotaurMazePiece.PaletteKind kind, long seed,
                                       int x, int y, int z, int cx, int cy, int cz) {
        // An arithmetic shift floors, so -2 and -1 both give -1. Each 2×2×2 cube of cells
        // therefore shares one ore roll, and only the value 15 out of 16 makes that cube a seam.
        int ore = hash(seed, x >> 1, y >> 1, z >> 1);
        if (ore == 15) {
            // rare mineral seam
            return oreVeinBlock(y, hash(seed, x, y, z) & 3);
        }
        // The +2 offset centres region 0 on the piece centre: cells cx-2 to cx+2 give px 0, cx+3
        // gives 1, and cx-3 gives -1.
        int px = Math.floorDiv(x - cx + 2, 5);
        int py = Math.floorDiv(y - cy + 2, 5);
        int pz = Math.floorDiv(z - cz + 2, 5);
        // group runs 0 to 7 and fixes a pair of zones, and the hash bit picks one of the pair, so
        // zone is 0 to 15. For example, region (1,0,0) gives group 3 and zone 6 or 7. fine is a
        // separate 0 to 3 roll per region, taken from offset coordinates.
        int group = Math.floorMod(px * 3 + py * 5 + pz * 3, 8);
        int zone = group * 2 + (hash(seed, px, py, pz) & 1);
        int fine = hash(seed, px ^ 0x7, py ^ 0xD, pz ^ 0x3) & 3;
        // This switch expression has no default branch, so each PaletteKind constant needs a case
        // here.
        return switch (kind) {
            case STANDARD -> standardCaveBlock(zone, fine);
            case FLOODED -> floodedCaveBlock(zone, fine);
            case ANCIENT -> ancientCaveBlock(zone, fine);
        };
    }

    /**
     * Floor block for one arena cell, using the same two-band 5×5 region
     * scheme as {@link #caveBlock}, so floor materials form whole patches.
     */
    public static class_2680 floorBlock(long seed, int x, int z, int cx, int cz) {
        int px = Math.floorDiv(x - cx + 2, 5);
        int pz = Math.floorDiv(z - cz + 2, 5);
        int group = Math.floorMod(px * 3 + pz * 5, 8);
        // h spans 0 to 15. Values 0 to 8 (groups 0 to 3 and half of group 4) give the first block,
        // 9 to 11 the second, 12 and 13 the third, and 14 and 15 (group 7) the last. For example,
        // region (0,1) is group 5 and gives 10 or 11.
        int h = group * 2 + (hash(seed, px, 0, pz) & 1);
        if (h < 9) return class_2246.field_10056.method_9564();
        if (h < 12) return class_2246.field_10416.method_9564();
        if (h < 14) return class_2246.field_47035.method_9564();
        return class_2246.field_29031.method_9564();
    }

    /** Rubble block for one position. */
    public static class_2680 rubble(long seed, int x, int y, int z) {
        // Xoring the seed gives rubble its own hash stream. hash % 5 over 0 to 15 yields 0 four
        // times and 1 and 2 three times each, which leaves six values to the default branch.
        return switch (hash(seed ^ 0x2BB1E5L, x, y, z) % 5) {
            case 0 -> class_2246.field_10255.method_9564();
            case 1 -> class_2246.field_9989.method_9564();
            case 2 -> class_2246.field_10416.method_9564();
            default -> class_2246.field_10445.method_9564();
        };
    }

    private static class_2680 oreVeinBlock(int worldY, int hash) {
        return switch (hash) {
            case 0, 1 -> class_2246.field_10212.method_9564();
            case 2 -> class_2246.field_27120.method_9564();
            // Only hash value 3 depends on height, switching to another block below world y -24.
            default -> worldY < -24 ? class_2246.field_10571.method_9564() : class_2246.field_10212.method_9564();
        };
    }

    private static class_2680 standardCaveBlock(int zone, int fine) {
        return switch (zone) {
            // Zones 0 to 5 come from groups 0 to 2, three of the eight groups. Here fine 0, one
            // roll in four, picks the first block.
            case 0, 1, 2, 3, 4, 5 -> fine == 0 ? class_2246.field_10416.method_9564()
                    : class_2246.field_10056.method_9564();
            case 6, 7 -> class_2246.field_47035.method_9564();
            case 8, 9 -> class_2246.field_23151.method_9564();
            case 10, 11 -> fine <= 1 ? class_2246.field_28900.method_9564() : class_2246.field_29031.method_9564();
            default -> fine == 0 ? class_2246.field_10552.method_9564() : class_2246.field_10416.method_9564();
        };
    }

    private static class_2680 floodedCaveBlock(int zone, int fine) {
        return switch (zone) {
            case 0, 1, 2, 3, 4, 5 -> fine <= 1 ? class_2246.field_10065.method_9564()
                    : class_2246.field_10056.method_9564();
            case 6, 7 -> fine == 0 ? class_2246.field_10460.method_9564() : class_2246.field_29031.method_9564();
            case 8, 9 -> class_2246.field_28049.method_9564();
            case 10, 11 -> fine <= 1 ? class_2246.field_10065.method_9564() : class_2246.field_10416.method_9564();
            default -> fine == 0 ? class_2246.field_10065.method_9564() : class_2246.field_29031.method_9564();
        };
    }

    private static class_2680 ancientCaveBlock(int zone, int fine) {
        return switch (zone) {
            case 0, 1, 2, 3, 4, 5 -> fine <= 1 ? class_2246.field_28888.method_9564()
                    : class_2246.field_29031.method_9564();
            case 6, 7 -> switch (fine) {
                case 0 -> class_2246.field_28900.method_9564();
                case 1 -> class_2246.field_29222.method_9564();
                default -> class_2246.field_29031.method_9564();
            };
            case 8, 9 -> class_2246.field_27165.method_9564();
            case 10, 11 -> fine <= 1 ? class_2246.field_28896.method_9564()
                    : class_2246.field_29223.method_9564();
            default -> fine == 0 ? class_2246.field_29031.method_9564() : class_2246.field_28888.method_9564();
        };
    }
}
