// Stand-in for AzureLib's AzRenderLayer (an extra pass run for each bone of a rendered model); only what this project uses.
package mod.azure.azurelib.common.render.layer;

import mod.azure.azurelib.common.model.AzBone;
import mod.azure.azurelib.common.render.AzRendererPipelineContext;

public interface AzRenderLayer<K, T> {
    void renderForBone(AzRendererPipelineContext<K, T> context, AzBone bone);
}
