// Stand-in for Minecraft's class_1361 (the goal that makes a mob now and then look at a nearby entity); only what this project uses.
package net.minecraft;

import java.util.Comparator;
import java.util.EnumSet;

public class class_1361 extends class_1352 {
    private final class_1308 mob;
    private final Class<? extends class_1309> targetType;
    private final float range;
    private class_1297 target;
    private int lookTime;

    public class_1361(class_1308 mob, Class<? extends class_1309> targetType, float range) {
        this.mob = mob;
        this.targetType = targetType;
        this.range = range;
        method_6265(EnumSet.of(class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        if (mob.method_59922().method_43057() >= 0.02f) {
            return false;
        }
        // This stub searches every target type the same way, while Minecraft's goal looks up the
        // nearest player through a separate call when the type is the player class.
        target = mob.method_5968() != null ? mob.method_5968()
                : mob.method_37908().method_8390(targetType, mob.method_5829().method_1009(range, 3.0, range),
                        e -> e != mob && e.method_5805()).stream().min(Comparator.comparingDouble(mob::method_5858)).orElse(null);
        return target != null;
    }

    @Override
    public boolean method_6266() {
        return target.method_5805() && mob.method_5858(target) <= range * range && lookTime > 0;
    }

    @Override
    public void method_6269() {
        lookTime = 40 + mob.method_59922().method_43048(40);
    }

    @Override
    public void method_6270() {
        target = null;
    }

    @Override
    public void method_6268() {
        mob.method_5988().method_6226(target, 10.0f, 40.0f);
        lookTime--;
    }
}
