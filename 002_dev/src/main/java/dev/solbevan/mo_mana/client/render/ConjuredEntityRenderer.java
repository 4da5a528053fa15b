/*
 * Renders a conjured entity with the base entity render and a small shadow, then draws the shared
 * summon overlay on top, passing it an orientation from the render dispatcher.
 */
package dev.solbevan.mo_mana.client.render;

import dev.solbevan.mo_mana.client.fx.SummonFx;
import dev.solbevan.mo_mana.entity.ConjuredEntity;

import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_897;

public final class ConjuredEntityRenderer extends class_897<ConjuredEntity> {

    // A blank sprite stands in for the entity's base texture.
    private static final class_2960 TEXTURE =
            class_2960.method_60655("minecraft", "textures/misc/white.png");

    public ConjuredEntityRenderer(class_5617.class_5618 context) {
        super(context);
        // Shadow radius and strength are both set to 0.25.
        field_4673 = 0.25F;
        field_4672 = 0.25F;
    }

    @Override
    public void method_3936(
            ConjuredEntity entity,
            float entityYaw,
            float partialTick,
            class_4587 poseStack,
            class_4597 buffer,
            int packedLight
    ) {
        // The base render runs first, so the overlay is drawn after it.
        super.method_3936(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        // The shared summon overlay, drawn against the entity's own position.
        SummonFx.render(entity, partialTick, poseStack, buffer, packedLight,
                field_4676.method_24197());
    }

    @Override
    public class_2960 method_3931(ConjuredEntity entity) {
        return TEXTURE;
    }
}
