// Stand-in for Minecraft's class_3857 (a thrown projectile shown as an item); only what this project uses.
package net.minecraft;

public abstract class class_3857 extends class_3856 {
    protected class_3857(class_1299<? extends class_3857> type, class_1937 world) {
        super(type, world);
    }

    protected class_3857(class_1299<? extends class_3857> type, class_1309 owner, class_1937 world) {
        this(type, world);
        method_5814(owner.method_23317(), owner.method_23318() + owner.method_5751() - 0.1, owner.method_23321());
        method_7432(owner);
    }

    protected abstract class_1792 method_16942();
}
