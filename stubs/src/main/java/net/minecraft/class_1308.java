// Stand-in for Minecraft's class_1308 (a mob: goals, target, navigation and move/look/body controls); only what this project uses.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

public class class_1308 extends class_1309 {
    protected final class_1355 field_6201 = new class_1355();
    protected final class_1355 field_6185 = new class_1355();
    protected class_1335 field_6207;
    protected class_1408 field_6189;
    protected int field_6194;
    private final class_1333 lookControl;
    private final class_1330 bodyControl;
    private final Map<class_7, Float> penalties = new EnumMap<>(class_7.class);
    private class_1309 target;
    private boolean attacking;
    private final Map<class_1304, Float> dropChances = new EnumMap<>(class_1304.class);

    public class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
        this.field_6207 = new class_1335(this);
        this.lookControl = new class_1333(this);
        this.bodyControl = method_5963();
        this.field_6189 = method_5965(world);
        if (!world.field_9236) {
            method_5959();
        }
    }

    public static class_5132.class_5133 method_26828() {
        return class_1309.method_26827().method_26868(class_5134.field_23717, 16.0).method_26866(class_5134.field_23722);
    }

    protected void method_5959() {
    }

    protected class_1330 method_5963() {
        return new class_1330(this);
    }

    protected class_1408 method_5965(class_1937 world) {
        return new class_1408(this, world);
    }

    public class_1408 method_5942() {
        return field_6189;
    }

    public class_1333 method_5988() {
        return lookControl;
    }

    public class_1335 method_5962() {
        return field_6207;
    }

    public class_1309 method_5968() {
        return target;
    }

    public void method_5980(class_1309 target) {
        this.target = target;
    }

    public void method_5941(class_7 nodeType, float penalty) {
        penalties.put(nodeType, penalty);
    }

    @Override
    public void method_6125(float movementSpeed) {
        super.method_6125(movementSpeed);
        this.field_6250 = movementSpeed;
    }

    @Override
    protected void method_6023() {
        // This stub runs only the two goal selectors, navigation and the move and look controls.
        // Minecraft's mob AI step also counts toward despawning, runs the mob's own per-tick hook
        // and ticks a jump control.
        if ((field_6012 + method_5628()) % 2 == 0 || field_6012 <= 1) {
            field_6185.method_6275();
            field_6201.method_6275();
        } else {
            field_6185.method_19048(false);
            field_6201.method_19048(false);
        }
        field_6189.method_6360();
        field_6207.method_6240();
        lookControl.method_6231();
    }

    @Override
    protected float method_6031(float bodyRotation, float headRotation) {
        bodyControl.method_6224();
        return field_6241;
    }

    public boolean method_6510() {
        return attacking;
    }

    public void method_19540(boolean attacking) {
        this.attacking = attacking;
    }

    public void method_5946(class_1304 slot, float chance) {
        dropChances.put(slot, chance);
    }

    /**
     * This stub uses only the attack damage and knockback attributes. Minecraft also adds
     * enchantment effects, such as extra damage, extra knockback and fire aspect setting the
     * target alight.
     */
    public boolean method_6121(class_1297 target) {
        float damage = (float) method_45325(class_5134.field_23721);
        boolean hit = target.method_5643(method_48923().method_48812(this), damage);
        double knockback = method_45325(class_5134.field_23722);
        if (hit && knockback > 0 && target instanceof class_1309 living) {
            living.method_6005(knockback * 0.5, Math.sin(Math.toRadians(method_36454())), -Math.cos(Math.toRadians(method_36454())));
            method_18799(method_18798().method_18805(0.6, 1.0, 0.6));
        }
        return hit;
    }

    protected class_3414 method_5994() {
        return null;
    }

    public boolean method_5931() {
        return true;
    }

    private boolean persistent;

    public class_1315 method_5943(class_5425 world, class_1266 difficulty, class_3730 reason, class_1315 data) {
        return data;
    }

    public void method_5971() {
        persistent = true;
    }

    @Override
    public void method_5773() {
        super.method_5773();
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10556("PersistenceRequired", persistent);
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        persistent = nbt.method_10577("PersistenceRequired");
    }

    @Override
    protected void method_16077(class_1282 source, boolean causedByPlayer) {
        super.method_16077(source, causedByPlayer);
    }

    /** Whether peaceful difficulty removes the mob; difficulty is not modelled here. */
    protected boolean method_23734() {
        return false;
    }
}
