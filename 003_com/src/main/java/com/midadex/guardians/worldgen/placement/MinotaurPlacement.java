/*
 * Registers the minotaur labyrinth's start rule: CODEC decodes spacing, separation, salt and
 * min_distance with defaults, builds the instance, and SpreadPlacement.check refuses any
 * separation that is not below spacing. The shared region test does the rest. With the defaults,
 * 44 − 14 = 30 offsets per axis remain, and starts inside 16 chunks of the origin are dropped.
 */
package com.midadex.guardians.worldgen.placement;

import com.midadex.guardians.registry.ModStructurePlacements;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.class_6875;

/**
 * Minotaur labyrinths: a little denser, allowed somewhat nearer spawn.
 * One start per region of {@code spacing} chunks (see {@link SpreadPlacement}).
 */
public class MinotaurPlacement extends SpreadPlacement {

    /**
     * Bounds apply only to values a file supplies; the defaults already satisfy them and pass
     * check, since 14 is below 44.
     */
    public static final MapCodec<MinotaurPlacement> CODEC = RecordCodecBuilder.<MinotaurPlacement>mapCodec(instance -> instance
            .group(Codec.intRange(1, 4096).optionalFieldOf("spacing", 44).forGetter(p -> p.spacing),
                    Codec.intRange(0, 4096).optionalFieldOf("separation", 14).forGetter(p -> p.separation),
                    Codec.INT.optionalFieldOf("salt", 8845191).forGetter(p -> p.salt),
                    Codec.intRange(0, 4096).optionalFieldOf("min_distance", 16).forGetter(p -> p.minDistance))
            .apply(instance, MinotaurPlacement::new))
            .validate(SpreadPlacement::check);

    public MinotaurPlacement(int spacing, int separation, int salt, int minDistance) {
        super(spacing, separation, salt, minDistance);
    }

    @Override
    public class_6875<?> getType() {
        // Links decoded instances to the type constant registered as MINOTAUR_PLACEMENT.
        return ModStructurePlacements.MINOTAUR_PLACEMENT;
    }
}
