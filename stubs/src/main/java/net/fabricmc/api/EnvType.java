// Stand-in for Fabric Loader's EnvType (the physical side); only what this project uses.
package net.fabricmc.api;

public enum EnvType {
    CLIENT
}
