// Stand-in for DataFixerUpper's Codec (reads and writes a value as Gson JSON); only what this project uses.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public interface Codec<A> {
    /**
     * Gson's getAsInt also reads a numeric string such as "12", which DataFixerUpper's plain
     * JsonOps rejects as not a number, and JsonOps reads true as 1 and false as 0, where getAsInt
     * throws and parse gives an error; FLOAT and DOUBLE behave the same way.
     */
    Codec<Integer> INT = of(JsonElement::getAsInt, JsonPrimitive::new);
    Codec<Float> FLOAT = of(JsonElement::getAsFloat, JsonPrimitive::new);
    Codec<Double> DOUBLE = of(JsonElement::getAsDouble, JsonPrimitive::new);
    /**
     * Any JSON primitive passes, so a number or boolean decodes as its text, while
     * DataFixerUpper's plain JsonOps accepts only a JSON string here.
     */
    Codec<String> STRING = of(j -> {
        if (!j.isJsonPrimitive()) {
            throw new IllegalArgumentException();
        }
        return j.getAsString();
    }, JsonPrimitive::new);

    DataResult<A> parse(JsonElement input);

    DataResult<JsonElement> encodeStart(A value);

    static <A> Codec<A> of(Function<JsonElement, A> read, Function<A, JsonElement> write) {
        return new Codec<>() {
            public DataResult<A> parse(JsonElement input) {
                try {
                    return DataResult.success(read.apply(input));
                } catch (RuntimeException e) {
                    return DataResult.error(() -> "Not a valid value: " + input);
                }
            }

            public DataResult<JsonElement> encodeStart(A value) {
                return DataResult.success(write.apply(value));
            }
        };
    }

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(v -> v >= min && v <= max ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]"));
    }

    static Codec<Float> floatRange(float min, float max) {
        return FLOAT.validate(v -> v >= min && v <= max ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]"));
    }

    default Codec<A> validate(Function<A, DataResult<A>> check) {
        Codec<A> self = this;
        return new Codec<>() {
            public DataResult<A> parse(JsonElement input) {
                return self.parse(input).flatMap(check);
            }

            public DataResult<JsonElement> encodeStart(A value) {
                return check.apply(value).flatMap(self::encodeStart);
            }
        };
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<>() {
            public DataResult<List<A>> parse(JsonElement input) {
                if (!input.isJsonArray()) {
                    return DataResult.error(() -> "Not a list: " + input);
                }
                List<A> out = new ArrayList<>();
                for (JsonElement e : input.getAsJsonArray()) {
                    DataResult<A> r = self.parse(e);
                    // Decoding stops at the first bad element and keeps only its message, while
                    // DataFixerUpper's list codec goes on and reports every failing element with a
                    // partial result of the good ones.
                    if (!r.isSuccess()) {
                        return DataResult.error(r::message);
                    }
                    out.add(r.getOrThrow());
                }
                return DataResult.success(out);
            }

            public DataResult<JsonElement> encodeStart(List<A> value) {
                JsonArray out = new JsonArray();
                for (A a : value) {
                    DataResult<JsonElement> r = self.encodeStart(a);
                    if (!r.isSuccess()) {
                        return r;
                    }
                    out.add(r.getOrThrow());
                }
                return DataResult.success(out);
            }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.of(obj -> obj.has(name) ? parse(obj.get(name))
                        : DataResult.error(() -> "No key " + name + " in " + obj),
                (value, obj) -> encodeStart(value).map(j -> {
                    obj.add(name, j);
                    return obj;
                }));
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return MapCodec.of(obj -> obj.has(name) ? parse(obj.get(name)) : DataResult.success(defaultValue),
                (value, obj) -> value.equals(defaultValue) ? DataResult.success(obj) : encodeStart(value).map(j -> {
                    obj.add(name, j);
                    return obj;
                }));
    }

    @SuppressWarnings("unchecked")
    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type,
                                  Function<? super A, ? extends MapCodec<? extends E>> codec) {
        Codec<A> self = this;
        return new Codec<>() {
            public DataResult<E> parse(JsonElement input) {
                if (!input.isJsonObject() || !input.getAsJsonObject().has(typeKey)) {
                    return DataResult.error(() -> "No key " + typeKey + " in " + input);
                }
                JsonObject obj = input.getAsJsonObject();
                return self.parse(obj.get(typeKey)).flatMap(t -> ((MapCodec<E>) codec.apply(t)).decode(obj));
            }

            public DataResult<JsonElement> encodeStart(E value) {
                A t = type.apply(value);
                return self.encodeStart(t).flatMap(key -> ((MapCodec<E>) codec.apply(t)).encode(value, new JsonObject())
                        .map(obj -> {
                            obj.add(typeKey, key);
                            return obj;
                        }));
            }
        };
    }
}
