// Stand-in for Minecraft's class_2941 (how one kind of tracked-data value is handled); only what this project uses.
package net.minecraft;

public interface class_2941<T> {
}
