package com.midadex.guardians.worldgen.processor;

import com.midadex.guardians.registry.ModStructureProcessors;
import com.midadex.guardians.worldgen.phoenix.ShaftGrid;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3491;
import net.minecraft.class_3828;

/**
 * Fills a template's pit with lava: every air block in the bottom {@code depth} template rows
 * becomes lava, the same depth as the phoenix shaft's lava layer.
 */
public class LavaPitProcessor extends class_3491 {

    public static final MapCodec<LavaPitProcessor> CODEC = RecordCodecBuilder.mapCodec(instance -> instance
            .group(Codec.intRange(1, 32).optionalFieldOf("depth", ShaftGrid.LAVA_DEPTH)
                    .forGetter(p -> p.depth))
            .apply(instance, LavaPitProcessor::new));

    private final int depth;

    public LavaPitProcessor(int depth) {
        this.depth = depth;
    }

    @Override
    public class_2680 process(class_2338 templatePos, class_2680 state) {
        return templatePos.method_10264() < depth && state.method_26215()
                ? class_2246.field_10164.method_9564() : state;
    }

    @Override
    public class_3828<?> getType() {
        return ModStructureProcessors.LAVA_PIT;
    }
}
