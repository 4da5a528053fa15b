// Stand-in for Minecraft's class_1935 (anything that stands for an item); only what this project uses.
package net.minecraft;

public interface class_1935 {
    class_1792 method_8389();
}
