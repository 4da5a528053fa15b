// Stand-in for Minecraft's class_1405 (a goal that keeps a mob's target while it stays valid, near and seen); only what this project uses.
package net.minecraft;

import java.util.EnumSet;

public abstract class class_1405 extends class_1352 {
    protected final class_1308 field_6660;
    private final boolean checkVisibility;
    private int unseenTicks;

    protected class_1405(class_1308 mob, boolean checkVisibility) {
        this.field_6660 = mob;
        this.checkVisibility = checkVisibility;
        method_6265(EnumSet.of(class_1352.class_4134.field_18408));
    }

    protected static boolean canTrack(class_1308 mob, class_1309 target) {
        return target != null && target != mob && target.method_5805() && !mob.method_5722(target)
                && !(target instanceof class_1657 player && (player.method_7337() || player.method_7325()));
    }

    protected double followRange() {
        return field_6660.method_45325(class_5134.field_23717);
    }

    @Override
    public boolean method_6266() {
        class_1309 target = field_6660.method_5968();
        if (!canTrack(field_6660, target) || field_6660.method_5858(target) > followRange() * followRange()) {
            return false;
        }
        if (checkVisibility) {
            unseenTicks = field_6660.method_6057(target) ? 0 : unseenTicks + 1;
            // The limit is fixed at 60 unseen ticks in this stub, while Minecraft's goal keeps it
            // in a field that defaults to 60 and that subclasses can change.
            return unseenTicks <= 60;
        }
        return true;
    }

    @Override
    public void method_6269() {
        unseenTicks = 0;
    }

    @Override
    public void method_6270() {
        field_6660.method_5980(null);
    }
}
