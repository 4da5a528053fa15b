package com.midadex.guardians.client.render;

import com.midadex.guardians.boss.hydra.HydraFangEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_897;

/**
 * Renders each Hydra fang as a single item pointed along its heading: held
 * upright while locked, tilted and spinning once in flight.
 */
@Environment(EnvType.CLIENT)
public class HydraFangRenderer extends class_897<HydraFangEntity> {

    /** Vanilla's prismarine shard item texture. */
    private static final class_2960 TEXTURE =
            class_2960.method_60656("textures/item/prismarine_shard.png");

    /** Spin in degrees per tick while in flight. */
    private static final float SPIN_PER_TICK = 34.0f;

    /** Uniform scale of the rendered item. */
    private static final float SCALE = 0.85f;

    /** Shared display stack used for every fang. */
    private static final class_1799 MODEL = new class_1799(class_1802.field_8662);

    public HydraFangRenderer(class_5617.class_5618 ctx) {
        super(ctx);
        this.field_4673 = 0.2f;
    }

    @Override
    public class_2960 method_3931(HydraFangEntity fang) {
        return TEXTURE;
    }

    @Override
    public void method_3936(HydraFangEntity fang, float yaw, float tickDelta, class_4587 matrices,
                            class_4597 vertexConsumers, int light) {
        // The push/pop brackets only the item draw, so the rotations and scale do not reach the
        // super call.
        matrices.method_22903();
        matrices.method_22904(0.0, 0.15, 0.0);

        // Turn toward the travel heading: the aim direction while locked,
        // the velocity otherwise.
        class_243 heading = fang.method_18798();
        if (fang.isLocked()) {
            heading = fang.aimDirection();
        }
        // Only the horizontal length is tested, so a null or straight-up heading leaves yaw
        // unrotated. Example: heading along +X gives travelYaw 0 and a 90 degree turn; along +Z
        // gives 90 and no turn.
        if (heading != null && heading.method_37268() > 1.0E-6) {
            float travelYaw = (float) Math.toDegrees(Math.atan2(heading.field_1350, heading.field_1352));
            matrices.method_22907(class_7833.field_40716.rotationDegrees(-travelYaw + 90.0f));
        }

        // Yaw is applied before tilt and spin, so those turn with the heading instead of staying
        // on world axes.
        if (fang.isLocked()) {
            // Held upright, without spinning.
            matrices.method_22907(class_7833.field_40718.rotationDegrees(90.0f));
        } else {
            // Tilt, then spin with flight time.
            matrices.method_22907(class_7833.field_40718.rotationDegrees(25.0f));
            // Example: 10 flight ticks at tickDelta 0.5 gives 357 degrees. Adding tickDelta keeps
            // the spin smooth between ticks.
            float spin = (fang.flightTicks() + tickDelta) * SPIN_PER_TICK;
            matrices.method_22907(class_7833.field_40716.rotationDegrees(spin));
        }
        matrices.method_22905(SCALE, SCALE, SCALE);

        class_310.method_1551().method_1480().method_23178(
                MODEL, class_811.field_4315, light, class_4608.field_21444,
                matrices, vertexConsumers, fang.method_37908(), fang.method_5628());
        matrices.method_22909();

        super.method_3936(fang, yaw, tickDelta, matrices, vertexConsumers, light);
    }

    @Override
    public boolean method_3933(HydraFangEntity entity, class_4604 frustum,
                               double cameraX, double cameraY, double cameraZ) {
        // Always true, so the frustum test never hides a fang.
        return true;
    }
}
