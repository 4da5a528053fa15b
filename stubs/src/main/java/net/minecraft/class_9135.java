// Stand-in for Minecraft's class_9135 (the game's basic packet codecs); only what this project uses.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_9135 {
    public static final class_9139<class_9129, Double> field_48553 = class_9139.method_56438(
            (value, buf) -> buf.method_52940(value), class_9129::readDouble);

    private class_9135() {
    }

    /** Turns a codec of one value into a codec of a list of them: a var-int size, then each value. */
    public static <V> class_9139.class_9140<class_9129, V, List<V>> method_56363() {
        return element -> class_9139.method_56438((list, buf) -> {
            buf.method_10804(list.size());
            for (V value : list) {
                element.encode(buf, value);
            }
        }, buf -> {
            int size = buf.method_10816();
            List<V> list = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                list.add(element.decode(buf));
            }
            return list;
        });
    }
}
