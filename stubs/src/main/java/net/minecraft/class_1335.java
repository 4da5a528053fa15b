// Stand-in for Minecraft's class_1335 (a mob's move control: turns and walks toward a point); only what this project uses.
package net.minecraft;

public class class_1335 {
    protected final class_1308 entity;
    protected double targetX, targetY, targetZ, speed;
    protected boolean moving;

    public class_1335(class_1308 entity) {
        this.entity = entity;
    }

    public void method_6239(double x, double y, double z, double speed) {
        targetX = x;
        targetY = y;
        targetZ = z;
        this.speed = speed;
        moving = true;
    }

    public void method_6240() {
        if (!moving) {
            entity.field_6250 = 0;
            return;
        }
        moving = false;
        double dx = targetX - entity.method_23317(), dy = targetY - entity.method_23318(), dz = targetZ - entity.method_23321();
        if (dx * dx + dy * dy + dz * dz < 2.5e-7) {
            entity.field_6250 = 0;
            return;
        }
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0f;
        float current = entity.method_36454();
        entity.method_36456(current + class_3532.method_15363(class_3532.method_15393(yaw - current), -90, 90));
        entity.method_6125((float) (speed * entity.method_45325(class_5134.field_23719)));
        // The jump is made here by setting vertical speed to 0.42; Minecraft instead turns on the
        // mob's jump control.
        if (dy > entity.method_49476() && dx * dx + dz * dz < Math.max(1.0f, entity.method_17681()) && entity.method_24828()) {
            class_243 v = entity.method_18798();
            entity.method_18800(v.field_1352, 0.42, v.field_1350);
        }
    }
}
