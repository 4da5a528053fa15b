// Stand-in for Minecraft's class_1331 (a flying mob's move control: steers straight toward a point at its flying speed); only what this project uses.
package net.minecraft;

public class class_1331 extends class_1335 {
    private final int maxPitchChange;
    private final boolean noGravity;

    public class_1331(class_1308 entity, int maxPitchChange, boolean noGravity) {
        super(entity);
        this.maxPitchChange = maxPitchChange;
        this.noGravity = noGravity;
    }

    @Override
    public void method_6240() {
        if (!moving) {
            if (!noGravity) {
                entity.method_5875(false);
            }
            return;
        }
        moving = false;
        entity.method_5875(true);
        class_243 to = new class_243(targetX, targetY, targetZ).method_1020(entity.method_19538());
        if (to.method_1027() < 2.5e-7) {
            return;
        }
        float yaw = (float) Math.toDegrees(Math.atan2(to.field_1350, to.field_1352)) - 90.0f;
        float current = entity.method_36454();
        entity.method_36456(current + class_3532.method_15363(class_3532.method_15393(yaw - current), -90, 90));
        double flying = speed * entity.method_45325(entity.method_24828() ? class_5134.field_23719 : class_5134.field_23720);
        float pitch = (float) -Math.toDegrees(Math.atan2(to.field_1351, Math.sqrt(to.method_37268())));
        entity.method_36457(entity.method_5695(1.0f) + class_3532.method_15363(class_3532.method_15393(pitch - entity.method_5695(1.0f)),
                -maxPitchChange, maxPitchChange));
        // Velocity is set directly here, eased a tenth of the way toward flying speed along the
        // line to the point; Minecraft sets the movement and upward speeds instead and lets travel
        // move the mob.
        entity.method_18799(entity.method_18798().method_35590(to.method_1029().method_1021(flying), 0.1));
    }
}
