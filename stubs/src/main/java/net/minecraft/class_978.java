// Stand-in for Minecraft's class_978 (a skin-part feature renderer); only what this project uses.
package net.minecraft;

public abstract class class_978<T extends class_1297, M extends class_583<T>> extends class_3887<T, M> {
    protected class_978(class_3883<T, M> context) {
        super(context);
    }
}
