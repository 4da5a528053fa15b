// Stand-in for Minecraft's class_2902 (a heightmap: the top block of a column by some rule); only what this project uses.
package net.minecraft;

import java.util.function.Predicate;

public class class_2902 {
    public enum class_2903 {
        field_13194(state -> !state.method_26215()), // world surface, while generating
        field_13195(state -> !state.method_26215() && state.method_26227().method_15769()); // ocean floor, while generating

        private final Predicate<class_2680> counts;

        class_2903(Predicate<class_2680> counts) {
            this.counts = counts;
        }

        public boolean counts(class_2680 state) {
            return counts.test(state);
        }
    }
}
