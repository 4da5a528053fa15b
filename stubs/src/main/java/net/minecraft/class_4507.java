// Stand-in for Minecraft's class_4507 (an attachment feature renderer); only what this project uses.
package net.minecraft;

public abstract class class_4507<T extends class_1297, M extends class_583<T>> extends class_3887<T, M> {
    protected class_4507(class_3883<T, M> context) {
        super(context);
    }
}
