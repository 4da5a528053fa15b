// Stand-in for Minecraft's class_1333 (a mob's look control: turns the head toward a point at a capped rate); only what this project uses.
package net.minecraft;

public class class_1333 {
    private final class_1308 entity;
    private double x, y, z;
    private float maxYaw, maxPitch;
    private int lookTimer;

    public class_1333(class_1308 entity) {
        this.entity = entity;
    }

    public void method_6226(class_1297 target, float maxYaw, float maxPitch) {
        // Aims at the eye height of any entity; Minecraft does so only for living entities and
        // aims at the middle of the box otherwise.
        method_6230(target.method_23317(), target.method_23318() + target.method_5751(), target.method_23321(), maxYaw, maxPitch);
    }

    public void method_20248(double x, double y, double z) {
        method_6230(x, y, z, 10.0f, 40.0f);
    }

    public void method_6230(double x, double y, double z, float maxYaw, float maxPitch) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.maxYaw = maxYaw;
        this.maxPitch = maxPitch;
        this.lookTimer = 2;
    }

    public void method_6231() {
        if (lookTimer > 0) {
            lookTimer--;
            double dx = x - entity.method_23317(), dy = y - (entity.method_23318() + entity.method_5751()), dz = z - entity.method_23321();
            if (dx * dx + dz * dz > 1.0e-5) {
                float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0f;
                entity.field_6241 = change(entity.field_6241, yaw, maxYaw);
            }
            float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
            entity.method_36457(change(entity.method_5695(1.0f), pitch, maxPitch));
        } else {
            entity.field_6241 = change(entity.field_6241, entity.field_6283, 10.0f);
        }
    }

    private static float change(float from, float to, float max) {
        return from + class_3532.method_15363(class_3532.method_15393(to - from), -max, max);
    }
}
