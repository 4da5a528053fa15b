/*
 * Renders a boulder entity by deferring its body to a later world pass and painting it there with
 * a shared FX helper. The render override only queues drawBody through DeferredBodies and then
 * runs the base entity render. drawBody later finds the body centre from the interpolated foot
 * position and draws the boulder once per FX pass, in FxPass.ordered() order, on a single painter.
 */
package dev.solbevan.mo_mana.client.render;

import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxPass;
import dev.solbevan.mo_mana.client.staff.BoulderFx;
import dev.solbevan.mo_mana.entity.BoulderEntity;

import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_897;

import org.joml.Quaternionf;

/**
 * Renders the {@link BoulderEntity} through the deferred world FX pass, with no shadow.
 */
public final class BoulderRenderer extends class_897<BoulderEntity> {

    private static final class_2960 TEXTURE =
            class_2960.method_60655("minecraft", "textures/misc/white.png");

    public BoulderRenderer(class_5617.class_5618 context) {
        super(context);
        // Both shadow settings are zeroed, so no shadow is drawn under the boulder.
        field_4673 = 0.0F;
        field_4672 = 0.0F;
    }

    @Override
    public void method_3936(
            BoulderEntity entity,
            float entityYaw,
            float partialTick,
            class_4587 poseStack,
            class_4597 buffer,
            int packedLight
    ) {
        // Queue the body for the deferred world pass.
        DeferredBodies.defer(entity, packedLight, BoulderRenderer::drawBody);
        super.method_3936(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    private static void drawBody(
            BoulderEntity entity,
            float partialTick,
            class_4587 poseStack,
            class_4597 buffer,
            int packedLight,
            Quaternionf cameraOrientation
    ) {
        // The entity position is at its feet; the body is centred half its size above that.
        float size = entity.size();
        class_243 ground = entity.method_30950(partialTick);
        // For example, size 2 puts the centre one block above the feet.
        class_243 centre = ground.method_1031(0.0, size * 0.5, 0.0);

        FxPainter painter = FxPainter.world(
                buffer,
                poseStack.method_23760().method_23761(),
                cameraOrientation,
                ground
        );
        // The painter is begun once for each pass but finished only once, after every pass has
        // drawn.
        for (FxPass pass : FxPass.ordered()) {
            painter.begin(pass);
            // Age plus the partial tick keeps the animation smooth between ticks. The UUID's low
            // bits give each boulder a fixed seed, so its look stays stable from frame to frame.
            BoulderFx.draw(
                    painter,
                    class_310.method_1551().field_1687,
                    centre,
                    size,
                    entity.field_6012 + partialTick,
                    entity.method_5667().getLeastSignificantBits(),
                    0.22F,
                    false
            );
        }
        painter.finish();
    }

    @Override
    public class_2960 method_3931(BoulderEntity entity) {
        // The body is painted by the FX pass, not from this texture.
        return TEXTURE;
    }
}
