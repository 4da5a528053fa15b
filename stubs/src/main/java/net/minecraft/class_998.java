// Stand-in for Minecraft's class_998 (an attachment feature renderer); only what this project uses.
package net.minecraft;

public abstract class class_998<T extends class_1297, M extends class_583<T>> extends class_3887<T, M> {
    protected class_998(class_3883<T, M> context) {
        super(context);
    }
}
