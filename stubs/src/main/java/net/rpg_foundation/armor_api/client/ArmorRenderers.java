// Stand-in for the rpg_foundation armor API's ArmorRenderers (which renderer draws each armor item when worn); only what this project uses.
package net.rpg_foundation.armor_api.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1792;
import net.minecraft.class_1935;

public final class ArmorRenderers {
    private static final Map<class_1792, GeoArmorRenderer> RENDERERS = new HashMap<>();

    private ArmorRenderers() {
    }

    public static void register(GeoArmorRenderer renderer, class_1935... items) {
        for (class_1935 item : items) {
            RENDERERS.put(item.method_8389(), renderer);
        }
    }

    public static GeoArmorRenderer get(class_1792 item) {
        return RENDERERS.get(item);
    }
}
