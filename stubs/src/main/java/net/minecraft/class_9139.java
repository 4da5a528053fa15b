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
}
