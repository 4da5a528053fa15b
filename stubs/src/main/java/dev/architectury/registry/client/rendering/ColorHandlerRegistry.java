// Stand-in for Architectury's ColorHandlerRegistry (the colour provider tinting each item); only what this project uses.
package dev.architectury.registry.client.rendering;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.class_1935;
import net.minecraft.class_326;

public final class ColorHandlerRegistry {
    private record Entry(class_326 color, Supplier<? extends class_1935> item) {
    }

    private static final List<Entry> ITEMS = new ArrayList<>();

    private ColorHandlerRegistry() {
    }

    @SafeVarargs
    public static void registerItemColors(class_326 color, Supplier<? extends class_1935>... items) {
        for (Supplier<? extends class_1935> item : items) {
            ITEMS.add(new Entry(color, item));
        }
    }
}
