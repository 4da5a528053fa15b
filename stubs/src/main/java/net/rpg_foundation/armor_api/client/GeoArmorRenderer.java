// Stand-in for the rpg_foundation armor API's GeoArmorRenderer (an armor renderer drawing a geo model with a texture); only what this project uses.
package net.rpg_foundation.armor_api.client;

import net.minecraft.class_2960;

public record GeoArmorRenderer(class_2960 model, class_2960 texture) {
    public static GeoArmorRenderer of(class_2960 model, class_2960 texture) {
        return new GeoArmorRenderer(model, texture);
    }
}
