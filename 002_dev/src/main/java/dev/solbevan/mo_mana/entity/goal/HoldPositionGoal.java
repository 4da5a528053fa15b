package dev.solbevan.mo_mana.entity.goal;

import dev.solbevan.mo_mana.entity.SummonOrder;
import dev.solbevan.mo_mana.entity.SummonedEntity;

import java.util.EnumSet;

import net.minecraft.class_1308;
import net.minecraft.class_1352;
import net.minecraft.class_2338;

/** A summon under a HOLD order walks back to the spot it was told to hold whenever it strays. */
public class HoldPositionGoal extends class_1352 {
    /** Squared distance from the held spot's centre that counts as holding it. */
    private static final double HOLD_RADIUS_SQ = 1.5 * 1.5;

    private final class_1308 mob;

    public HoldPositionGoal(class_1308 mob) {
        this.mob = mob;
        method_6265(EnumSet.of(class_1352.class_4134.field_18405));
    }

    @Override
    public boolean method_6264() {
        SummonedEntity summon = (SummonedEntity) mob;
        class_2338 hold = summon.mo_mana$getHoldPos();
        return summon.mo_mana$isSummon() && summon.mo_mana$getOrder() == SummonOrder.HOLD && hold != null
                && mob.method_5707(hold.method_46558()) > HOLD_RADIUS_SQ;
    }

    @Override
    public boolean method_6266() {
        return method_6264() && !mob.method_5942().method_6357();
    }

    @Override
    public void method_6269() {
        class_2338 hold = ((SummonedEntity) mob).mo_mana$getHoldPos();
        mob.method_5942().method_6337(hold.method_10263() + 0.5, hold.method_10264(), hold.method_10260() + 0.5, 1.0);
    }

    @Override
    public void method_6270() {
        mob.method_5942().method_6340();
    }
}
