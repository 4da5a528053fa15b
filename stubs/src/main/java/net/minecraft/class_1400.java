// Stand-in for Minecraft's class_1400 (the goal that picks the nearest entity of a class as the mob's target); only what this project uses.
package net.minecraft;

import java.util.Comparator;

public class class_1400<T extends class_1309> extends class_1405 {
    private final Class<T> targetClass;
    private final boolean checkVisibility;

    public class_1400(class_1308 mob, Class<T> targetClass, boolean checkVisibility) {
        super(mob, checkVisibility);
        this.targetClass = targetClass;
        this.checkVisibility = checkVisibility;
    }

    @Override
    public boolean method_6264() {
        return field_6660.method_59922().method_43048(10) == 0 && findTarget() != null;
    }

    private T findTarget() {
        double range = followRange();
        return field_6660.method_37908().method_8390(targetClass, field_6660.method_5829().method_1009(range, 4.0, range),
                        t -> canTrack(field_6660, t) && field_6660.method_5858(t) <= range * range
                                && (!checkVisibility || field_6660.method_6057(t)))
                .stream().min(Comparator.comparingDouble(field_6660::method_5858)).orElse(null);
    }

    @Override
    public void method_6269() {
        // Searches again here; Minecraft reuses the entity it found in method_6264.
        field_6660.method_5980(findTarget());
        super.method_6269();
    }
}
