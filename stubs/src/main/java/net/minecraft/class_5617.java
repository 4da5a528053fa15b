// Stand-in for Minecraft's class_5617 (an entity renderer factory, with its context class_5618); only what this project uses.
package net.minecraft;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
    class_897<T> method_32166(class_5618 context);

    class class_5618 {
    }
}
