/*
 * Picks a block for each forge cell from the world seed and position alone, with no stored state.
 * hash returns the same 0 to 15 value as MinotaurPalette.hash for equal inputs. forgeBlock sorts
 * cells into 5-wide regions around the piece centre and sends a zone and a fine variant to the
 * table for the kind, without the labyrinth's ore step. floorBlock applies the region rule on x
 * and z, while deck rolls each cell separately.
 */
package com.midadex.guardians.worldgen.phoenix;

import com.midadex.guardians.worldgen.piece.PhoenixForgePiece;

import net.minecraft.class_2246;
import net.minecraft.class_2680;

/**
 * Block-palette rules for the forge. Every block is computed from position
 * alone, so all callers agree on the material of a cell.
 * <p>
 * The region scheme is the same 5×5×5, 8-group scheme as the labyrinth's
 * {@code MinotaurPalette}.
 */
public final class PhoenixPalette {
    private PhoenixPalette() {
    }

    /**
     * Only the low four bits survive the xor-shift and multiply steps, so callers compare against
     * values 0 to 15.
     */
    public static int hash(long seed, int x, int y, int z) {
        long h = seed ^ x * 1234567891L ^ y * 9876543217L ^ z * 4567891237L;
        h ^= h >>> 33;
        h *= 0xff51afd7ed558ccdL;
        h ^= h >>> 33;
        return (int) (h & 15);
    }

    /**
     * Material for one forge wall/ceiling cell: a two-band 5×5×5 region pick
     * plus a fine variant per region.
     */
    public static class_2680 forgeBlock(PhoenixForgePiece.PaletteKind kind, long seed,
                                        int x, int y, int z, int cx, int cy, int cz) {
        // The +2 offset centres region 0 on the centre coordinate: cx-2 to cx+2 give px 0, and
        // cx+3 gives 1.
        int px = Math.floorDiv(x - cx + 2, 5);
        int py = Math.floorDiv(y - cy + 2, 5);
        int pz = Math.floorDiv(z - cz + 2, 5);
        int group = Math.floorMod(px * 3 + py * 5 + pz * 3, 8);
        // group 0 to 7 picks a pair of zones and the hash bit picks one of the pair. For example,
        // region (0,0,1) gives group 3, so zone 6 or 7.
        int zone = group * 2 + (hash(seed, px, py, pz) & 1);
        int fine = hash(seed, px ^ 0x7, py ^ 0xD, pz ^ 0x3) & 3;
        // There is no default branch, so each PaletteKind constant needs a case here.
        return switch (kind) {
            case STANDARD -> standardForgeBlock(zone, fine);
            case CORRUPTED -> corruptedForgeBlock(zone, fine);
            case ANCIENT -> ancientForgeBlock(zone, fine);
        };
    }

    /** Floor block for one arena cell, using the two-band 5×5 region scheme. */
    public static class_2680 floorBlock(long seed, int x, int z, int cx, int cz) {
        int px = Math.floorDiv(x - cx + 2, 5);
        int pz = Math.floorDiv(z - cz + 2, 5);
        int group = Math.floorMod(px * 3 + pz * 5, 8);
        int h = group * 2 + (hash(seed, px, 0, pz) & 1);
        // Values 0 to 10 (groups 0 to 4 and half of group 5) give the first block, 11 to 13 the
        // second, and 14 and 15 (group 7) the third.
        if (h < 11) return class_2246.field_10266.method_9564();
        if (h < 14) return class_2246.field_23867.method_9564();
        return class_2246.field_10092.method_9564();
    }

    /** Deck block for one position, picked per cell. */
    public static class_2680 deck(long seed, int x, int y, int z) {
        // Rolled per cell on its own seed stream, without regions: 9 of the 16 values give the
        // first block, 4 the second and 3 the third.
        int h = hash(seed ^ 0xDEC4L, x, y, z);
        if (h < 9) return class_2246.field_10266.method_9564();
        if (h < 13) return class_2246.field_23874.method_9564();
        return class_2246.field_23867.method_9564();
    }

    private static class_2680 standardForgeBlock(int zone, int fine) {
        // In each table, zones 0 to 5 cover three of the eight groups. fine <= 1 matches half the
        // rolls, and fine == 0 a quarter.
        return switch (zone) {
            case 0, 1, 2, 3, 4, 5 -> fine == 0 ? class_2246.field_23867.method_9564()
                    : class_2246.field_10266.method_9564();
            case 6, 7 -> fine <= 1 ? class_2246.field_23874.method_9564()
                    : class_2246.field_23873.method_9564();
            case 8, 9 -> fine <= 2 ? class_2246.field_23151.method_9564()
                    : class_2246.field_29032.method_9564();
            case 10, 11 -> fine <= 1 ? class_2246.field_23873.method_9564()
                    : class_2246.field_23869.method_9564();
            // Zones 12 to 15, from groups 6 and 7, give each of the four fine values its own
            // branch.
            default -> switch (fine) {
                case 0 -> class_2246.field_23880.method_9564();
                case 1 -> class_2246.field_23876.method_9564();
                case 2 -> class_2246.field_23867.method_9564();
                default -> class_2246.field_10266.method_9564();
            };
        };
    }

    private static class_2680 corruptedForgeBlock(int zone, int fine) {
        return switch (zone) {
            case 0, 1, 2, 3, 4, 5 -> fine == 0 ? class_2246.field_10266.method_9564()
                    : class_2246.field_23867.method_9564();
            case 6, 7 -> fine <= 1 ? class_2246.field_22090.method_9564()
                    : class_2246.field_10114.method_9564();
            case 8, 9 -> fine <= 1 ? class_2246.field_23869.method_9564()
                    : class_2246.field_23867.method_9564();
            case 10, 11 -> fine <= 1 ? class_2246.field_22090.method_9564()
                    : class_2246.field_23869.method_9564();
            default -> switch (fine) {
                case 0 -> class_2246.field_22090.method_9564();
                case 1 -> class_2246.field_23867.method_9564();
                case 2 -> class_2246.field_23869.method_9564();
                default -> class_2246.field_10515.method_9564();
            };
        };
    }

    private static class_2680 ancientForgeBlock(int zone, int fine) {
        return switch (zone) {
            case 0, 1, 2, 3, 4, 5 -> fine <= 1 ? class_2246.field_23873.method_9564()
                    : class_2246.field_23869.method_9564();
            case 6, 7 -> fine == 0 ? class_2246.field_23876.method_9564()
                    : class_2246.field_23874.method_9564();
            case 8, 9 -> fine <= 1 ? class_2246.field_23880.method_9564()
                    : class_2246.field_23873.method_9564();
            case 10, 11 -> fine <= 1 ? class_2246.field_23151.method_9564()
                    : class_2246.field_22091.method_9564();
            default -> switch (fine) {
                case 0 -> class_2246.field_23873.method_9564();
                case 1 -> class_2246.field_23876.method_9564();
                case 2 -> class_2246.field_23869.method_9564();
                default -> class_2246.field_23874.method_9564();
            };
        };
    }
}
