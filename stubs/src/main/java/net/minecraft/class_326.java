// Stand-in for Minecraft's class_326 (an item colour provider: the tint of a stack's layer); only what this project uses.
package net.minecraft;

@FunctionalInterface
public interface class_326 {
    int method_1704(class_1799 stack, int tintIndex);
}
