// Stand-in for AzureLib's AzEntityRenderer (an entity renderer driven by an animator per entity, with render layers per bone); only what this project uses.
package mod.azure.azurelib.common.render.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import mod.azure.azurelib.common.animation.AzAnimator;
import mod.azure.azurelib.common.model.AzBakedModel;
import mod.azure.azurelib.common.model.AzBone;
import mod.azure.azurelib.common.render.AzRendererPipelineContext;
import mod.azure.azurelib.common.render.layer.AzRenderLayer;

import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_897;

@SuppressWarnings("unchecked")
public class AzEntityRenderer<T extends class_1297> extends class_897<T> {
    private final AzEntityRendererConfig<?> config;
    private final Map<UUID, AzAnimator<UUID, T>> animators = new HashMap<>();

    protected AzEntityRenderer(AzEntityRendererConfig<?> config, class_5617.class_5618 context) {
        super(context);
        this.config = config;
    }

    /** The animator of this entity, made by the config's provider on first use. */
    public AzAnimator<UUID, T> animator(T entity) {
        return animators.computeIfAbsent(entity.method_5667(),
                id -> (AzAnimator<UUID, T>) config.animatorProvider().get());
    }

    @Override
    public class_2960 method_3931(T entity) {
        return config.textureLocation();
    }

    @Override
    public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers,
            int light) {
        AzAnimator<UUID, T> animator = animator(entity);
        animator.animate(entity, tickDelta);
        this.field_4673 = ((Function<T, Float>) config.shadowRadius()).apply(entity);
        AzBakedModel model = animator.context().boneCache().getBakedModel();
        // The stub bone cache never receives a model, so this is null and no render layer runs;
        // AzureLib bakes the model named by the config and renders its bones.
        if (model != null) {
            AzRendererPipelineContext<UUID, T> context =
                    new AzRendererPipelineContext<>(entity, matrices, vertexConsumers, light);
            for (AzRenderLayer<UUID, ?> layer : config.renderLayers()) {
                for (AzBone bone : model.getBones()) {
                    ((AzRenderLayer<UUID, T>) layer).renderForBone(context, bone);
                }
            }
        }
        super.method_3936(entity, yaw, tickDelta, matrices, vertexConsumers, light);
    }
}
