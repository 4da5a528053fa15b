// Stand-in for Minecraft's class_9285 (an item's attribute modifiers, each for an equipment slot); only what this project uses.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

public record class_9285(List<Entry> comp_2393, boolean showInTooltip) {
    public static final class_9285 field_49326 = new class_9285(List.of(), true);

    public static class_9286 method_57480() {
        return new class_9286();
    }

    /** Passes every modifier that applies in the slot to the consumer. */
    public void method_57482(class_1304 slot, BiConsumer<class_6880<class_1320>, class_1322> consumer) {
        for (Entry entry : comp_2393) {
            if (entry.slot().method_57286(slot)) {
                consumer.accept(entry.attribute(), entry.modifier());
            }
        }
    }

    public record Entry(class_6880<class_1320> attribute, class_1322 modifier, class_9274 slot) {
    }

    public static class class_9286 {
        private final List<Entry> entries = new ArrayList<>();

        public class_9286 method_57487(class_6880<class_1320> attribute, class_1322 modifier, class_9274 slot) {
            entries.add(new Entry(attribute, modifier, slot));
            return this;
        }

        public class_9285 method_57486() {
            return new class_9285(List.copyOf(entries), true);
        }
    }
}
