// Stand-in for Minecraft's class_1665 (an arrow-like projectile: damage by speed, sticks in blocks); only what this project uses.
package net.minecraft;

public abstract class class_1665 extends class_1676 {
    public class_1666 field_7572;
    private double damage = 2.0;
    private boolean inGround;
    private int groundTicks;

    protected class_1665(class_1299<? extends class_1665> type, class_1937 world) {
        super(type, world);
    }

    public void method_7438(double damage) {
        this.damage = damage;
    }

    public double method_7448() {
        return damage;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // The game lets a grounded arrow fall again once its block is gone, and lets it be picked
        // up; this stub only counts toward despawning.
        if (inGround) {
            if (++groundTicks >= 1200) {
                method_31472();
            }
            return;
        }
        fly(0.99, 0.05);
    }

    @Override
    protected void method_7454(class_3966 hit) {
        class_1297 victim = hit.method_17782();
        int amount = (int) Math.ceil(class_3532.method_15350(method_18798().method_1033() * damage, 0.0, Integer.MAX_VALUE));
        if (victim.method_5643(method_48923().arrow(this, method_24921() == null ? this : method_24921()), amount)) {
            method_31472();
        } else {
            method_18799(method_18798().method_1021(-0.1));
        }
    }

    @Override
    protected void method_24920(class_3965 hit) {
        method_33574(hit.method_17784());
        method_18799(class_243.field_1353);
        inGround = true;
    }

    public enum class_1666 {
        field_7592 // the pickup rule the hydra's arrows get
    }
}
