// Stand-in for DataFixerUpper's MapCodec (reads and writes fields of a Gson JSON object); only what this project uses.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Works only on Gson JSON objects, unlike DataFixerUpper's MapCodec, which reads and writes any
 * format through DynamicOps.
 */
public abstract class MapCodec<A> {
    public abstract DataResult<A> decode(JsonObject input);

    public abstract DataResult<JsonObject> encode(A value, JsonObject into);

    public static <A> MapCodec<A> of(Function<JsonObject, DataResult<A>> read,
                                     BiFunction<A, JsonObject, DataResult<JsonObject>> write) {
        return new MapCodec<>() {
            public DataResult<A> decode(JsonObject input) {
                return read.apply(input);
            }

            public DataResult<JsonObject> encode(A value, JsonObject into) {
                return write.apply(value, into);
            }
        };
    }

    public static <A> MapCodec<A> unit(A value) {
        return of(obj -> DataResult.success(value), (v, obj) -> DataResult.success(obj));
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    public MapCodec<A> validate(Function<A, DataResult<A>> check) {
        return of(obj -> decode(obj).flatMap(check), (v, obj) -> check.apply(v).flatMap(ok -> encode(ok, obj)));
    }

    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            public DataResult<A> parse(JsonElement input) {
                return input.isJsonObject() ? self.decode(input.getAsJsonObject())
                        : DataResult.error(() -> "Not a map: " + input);
            }

            public DataResult<JsonElement> encodeStart(A value) {
                return self.encode(value, new JsonObject()).map(o -> o);
            }
        };
    }
}
