// Stand-in for Minecraft's class_1309 (a living entity: health, body and head yaw, arm swing); only what this project uses.
package net.minecraft;

public class class_1309 extends class_1297 {
    private float health = 20.0f;
    protected int useTicks = -1;
    public float field_6283, field_6220, field_6241, field_6259;
    public boolean field_6252;
    public int field_6279;
    public int field_6213;

    public class_1309(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        field_6220 = field_6283;
        field_6259 = field_6241;
        if (field_6252 && ++field_6279 >= 6) {
            field_6252 = false;
            field_6279 = 0;
        }
        if (useTicks >= 0) {
            useTicks++;
        }
        if (method_29504()) {
            field_6213++;
        }
    }

    @Override
    public void method_36456(float yaw) {
        super.method_36456(yaw);
        field_6283 = yaw;
        field_6241 = yaw;
    }

    public float method_6032() {
        return health;
    }

    public void method_6033(float health) {
        this.health = health;
    }

    public boolean method_29504() {
        return health <= 0.0f;
    }

    @Override
    public boolean method_5805() {
        return super.method_5805() && !method_29504();
    }

    public boolean method_6115() {
        return useTicks >= 0;
    }

    public int method_6048() {
        return Math.max(useTicks, 0);
    }
}
