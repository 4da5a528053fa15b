// Stand-in for Minecraft's class_7157 (the command build context handed to command registration); only what this project uses.
package net.minecraft;

public interface class_7157 {
}
