// Stand-in for Minecraft's class_5135 (default attributes by entity type); only what this project uses.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_5135 {
    private static final Map<class_1299<?>, class_5132> DEFAULTS = new HashMap<>();

    static {
        // Only four types are listed here, so most types the game covers give null.
        DEFAULTS.put(class_1299.field_6093, animal(10.0, 0.25));
        DEFAULTS.put(class_1299.field_6115, animal(8.0, 0.23));
        DEFAULTS.put(class_1299.field_30052, animal(10.0, 0.2));
        DEFAULTS.put(class_1299.field_6097, class_1657.method_26956().method_26867());
    }

    private class_5135() {
    }

    private static class_5132 animal(double health, double speed) {
        return class_1308.method_26828().method_26868(class_5134.field_23716, health)
                .method_26868(class_5134.field_23719, speed).method_26867();
    }

    public static class_5132 method_26873(class_1299<?> type) {
        return DEFAULTS.get(type);
    }

    public static void register(class_1299<?> type, class_5132 attributes) {
        DEFAULTS.put(type, attributes);
    }
}
