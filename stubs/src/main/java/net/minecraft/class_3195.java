// Stand-in for Minecraft's class_3195 (a structure: where it may start and the pieces it builds); only what this project uses.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * Decodes a structure by its "type" through the registry, and adds placeAt, which Minecraft's
 * structure lacks. In Minecraft, pieces are placed as each chunk generates. Here, one call fills
 * every chunk the pieces overlap, each chunk with its own random seeded from the seed and the
 * chunk coordinates.
 */
public abstract class class_3195 {
    /** Reads a data/<ns>/worldgen/structure/<name>.json object: "type" names a registered class_7151. */
    public static final Codec<class_3195> CODEC = Codec.STRING
            .validate(id -> class_7923.field_41147.method_10223(class_2960.method_60654(id)) != null ? DataResult.success(id)
                    : DataResult.error(() -> "Unknown structure type " + id))
            .dispatch("type", s -> class_7923.field_41147.method_10221(s.method_41618()).toString(),
                    id -> class_7923.field_41147.method_10223(class_2960.method_60654(id)).codec());

    private final class_7302 config;

    protected class_3195(class_7302 config) {
        this.config = config;
    }

    public static <S extends class_3195> RecordCodecBuilder<S, class_7302> method_42697(RecordCodecBuilder.Instance<S> instance) {
        return class_7302.CODEC.forGetter(s -> ((class_3195) s).config);
    }

    public abstract Optional<class_7150> method_38676(class_7149 context);

    public abstract class_7151<?> method_41618();

    /**
     * Starts this structure in the given chunk of the world and, when it is placed, generates every piece
     * into the world's blocks chunk by chunk (each piece clipped to the chunk box). Returns the pieces,
     * empty when the structure refused the spot.
     */
    public List<class_3443> placeAt(class_3218 world, class_1923 chunk, long seed) {
        class_2794 generator = new class_2794(world);
        class_5819 random = class_5819.method_43049(seed ^ (chunk.field_9181 * 341873128712L + chunk.field_9180 * 132897987541L));
        class_6626 collector = new class_6626();
        method_38676(new class_7149(generator, new class_7138(), random, chunk, world))
                .ifPresent(start -> start.generator().accept(collector));
        List<class_3443> pieces = new ArrayList<>(collector.pieces());
        if (pieces.isEmpty()) {
            return pieces;
        }
        int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (class_3443 piece : pieces) {
            class_3341 b = piece.method_14935();
            minX = Math.min(minX, b.method_35415());
            minZ = Math.min(minZ, b.method_35417());
            maxX = Math.max(maxX, b.method_35418());
            maxZ = Math.max(maxZ, b.method_35420());
        }
        class_3341 first = pieces.get(0).method_14935();
        class_2338 pivot = new class_2338((first.method_35415() + first.method_35418()) / 2, first.method_35416(),
                (first.method_35417() + first.method_35420()) / 2);
        int bottom = world.method_31607();
        int top = bottom + world.method_31605() - 1;
        for (int cx = minX >> 4; cx <= maxX >> 4; cx++) {
            for (int cz = minZ >> 4; cz <= maxZ >> 4; cz++) {
                class_3341 chunkBox = new class_3341(cx << 4, bottom, cz << 4, (cx << 4) + 15, top, (cz << 4) + 15);
                class_5819 chunkRandom = class_5819.method_43049(seed + cx * 31L + cz * 17L);
                for (class_3443 piece : pieces) {
                    if (piece.method_14935().method_14657(chunkBox)) {
                        piece.method_14931(world, new class_5138(), generator, chunkRandom, chunkBox, new class_1923(cx, cz), pivot);
                    }
                }
            }
        }
        return pieces;
    }

    public record class_7149(class_2794 comp_562, class_7138 comp_564, class_5819 comp_566, class_1923 comp_568,
                             class_5539 comp_569) {
    }

    public record class_7150(class_2338 position, Consumer<class_6626> generator) {
    }

    /** The common structure settings: biome tag, generation step and terrain adaptation. */
    public record class_7302(String biomes, String step, String terrainAdaptation) {
        /**
         * Biomes and step stay plain strings here, where Minecraft decodes a biome list and a
         * generation step.
         */
        static final MapCodec<class_7302> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.fieldOf("biomes").forGetter(class_7302::biomes),
                Codec.STRING.fieldOf("step").forGetter(class_7302::step),
                Codec.STRING.optionalFieldOf("terrain_adaptation", "none").forGetter(class_7302::terrainAdaptation))
                .apply(i, class_7302::new));
    }
}
