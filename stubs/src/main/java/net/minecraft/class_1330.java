// Stand-in for Minecraft's class_1330 (a mob's body control: turns the body after the head and the walk); only what this project uses.
package net.minecraft;

public class class_1330 {
    private final class_1308 entity;

    public class_1330(class_1308 entity) {
        this.entity = entity;
    }

    public void method_6224() {
        double dx = entity.method_23317() - entity.field_6014, dz = entity.method_23321() - entity.field_5969;
        if (dx * dx + dz * dz > 2.5e-7) {
            entity.field_6283 = entity.method_36454();
            entity.field_6241 = entity.field_6283 + class_3532.method_15363(class_3532.method_15393(entity.field_6241 - entity.field_6283), -75, 75);
        } else {
            float off = class_3532.method_15393(entity.field_6241 - entity.field_6283);
            entity.field_6283 += class_3532.method_15363(off, -10, 10);
            entity.field_6283 = entity.field_6241 - class_3532.method_15363(class_3532.method_15393(entity.field_6241 - entity.field_6283), -75, 75);
        }
    }
}
