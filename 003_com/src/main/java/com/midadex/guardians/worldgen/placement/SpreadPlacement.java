package com.midadex.guardians.worldgen.placement;

import com.mojang.serialization.DataResult;

import net.minecraft.class_5819;
import net.minecraft.class_6874;

/**
 * The rule the three dungeon placements share: the world is cut into square regions of
 * {@code spacing} chunks, and each region holds one start at a seeded chunk that keeps
 * {@code separation} chunks clear of the next region. Starts closer than {@code minDistance}
 * chunks to the world origin are dropped, so no dungeon opens beside spawn.
 */
abstract class SpreadPlacement extends class_6874 {

    final int spacing;
    final int separation;
    final int salt;
    final int minDistance;

    SpreadPlacement(int spacing, int separation, int salt, int minDistance) {
        this.spacing = spacing;
        this.separation = separation;
        this.salt = salt;
        this.minDistance = minDistance;
    }

    /** Separation must leave at least one chunk of the region to choose from. */
    static <P extends SpreadPlacement> DataResult<P> check(P placement) {
        return placement.separation < placement.spacing ? DataResult.success(placement)
                : DataResult.error(() -> "separation " + placement.separation
                        + " must be smaller than spacing " + placement.spacing);
    }

    @Override
    public boolean isStartChunk(long worldSeed, int chunkX, int chunkZ) {
        if ((long) chunkX * chunkX + (long) chunkZ * chunkZ < (long) minDistance * minDistance) {
            return false;
        }
        int regionX = Math.floorDiv(chunkX, spacing);
        int regionZ = Math.floorDiv(chunkZ, spacing);
        // The region's own seed, so every chunk of a region agrees on where its start is.
        class_5819 random = class_5819.method_43049(
                regionX * 341873128712L + regionZ * 132897987541L + worldSeed + salt);
        int span = spacing - separation;
        int startX = regionX * spacing + random.method_43048(span);
        int startZ = regionZ * spacing + random.method_43048(span);
        return chunkX == startX && chunkZ == startZ;
    }
}
