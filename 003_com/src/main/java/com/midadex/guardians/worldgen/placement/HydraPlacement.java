/*
 * Registers the hydra lair's start rule: CODEC reads four optional, range-checked integers, fills
 * in the lair's defaults, and builds an instance that inherits the region test from
 * SpreadPlacement. The validate step then rejects any separation not below spacing. With the
 * defaults, a region of 48 chunks leaves 48 − 16 = 32 candidate offsets per axis, and no start
 * falls within 24 chunks of the origin.
 */
package com.midadex.guardians.worldgen.placement;

import com.midadex.guardians.registry.ModStructurePlacements;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.class_6875;

/**
 * Hydra lairs: sparse, and kept well away from spawn.
 * One start per region of {@code spacing} chunks (see {@link SpreadPlacement}).
 */
public class HydraPlacement extends SpreadPlacement {

    /**
     * Each key may be left out; a file that sets separation to 48 with spacing left at 48 still
     * decodes, but check turns the result into an error.
     */
    public static final MapCodec<HydraPlacement> CODEC = RecordCodecBuilder.<HydraPlacement>mapCodec(instance -> instance
            .group(Codec.intRange(1, 4096).optionalFieldOf("spacing", 48).forGetter(p -> p.spacing),
                    Codec.intRange(0, 4096).optionalFieldOf("separation", 16).forGetter(p -> p.separation),
                    Codec.INT.optionalFieldOf("salt", 14357921).forGetter(p -> p.salt),
                    Codec.intRange(0, 4096).optionalFieldOf("min_distance", 24).forGetter(p -> p.minDistance))
            .apply(instance, HydraPlacement::new))
            .validate(SpreadPlacement::check);

    public HydraPlacement(int spacing, int separation, int salt, int minDistance) {
        super(spacing, separation, salt, minDistance);
    }

    @Override
    public class_6875<?> getType() {
        // Ties this codec's output to the type constant registered as HYDRA_PLACEMENT.
        return ModStructurePlacements.HYDRA_PLACEMENT;
    }
}
