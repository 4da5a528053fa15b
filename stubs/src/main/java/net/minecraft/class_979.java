// Stand-in for Minecraft's class_979 (an elytra feature renderer); only what this project uses.
package net.minecraft;

public abstract class class_979<T extends class_1297, M extends class_583<T>> extends class_3887<T, M> {
    protected class_979(class_3883<T, M> context) {
        super(context);
    }
}
