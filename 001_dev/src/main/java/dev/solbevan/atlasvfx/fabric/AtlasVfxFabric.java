/*
 * Fabric entry point that runs the shared common initialisation at mod startup.
 */
package dev.solbevan.atlasvfx.fabric;

import dev.solbevan.atlasvfx.AtlasVfxCommon;

import net.fabricmc.api.ModInitializer;

public final class AtlasVfxFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        AtlasVfxCommon.init();
    }
}
