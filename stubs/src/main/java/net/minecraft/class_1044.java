// Stand-in for Minecraft's class_1044 (a texture the client holds); only what this project uses.
package net.minecraft;

public abstract class class_1044 {
}
