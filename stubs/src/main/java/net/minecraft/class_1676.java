// Stand-in for Minecraft's class_1676 (a projectile: owner, launch and what it hits along its flight); only what this project uses.
package net.minecraft;

public abstract class class_1676 extends class_1297 {
    private class_1297 owner;

    protected class_1676(class_1299<? extends class_1676> type, class_1937 world) {
        super(type, world);
    }

    public void method_7432(class_1297 owner) {
        this.owner = owner;
    }

    public class_1297 method_24921() {
        return owner;
    }

    public void method_7485(double x, double y, double z, float speed, float divergence) {
        class_243 dir = new class_243(x, y, z).method_1029().method_1031(gaussian() * 0.0075 * divergence,
                gaussian() * 0.0075 * divergence, gaussian() * 0.0075 * divergence).method_1021(speed);
        method_18799(dir);
        method_36456((float) Math.toDegrees(Math.atan2(dir.field_1352, dir.field_1350)));
        method_36457((float) Math.toDegrees(Math.atan2(dir.field_1351, Math.sqrt(dir.method_37268()))));
    }

    private double gaussian() {
        return field_5974.method_43058() + field_5974.method_43058() + field_5974.method_43058() - 1.5;
    }

    protected boolean method_26958(class_1297 entity) {
        // The game lets a projectile hit its owner once it has left the owner's box; this stub
        // never does.
        return entity != owner && entity.method_5805() && entity.method_5863();
    }

    protected void method_7488(class_239 hit) {
        if (hit instanceof class_3966 entityHit) {
            method_7454(entityHit);
        } else if (hit instanceof class_3965 blockHit && hit.method_17783() == class_239.class_240.field_1332) {
            method_24920(blockHit);
        }
    }

    protected void method_7454(class_3966 hit) {
    }

    protected void method_24920(class_3965 hit) {
    }

    /** Server side: flies one tick along the velocity, hitting the first entity or block on the way, then applies drag and gravity. */
    protected void fly(double drag, double gravity) {
        // The game moves the projectile on the client too; here it stays put there.
        if (method_37908().field_9236) {
            return;
        }
        class_243 from = method_19538(), to = from.method_1019(method_18798());
        class_239 hit = method_37908().method_17742(new class_3959(from, to, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
        if (hit.method_17783() != class_239.class_240.field_1333) {
            to = hit.method_17784();
        }
        class_1297 struck = null;
        double best = Double.MAX_VALUE;
        for (class_1297 entity : method_37908().method_8390(class_1297.class, method_5829().method_1012(to.field_1352 - from.field_1352,
                to.field_1351 - from.field_1351, to.field_1350 - from.field_1350).method_1014(1.0), this::method_26958)) {
            double distance = entity.method_19538().method_1025(from);
            if (distance < best && crosses(entity.method_5829().method_1014(0.3), from, to)) {
                best = distance;
                struck = entity;
            }
        }
        if (struck != null) {
            // The game uses the point where the path meets the box, and picks the nearest such
            // point; here the entity's position serves for both.
            hit = new class_3966(struck, struck.method_19538());
        }
        if (hit.method_17783() != class_239.class_240.field_1333) {
            method_7488(hit);
        }
        if (!method_31481() && (hit.method_17783() == class_239.class_240.field_1333 || hit instanceof class_3966)) {
            method_33574(to);
            class_243 v = method_18798().method_1021(drag);
            method_18800(v.field_1352, v.field_1351 - gravity, v.field_1350);
        }
    }

    private static boolean crosses(class_238 box, class_243 from, class_243 to) {
        double enter = 0, exit = 1;
        double[] lo = {box.field_1323, box.field_1322, box.field_1321}, hi = {box.field_1320, box.field_1325, box.field_1324};
        double[] start = {from.field_1352, from.field_1351, from.field_1350}, d = {to.field_1352 - from.field_1352,
                to.field_1351 - from.field_1351, to.field_1350 - from.field_1350};
        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(d[axis]) < 1.0e-9) {
                if (start[axis] < lo[axis] || start[axis] > hi[axis]) {
                    return false;
                }
                continue;
            }
            double a = (lo[axis] - start[axis]) / d[axis], b = (hi[axis] - start[axis]) / d[axis];
            enter = Math.max(enter, Math.min(a, b));
            exit = Math.min(exit, Math.max(a, b));
        }
        return enter <= exit;
    }
}
