// Stand-in for Minecraft's class_5132 (the default attribute values of an entity type) and its builder; only what this project uses.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds fixed attribute values copied from its builder; reading an attribute never added throws
 * rather than falling back to a default.
 */
public class class_5132 {
    private final Map<class_6880<class_1320>, Double> values;

    private class_5132(Map<class_6880<class_1320>, Double> values) {
        this.values = Map.copyOf(values);
    }

    public double method_26864(class_6880<class_1320> attribute) {
        Double value = values.get(attribute);
        if (value == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute.comp_349().method_26830());
        }
        return value;
    }

    public boolean method_27310(class_6880<class_1320> attribute) {
        return values.containsKey(attribute);
    }

    public static class class_5133 {
        private final Map<class_6880<class_1320>, Double> values = new LinkedHashMap<>();

        public class_5133 method_26866(class_6880<class_1320> attribute) {
            return method_26868(attribute, attribute.comp_349().method_6228());
        }

        public class_5133 method_26868(class_6880<class_1320> attribute, double value) {
            values.put(attribute, value);
            return this;
        }

        /** Adds the attribute at its default value. */
        public class_5133 method_26867(class_6880<class_1320> attribute) {
            return method_26866(attribute);
        }

        public class_5132 method_26867() {
            return new class_5132(values);
        }
    }
}
