// Stand-in for Minecraft's class_2520 (an NBT value); only what this project uses.
package net.minecraft;

public interface class_2520 {
    byte method_10711();
}
