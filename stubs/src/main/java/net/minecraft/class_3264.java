// Stand-in for Minecraft's class_3264 (a resource pack type); only what this project uses.
package net.minecraft;

public enum class_3264 {
    field_14188, // client resources (assets)
    field_14190  // server data (data packs)
}
