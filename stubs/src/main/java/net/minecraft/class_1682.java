// Stand-in for Minecraft's class_1682 (a thrown projectile: flies by its velocity under gravity and drag, hitting what it meets); only what this project uses.
package net.minecraft;

public abstract class class_1682 extends class_1676 {
    protected class_1682(class_1299<? extends class_1682> type, class_1937 world) {
        super(type, world);
    }

    /** Downward pull per tick. */
    protected double method_7490() {
        return 0.03;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (method_37908().field_9236) {
            method_33574(method_19538().method_1019(method_18798()));
            return;
        }
        class_239 hit = class_1675.method_49997(this, this::method_26958);
        if (hit.method_17783() != class_239.class_240.field_1333) {
            method_7488(hit);
        }
        if (!method_31481()) {
            method_33574(method_19538().method_1019(method_18798()));
            class_243 v = method_18798().method_1021(0.99);
            method_18800(v.field_1352, v.field_1351 - method_7490(), v.field_1350);
        }
    }
}
