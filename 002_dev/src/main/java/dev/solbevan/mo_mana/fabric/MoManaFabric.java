package dev.solbevan.mo_mana.fabric;

import dev.solbevan.mo_mana.MoManaMod;

import net.fabricmc.api.ModInitializer;

/** Fabric's common entrypoint: starts the mod on both the client and a dedicated server. */
public final class MoManaFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        MoManaMod.init();
    }
}
