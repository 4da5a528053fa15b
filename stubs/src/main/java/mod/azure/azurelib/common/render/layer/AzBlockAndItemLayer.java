// Stand-in for AzureLib's AzBlockAndItemLayer (draws an item stack on the bones that ask for one); only what this project uses.
package mod.azure.azurelib.common.render.layer;

import mod.azure.azurelib.common.model.AzBone;
import mod.azure.azurelib.common.render.AzRendererPipelineContext;

import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_4608;
import net.minecraft.class_811;

/**
 * Only item stacks can be drawn on a bone here; AzureLib's layer also offers a block state per
 * bone.
 */
public class AzBlockAndItemLayer<K, T> implements AzRenderLayer<K, T> {
    public class_1799 itemStackForBone(AzBone bone, T animatable) {
        return null;
    }

    protected class_811 getTransformTypeForStack(AzBone bone, class_1799 stack, T animatable) {
        return class_811.field_4315;
    }

    protected void renderItemForBone(AzRendererPipelineContext<K, T> context, AzBone bone, class_1799 stack,
            T animatable) {
        class_1297 entity = (class_1297) animatable;
        class_310.method_1551().method_1480().method_23178(stack, getTransformTypeForStack(bone, stack, animatable),
                context.packedLight(), class_4608.field_21444, context.poseStack(), context.multiBufferSource(),
                entity.method_37908(), entity.method_5628());
    }

    @Override
    public void renderForBone(AzRendererPipelineContext<K, T> context, AzBone bone) {
        class_1799 stack = itemStackForBone(bone, context.animatable());
        if (stack != null) {
            context.poseStack().method_22903();
            renderItemForBone(context, bone, stack, context.animatable());
            context.poseStack().method_22909();
        }
    }
}
