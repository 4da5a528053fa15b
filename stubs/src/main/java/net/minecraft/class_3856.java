// Stand-in for Minecraft's class_3856 (a thrown projectile: flies with drag and its own gravity); only what this project uses.
package net.minecraft;

public abstract class class_3856 extends class_1676 {
    protected class_3856(class_1299<? extends class_3856> type, class_1937 world) {
        super(type, world);
    }

    protected double method_7490() {
        return 0.03;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        fly(0.99, method_7490());
    }
}
