// Stand-in for Architectury's RenderTypeRegistry (the render layer each block is drawn in); only what this project uses.
package dev.architectury.registry.client.rendering;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1921;
import net.minecraft.class_2248;

public final class RenderTypeRegistry {
    private static final Map<class_2248, class_1921> BLOCKS = new HashMap<>();

    private RenderTypeRegistry() {
    }

    public static void register(class_1921 layer, class_2248... blocks) {
        for (class_2248 block : blocks) {
            BLOCKS.put(block, layer);
        }
    }
}
