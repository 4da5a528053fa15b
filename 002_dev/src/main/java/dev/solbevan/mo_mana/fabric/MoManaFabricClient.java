/*
 * Fabric client entry point: runs the shared client setup, then registers one geo-model armor
 * renderer, built from the Manaweave model and texture, for the armor pieces that
 * ManaweaveModels.pieces() returns.
 */
package dev.solbevan.mo_mana.fabric;

import dev.solbevan.mo_mana.client.MoManaClient;
import dev.solbevan.mo_mana.client.render.ManaweaveModels;

import net.fabricmc.api.ClientModInitializer;
import net.rpg_foundation.armor_api.client.ArmorRenderers;
import net.rpg_foundation.armor_api.client.GeoArmorRenderer;

public final class MoManaFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        MoManaClient.init();
        // Manaweave armor renderer.
        ArmorRenderers.register(GeoArmorRenderer.of(
                        ManaweaveModels.GEO, ManaweaveModels.TEXTURE),
                ManaweaveModels.pieces());
    }
}
