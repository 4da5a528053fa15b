// Stand-in for Architectury's KeyMappingRegistry (keeps the mods' key bindings, which the host presses by name); only what this project uses.
package dev.architectury.registry.client.keymappings;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_304;

public final class KeyMappingRegistry {
    private static final List<class_304> MAPPINGS = new ArrayList<>();

    private KeyMappingRegistry() {
    }

    public static void register(class_304 mapping) {
        MAPPINGS.add(mapping);
    }

    public static List<class_304> mappings() {
        return List.copyOf(MAPPINGS);
    }
}
