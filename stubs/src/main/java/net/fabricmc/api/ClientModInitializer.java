// Stand-in for Fabric Loader's ClientModInitializer (the "client" entrypoint); only what this project uses.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
