// Stand-in for Minecraft's class_4597 (a vertex consumer provider: a consumer per render layer); only what this project uses.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SequencedMap;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    // Immediate: hands out a counting buffer builder per layer; drawing a layer adds its vertices to drawn()
    class class_4598 implements class_4597 {
        private final Map<class_1921, class_287> pending = new LinkedHashMap<>();
        private final Map<class_1921, Integer> drawn = new LinkedHashMap<>();
        private class_1921 current;

        public class_4598(class_9799 allocator, SequencedMap<class_1921, class_9799> layerBuffers) {
        }

        @Override
        public class_4588 getBuffer(class_1921 layer) {
            current = layer;
            return pending.computeIfAbsent(layer, key -> new class_287());
        }

        public void method_37104() {
            if (current != null) method_22994(current);
        }

        public void method_22993() {
            for (class_1921 layer : new ArrayList<>(pending.keySet())) method_22994(layer);
        }

        public void method_22994(class_1921 layer) {
            class_287 buffer = pending.remove(layer);
            if (buffer == null || buffer.vertices == 0) return;
            layer.method_23516();
            drawn.merge(layer, buffer.vertices, Integer::sum);
            layer.method_23518();
        }

        // Vertices drawn so far, per layer, in the order the layers were first drawn.
        public Map<class_1921, Integer> drawn() {
            return drawn;
        }
    }
}
