// Stand-in for Minecraft's class_6122 (a height provider: a constant or uniform Y, read from JSON); only what this project uses.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Map;

public abstract class class_6122 {
    private static final Codec<YOffset> Y_OFFSET = Codec.of(json -> {
        JsonObject obj = json.getAsJsonObject();
        for (String kind : new String[]{"absolute", "above_bottom", "below_top"}) {
            if (obj.has(kind)) {
                return new YOffset(kind, obj.get(kind).getAsInt());
            }
        }
        throw new IllegalArgumentException();
    }, y -> {
        JsonObject obj = new JsonObject();
        obj.addProperty(y.kind(), y.value());
        return obj;
    });
    private static final MapCodec<Constant> CONSTANT = RecordCodecBuilder.mapCodec(i -> i.group(
            Y_OFFSET.fieldOf("value").forGetter(Constant::value)).apply(i, Constant::new));
    private static final MapCodec<Uniform> UNIFORM = RecordCodecBuilder.mapCodec(i -> i.group(
            Y_OFFSET.fieldOf("min_inclusive").forGetter(Uniform::min),
            Y_OFFSET.fieldOf("max_inclusive").forGetter(Uniform::max)).apply(i, Uniform::new));
    private static final Map<String, MapCodec<? extends class_6122>> TYPES =
            Map.of("minecraft:constant", CONSTANT, "minecraft:uniform", UNIFORM);
    /**
     * Only constant and uniform decode here; the game's biased_to_bottom, very_biased_to_bottom,
     * trapezoid and weighted_list types fail here as unknown.
     */
    private static final Codec<class_6122> TYPED = Codec.STRING
            .validate(t -> TYPES.containsKey(t) ? DataResult.success(t) : DataResult.error(() -> "Unknown height provider " + t))
            .dispatch("type", p -> p instanceof Uniform ? "minecraft:uniform" : "minecraft:constant", TYPES::get);

    public static final Codec<class_6122> field_31540 = new Codec<>() {
        public DataResult<class_6122> parse(JsonElement input) {
            return input.isJsonObject() && input.getAsJsonObject().has("type") ? TYPED.parse(input)
                    : Y_OFFSET.parse(input).map(Constant::new);
        }

        public DataResult<JsonElement> encodeStart(class_6122 value) {
            return TYPED.encodeStart(value);
        }
    };

    public abstract int method_35391(class_5819 random, class_5868 context);

    private record YOffset(String kind, int value) {
        int resolve(class_5868 context) {
            return switch (kind) {
                case "above_bottom" -> context.method_30462() + value;
                case "below_top" -> context.method_30462() + context.method_30463() - 1 - value;
                default -> value;
            };
        }
    }

    private static final class Constant extends class_6122 {
        private final YOffset value;

        Constant(YOffset value) {
            this.value = value;
        }

        YOffset value() {
            return value;
        }

        @Override
        public int method_35391(class_5819 random, class_5868 context) {
            return value.resolve(context);
        }
    }

    private static final class Uniform extends class_6122 {
        private final YOffset min;
        private final YOffset max;

        Uniform(YOffset min, YOffset max) {
            this.min = min;
            this.max = max;
        }

        YOffset min() {
            return min;
        }

        YOffset max() {
            return max;
        }

        @Override
        public int method_35391(class_5819 random, class_5868 context) {
            int lo = min.resolve(context);
            int hi = max.resolve(context);
            // When min resolves above max, the game also returns min but logs a warning first; no
            // warning is logged here.
            return lo > hi ? lo : lo + random.method_43048(hi - lo + 1);
        }
    }
}
