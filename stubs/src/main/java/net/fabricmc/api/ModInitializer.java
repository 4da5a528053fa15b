// Stand-in for Fabric Loader's ModInitializer (the "main" entrypoint); only what this project uses.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
