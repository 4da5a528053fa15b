package com.midadex.guardians.fabric;

import com.midadex.guardians.TrialGuardians;

import net.fabricmc.api.ModInitializer;

/** Fabric main entrypoint: runs the common start. */
public final class TrialGuardiansFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        TrialGuardians.init();
    }
}
