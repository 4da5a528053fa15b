package dev.solbevan.mo_mana.client.render;

import dev.solbevan.mo_mana.ground.CloudType;
import dev.solbevan.mo_mana.ground.GroundField;
import dev.solbevan.mo_mana.ground.SurfaceFlood;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_265;
import net.minecraft.class_3532;
import net.minecraft.class_638;

/**
 * What the ground-effect painters share: where a covered surface really is, and how a field's
 * cells and cloud fade in and out. Ages are in ticks since the field's start, partial tick
 * included.
 */
public final class GroundFieldVisual {

    /** Ticks a cell takes to appear once the spread reaches it. */
    static final double CELL_FADE_IN = 4.0;
    /** Ticks over which a cell fades before it expires. */
    static final double CELL_FADE_OUT = 20.0;
    /** Ticks the cloud takes to gather, and to clear at its end. */
    static final double CLOUD_FADE_IN = 20.0, CLOUD_FADE_OUT = 30.0;
    /** Painted sheets sit this far over the surface. */
    private static final double LIFT = 0.002;

    private GroundFieldVisual() {
    }

    /**
     * How far the colliding top of the ground in the column lies above {@code y} (negative below
     * it): the block at {@code y} if it has a shape (a slab or snow layer the feet stand in),
     * otherwise the block under it; 0 if neither has one.
     */
    public static double coverHeight(class_638 level, int x, int z, double y) {
        int feet = class_3532.method_15357(y);
        for (int by = feet; by >= feet - 1; by--) {
            class_2338 pos = new class_2338(x, by, z);
            class_265 shape = level.method_8320(pos).method_26220(level, pos);
            if (!shape.method_1110()) {
                return by + shape.method_1105(class_2350.class_2351.field_11052) - y;
            }
        }
        return 0.0;
    }

    /** The cloud's opacity: gathers, holds at the cloud type's alpha, then clears; 0 without a cloud. */
    public static float cloudAlpha(GroundField field, double age) {
        CloudType cloud = field.cloud();
        if (cloud == null || age < 0.0 || age >= field.cloudTicks()) {
            return 0.0F;
        }
        double in = Math.min(1.0, age / CLOUD_FADE_IN);
        double out = Math.min(1.0, (field.cloudTicks() - age) / CLOUD_FADE_OUT);
        return (float) (cloud.alpha() * in * out);
    }

    /**
     * A cell's opacity: 0 before the spread reaches it, rising to the type's settled alpha, and
     * fading to 0 as it expires.
     */
    public static float cellAlpha(GroundField field, SurfaceFlood.Cell cell, double age) {
        double since = age - field.arrivalTick(cell);
        double until = field.expiryTick(cell) - age;
        if (since < 0.0 || until <= 0.0) {
            return 0.0F;
        }
        double in = Math.min(1.0, since / CELL_FADE_IN);
        double out = Math.min(1.0, until / CELL_FADE_OUT);
        return (float) (field.type().settledAlpha() * in * out);
    }

    /** The height a cell is painted at: its surface, on the real top of what lies there. */
    public static double renderY(class_638 level, GroundField field, SurfaceFlood.Cell cell) {
        double surface = field.surfaceY(cell);
        int x = field.origin().method_10263() + cell.dx();
        int z = field.origin().method_10260() + cell.dz();
        return surface + coverHeight(level, x, z, surface) + LIFT;
    }

    /**
     * A factor on the alpha at a cell corner: mottled per corner between 0.8 and 1, and thinning
     * towards the rim of the field to 0.7 of that.
     */
    public static float cornerShade(GroundField field, int x, int z) {
        int h = x * 73856093 ^ z * 19349663 ^ field.origin().method_10264() * 83492791;
        h ^= h >>> 13;
        h *= 0x5BD1E995;
        h ^= h >>> 15;
        float mottle = 0.8F + 0.2F * ((h & 0xFFFF) / 65535.0F);
        double dx = x - field.center().field_1352;
        double dz = z - field.center().field_1350;
        double reach = Math.max(1.0, field.radius());
        double rim = class_3532.method_15350((Math.sqrt(dx * dx + dz * dz) / reach - 0.6) / 0.4, 0.0, 1.0);
        return mottle * (float) (1.0 - 0.3 * rim);
    }
}
