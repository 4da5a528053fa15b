// Stand-in for Minecraft's class_1399 (the revenge goal: target whoever last hurt the mob); only what this project uses.
package net.minecraft;

import java.util.Arrays;

public class class_1399 extends class_1405 {
    private final Class<?>[] noRevengeTypes;
    private int lastAttackedTime;

    public class_1399(class_1314 mob, Class<?>... noRevengeTypes) {
        super(mob, true);
        this.noRevengeTypes = noRevengeTypes;
    }

    @Override
    public boolean method_6264() {
        class_1309 attacker = field_6660.method_6065();
        return field_6660.method_6117() != lastAttackedTime && attacker != null
                && Arrays.stream(noRevengeTypes).noneMatch(type -> type.isInstance(attacker)) && canTrack(field_6660, attacker);
    }

    @Override
    public void method_6269() {
        field_6660.method_5980(field_6660.method_6065());
        lastAttackedTime = field_6660.method_6117();
        super.method_6269();
    }
}
