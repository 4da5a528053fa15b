package dev.solbevan.atlasvfx.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import dev.solbevan.atlasvfx.model.Replacements;
import dev.solbevan.atlasvfx.parity.LayerSource;
import dev.solbevan.atlasvfx.parity.ProviderSeam;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_583;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * The living-entity body: a {@link Replacements} model is drawn in place of the vanilla model,
 * and each feature renderer either steps aside for it or draws tagged with its class as the
 * layer source.
 */
@Mixin(class_922.class)
abstract class LivingEntityRendererMixin {

    @WrapOperation(method = "render",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/render/entity/model/EntityModel;render(" +
                            "Lnet/minecraft/client/util/math/MatrixStack;" +
                            "Lnet/minecraft/client/render/VertexConsumer;III)V"))
    private void atlasvfx$drawBody(class_583<?> model, class_4587 matrices, class_4588 vertices, int light,
            int overlay, int color, Operation<Void> original, @Local(argsOnly = true) class_1309 entity,
            @Local(argsOnly = true) class_4597 vertexConsumers, @Local(argsOnly = true, ordinal = 1) float tickDelta) {
        // With no replacement in force the vanilla model draws as usual.
        if (Replacements.active(entity) == null) {
            original.call(model, matrices, vertices, light, overlay, color);
            return;
        }
        Replacements.drawBody(entity, model, matrices, vertexConsumers, light, overlay, color, tickDelta);
    }

    @WrapOperation(method = "render",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/render/entity/feature/FeatureRenderer;render(" +
                            "Lnet/minecraft/client/util/math/MatrixStack;" +
                            "Lnet/minecraft/client/render/VertexConsumerProvider;I" +
                            "Lnet/minecraft/entity/Entity;FFFFFF)V"))
    private void atlasvfx$attributeFeature(class_3887<?, ?> feature, class_4587 matrices,
            class_4597 vertexConsumers, int light, class_1297 entity, float limbAngle, float limbDistance,
            float tickDelta, float animationProgress, float headYaw, float headPitch, Operation<Void> original) {
        // A feature drawing a part the replacement hides is not drawn at all.
        if (Replacements.hidesFeature(entity, feature)) {
            return;
        }
        // As with the model, attribution only applies inside a seam.
        if (!ProviderSeam.scoped()) {
            original.call(feature, matrices, vertexConsumers, light, entity, limbAngle, limbDistance, tickDelta,
                    animationProgress, headYaw, headPitch);
            return;
        }
        ProviderSeam.enter(new LayerSource.Feature(feature.getClass()));
        try {
            original.call(feature, matrices, vertexConsumers, light, entity, limbAngle, limbDistance, tickDelta,
                    animationProgress, headYaw, headPitch);
        } finally {
            // exit always pairs with the enter above, even when the feature throws.
            ProviderSeam.exit();
        }
    }
}
