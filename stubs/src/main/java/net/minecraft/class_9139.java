// Stand-in for Minecraft's class_9139 (a codec that writes a value to a buffer and reads it back); only what this project uses.
package net.minecraft;

import java.util.function.BiConsumer;
import java.util.function.Function;

public interface class_9139<B, V> {
    V decode(B buffer);

    void encode(B buffer, V value);

    static <B, V> class_9139<B, V> method_56438(BiConsumer<V, B> encoder, Function<B, V> decoder) {
        return new class_9139<>() {
            @Override
            public V decode(B buffer) {
                return decoder.apply(buffer);
            }

            @Override
            public void encode(B buffer, V value) {
                encoder.accept(value, buffer);
            }
        };
    }

    static <B, V> class_9139<B, V> method_56431(V value) {
        return method_56438((v, buffer) -> { }, buffer -> value);
    }

    /** This codec transformed, e.g. into a codec of lists (class_9135.method_56363). */
    default <O> class_9139<B, O> method_56433(class_9140<B, V, O> function) {
        return function.apply(this);
    }

    /** A codec of three values in order, rebuilt with {@code to}. */
    static <B, C, T1, T2, T3> class_9139<B, C> method_56436(class_9139<? super B, T1> codec1, java.util.function.Function<C, T1> from1,
            class_9139<? super B, T2> codec2, java.util.function.Function<C, T2> from2,
            class_9139<? super B, T3> codec3, java.util.function.Function<C, T3> from3,
            com.mojang.datafixers.util.Function3<T1, T2, T3, C> to) {
        return method_56438((value, buffer) -> {
            codec1.encode(buffer, from1.apply(value));
            codec2.encode(buffer, from2.apply(value));
            codec3.encode(buffer, from3.apply(value));
        }, buffer -> to.apply(codec1.decode(buffer), codec2.decode(buffer), codec3.decode(buffer)));
    }

    @FunctionalInterface
    interface class_9140<B, S, T> {
        class_9139<B, T> apply(class_9139<B, S> codec);
    }
}
