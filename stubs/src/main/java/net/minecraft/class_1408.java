// Stand-in for Minecraft's class_1408 (a mob's navigation: heads in a straight line for a destination via its move control; no path finding); only what this project uses.
package net.minecraft;

public class class_1408 {
    protected final class_1308 entity;
    private class_243 destination;
    private double speed;
    private boolean canSwim;

    public class_1408(class_1308 entity, class_1937 world) {
        this.entity = entity;
    }

    public boolean method_6335(class_1297 target, double speed) {
        return method_6337(target.method_23317(), target.method_23318(), target.method_23321(), speed);
    }

    public boolean method_6337(double x, double y, double z, double speed) {
        this.destination = new class_243(x, y, z);
        this.speed = speed;
        // Always true here; Minecraft returns false when it finds no path to the point.
        return true;
    }

    public void method_6340() {
        destination = null;
    }

    public boolean method_6357() {
        return destination == null;
    }

    public void method_6354(boolean canSwim) {
        this.canSwim = canSwim;
    }

    public void method_6360() {
        if (destination == null) {
            return;
        }
        double dx = destination.field_1352 - entity.method_23317(), dz = destination.field_1350 - entity.method_23321();
        double reach = Math.max(0.5, entity.method_17681() / 2.0);
        if (dx * dx + dz * dz < reach * reach && Math.abs(destination.field_1351 - entity.method_23318()) < 1.0) {
            destination = null;
            return;
        }
        entity.method_5962().method_6239(destination.field_1352, destination.field_1351, destination.field_1350, speed);
    }
}
