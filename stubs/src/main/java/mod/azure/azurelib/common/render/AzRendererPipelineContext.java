// Stand-in for AzureLib's AzRendererPipelineContext (what one render call draws with); only what this project uses.
package mod.azure.azurelib.common.render;

import net.minecraft.class_4587;
import net.minecraft.class_4597;

public record AzRendererPipelineContext<K, T>(T animatable, class_4587 poseStack, class_4597 multiBufferSource,
        int packedLight) {
}
