package dev.solbevan.atlasvfx.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.solbevan.atlasvfx.parity.ProviderSeam;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * The parity seam around each entity render: the provider handed to
 * {@code EntityRenderDispatcher.render} is wrapped through {@link ProviderSeam} and finished
 * once the render returns.
 * <p>While a seam is scoped, the inner {@code EntityRenderer.render} call is also tagged with
 * the renderer's class as its layer source.
 */
@Mixin(net.minecraft.class_898.class)
abstract class EntityRenderDispatcherMixin {

    @WrapMethod(method = "render")
    @SuppressWarnings({"target", "unchecked", "rawtypes"})
    private void atlasvfx$seam(net.minecraft.class_1297 entity, double x, double y, double z, float yaw,
            float tickDelta, net.minecraft.class_4587 matrices,
            net.minecraft.class_4597 provider, int light, Operation<Void> original) {
        net.minecraft.class_4597 wrapped = ProviderSeam.wrap(entity, provider);
        // An unchanged provider means no seam was opened, so there is nothing to finish and the
        // call goes straight through.
        if (wrapped == provider) {
            original.call(entity, x, y, z, yaw, tickDelta, matrices, provider, light);
            return;
        }
        try {
            original.call(entity, x, y, z, yaw, tickDelta, matrices, wrapped, light);
        } finally {
            // Finishing in finally closes the seam even if the render throws, so a failed entity
            // cannot leave a seam open for the next one.
            ProviderSeam.finish(wrapped);
        }
    }

    @WrapOperation(method = "render",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/render/entity/EntityRenderer;render(" +
                            "Lnet/minecraft/entity/Entity;" +
                            "FFLnet/minecraft/client/util/math/MatrixStack;" +
                            "Lnet/minecraft/client/render/VertexConsumerProvider;I)V"))
    private void atlasvfx$attributeModel(net.minecraft.class_897 renderer, net.minecraft.class_1297 entity,
            float yaw, float tickDelta, net.minecraft.class_4587 matrices,
            net.minecraft.class_4597 vertexConsumers, int light, Operation<Void> original) {
        // Attribution only applies inside a seam; outside one the call passes through untouched
        // and enter/exit stay balanced.
        if (!ProviderSeam.scoped()) {
            original.call(renderer, entity, yaw, tickDelta, matrices, vertexConsumers, light);
            return;
        }
        // Attribute everything this renderer draws to its runtime class.
        ProviderSeam.enter(new dev.solbevan.atlasvfx.parity.LayerSource.Model(renderer.getClass()));
        try {
            original.call(renderer, entity, yaw, tickDelta, matrices, vertexConsumers, light);
        } finally {
            // exit always pairs with the enter above, even when the renderer throws.
            ProviderSeam.exit();
        }
    }
}
