// Stand-in for Minecraft's class_2338 (a block position); only what this project uses.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Minecraft, the box walk builds a full list of separate positions, whereas the game reuses
 * one mutable position that must be copied to be kept. Making a position fixed here always copies
 * it, whereas the game returns an already fixed one as it is.
 */
public class class_2338 {
    public static final class_2338 field_10980 = new class_2338(0, 0, 0);

    private int x;
    private int y;
    private int z;

    public class_2338(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static class_2338 method_49638(class_243 pos) {
        return new class_2338(class_3532.method_15357(pos.field_1352), class_3532.method_15357(pos.field_1351),
                class_3532.method_15357(pos.field_1350));
    }

    public int method_10263() {
        return x;
    }

    public int method_10264() {
        return y;
    }

    public int method_10260() {
        return z;
    }

    public class_2338 method_10093(class_2350 direction) {
        return new class_2338(x + direction.method_10148(), y + direction.method_10164(), z + direction.method_10165());
    }

    public class_2338 method_10079(class_2350 direction, int distance) {
        return new class_2338(x + direction.method_10148() * distance, y + direction.method_10164() * distance,
                z + direction.method_10165() * distance);
    }

    public long method_10063() {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (long) y & 0xFFFL;
    }

    public static class_2338 method_10092(long packed) {
        return new class_2338((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2338 p && p.x == x && p.y == y && p.z == z;
    }

    @Override
    public int hashCode() {
        return (x * 31 + y) * 31 + z;
    }

    public static class class_2339 extends class_2338 {
        public class_2339() {
            super(0, 0, 0);
        }

        public class_2339 method_10103(int x, int y, int z) {
            ((class_2338) this).x = x;
            ((class_2338) this).y = y;
            ((class_2338) this).z = z;
            return this;
        }
    }

    public static class_2338 method_49637(double x, double y, double z) {
        return new class_2338(class_3532.method_15357(x), class_3532.method_15357(y), class_3532.method_15357(z));
    }

    public class_2338 method_10069(int dx, int dy, int dz) {
        return new class_2338(x + dx, y + dy, z + dz);
    }

    public class_2338 method_10086(int distance) {
        return new class_2338(x, y + distance, z);
    }

    public class_2338 method_10084() {
        return method_10086(1);
    }

    public class_2338 method_10074() {
        return method_10086(-1);
    }

    /** This position, fixed (a mutable one is copied). */
    public class_2338 method_10062() {
        return new class_2338(x, y, z);
    }

    public class_2339 method_25503() {
        return new class_2339().method_10103(x, y, z);
    }

    /** Squared distance from this block corner to a point. */
    public double method_19770(class_243 pos) {
        double dx = x - pos.field_1352, dy = y - pos.field_1351, dz = z - pos.field_1350;
        return dx * dx + dy * dy + dz * dz;
    }

    /** Every position in the box between two corners. */
    public static Iterable<class_2338> method_10097(class_2338 a, class_2338 b) {
        List<class_2338> box = new ArrayList<>();
        for (int bx = Math.min(a.x, b.x); bx <= Math.max(a.x, b.x); bx++) {
            for (int by = Math.min(a.y, b.y); by <= Math.max(a.y, b.y); by++) {
                for (int bz = Math.min(a.z, b.z); bz <= Math.max(a.z, b.z); bz++) {
                    box.add(new class_2338(bx, by, bz));
                }
            }
        }
        return box;
    }

    public class_243 method_46558() {
        return new class_243(method_10263() + 0.5, method_10264() + 0.5, method_10260() + 0.5);
    }
}
