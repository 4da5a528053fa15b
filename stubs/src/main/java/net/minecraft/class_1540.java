// Stand-in for Minecraft's class_1540 (a falling block: falls, lands as its block or breaks, may hurt what it lands on); only what this project uses.
package net.minecraft;

public class class_1540 extends class_1297 {
    class_2680 state = class_2246.field_10124.method_9564();
    public boolean field_7193 = true;
    private float fallHurtAmount;
    private int fallHurtMax;
    private boolean destroyedOnLanding;

    public class_1540(class_1299<? extends class_1540> type, class_1937 world) {
        super(type, world);
    }

    /** Lifts the block at {@code pos} out of the world as a falling block. */
    public static class_1540 method_40005(class_1937 world, class_2338 pos, class_2680 state) {
        class_1540 falling = new class_1540(class_1299.field_6089, world);
        falling.state = state;
        falling.method_5814(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
        world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
        world.method_8649(falling);
        return falling;
    }

    public class_2680 method_6962() {
        return state;
    }

    /** Landing on entities hurts them: {@code amount} per block fallen, at most {@code max}. */
    public void method_6965(float amount, int max) {
        fallHurtAmount = amount;
        fallHurtMax = max;
    }

    /** The block breaks when it lands instead of being placed. */
    public void method_49181() {
        destroyedOnLanding = true;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (method_37908().field_9236 || method_31481()) {
            return;
        }
        method_18799(method_18798().method_1031(0, -0.04, 0));
        float fallen = field_6017;
        method_5784(class_1313.field_6308, method_18798());
        method_18799(method_18798().method_1021(0.98));
        if (method_24828()) {
            land(fallen);
        } else if (field_6012 > 600) {
            method_31472();
        }
    }

    private void land(float fallen) {
        class_1937 world = method_37908();
        class_2338 pos = method_24515();
        if (fallHurtAmount > 0) {
            float damage = Math.min(fallHurtMax, (float) Math.ceil(fallen - 1.0F) * fallHurtAmount);
            for (class_1297 hit : world.method_8333(this, method_5829(), e -> e instanceof class_1309)) {
                hit.method_5643(world.method_48963().method_48831(), damage);
            }
        }
        method_31472();
        if (!destroyedOnLanding && world.method_8320(pos).method_45474()) {
            world.method_8652(pos, state, 3);
        } else if (state.method_26204() instanceof class_5688 landing) {
            landing.method_10129(world, pos, this);
        }
    }
}
