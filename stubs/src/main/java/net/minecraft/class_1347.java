// Stand-in for Minecraft's class_1347 (the goal that keeps a mob afloat in a fluid); only what this project uses.
package net.minecraft;

import java.util.EnumSet;

public class class_1347 extends class_1352 {
    private final class_1308 mob;

    public class_1347(class_1308 mob) {
        this.mob = mob;
        method_6265(EnumSet.of(class_1352.class_4134.field_18407));
        mob.method_5942().method_6354(true);
    }

    @Override
    public boolean method_6264() {
        class_2338 eyes = class_2338.method_49638(mob.method_19538().method_1031(0, mob.method_5751() * 0.6, 0));
        return !mob.method_37908().method_8320(eyes).method_26227().method_15769();
    }

    @Override
    public void method_6268() {
        if (mob.method_59922().method_43057() < 0.8f) {
            mob.method_5762(0, 0.04, 0);
        }
    }
}
