/*
 * Holds the client model and texture ids for the Manaweave armour pieces and registers their item
 * tints. The piece list comes from ModItems in both `pieces()` and `registerItemColors()`, so
 * adding a piece there covers both.
 */
package dev.solbevan.mo_mana.client.render;

import dev.architectury.registry.client.rendering.ColorHandlerRegistry;
import dev.architectury.registry.registries.RegistrySupplier;
import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.item.ModItems;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.class_1792;
import net.minecraft.class_1935;
import net.minecraft.class_2960;
import net.minecraft.class_9282;

/** Client-side model resources and item tints for the Manaweave pieces. */
public final class ManaweaveModels {
    public static final class_2960 GEO = MoMana.id("geo/manaweave_armor.geo.json");
    public static final class_2960 TEXTURE = MoMana.id(
            "textures/armor/manaweave.png");

    private ManaweaveModels() {
    }

    public static class_1935[] pieces() {
        // Each supplier is resolved when this is called, so the array holds whatever items the
        // suppliers return at that moment.
        return ModItems.manaweavePieces().stream()
                .map(Supplier::get).toArray(class_1935[]::new);
    }

    /** Tints only layer 0 with the dyed colour; every other layer stays untinted. */
    public static void registerItemColors() {
        List<RegistrySupplier<class_1792>> pieces = ModItems.manaweavePieces();
        // Tint index 0 takes the stack's dyed colour, with opaque white as the fallback for an
        // undyed stack. Any other index returns opaque white, which leaves that layer's texture
        // unchanged.
        ColorHandlerRegistry.registerItemColors((stack, tintIndex) -> tintIndex == 0
                ? class_9282.method_57470(stack, 0xFFFFFFFF) : 0xFFFFFFFF,
                pieces.toArray(RegistrySupplier[]::new));
    }
}
