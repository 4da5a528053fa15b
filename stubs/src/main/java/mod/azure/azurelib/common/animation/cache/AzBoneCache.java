// Stand-in for AzureLib's AzBoneCache (the baked model an animator poses; none is loaded here); only what this project uses.
package mod.azure.azurelib.common.animation.cache;

import mod.azure.azurelib.common.model.AzBakedModel;

public class AzBoneCache {
    private AzBakedModel bakedModel;

    public AzBakedModel getBakedModel() {
        return bakedModel;
    }
}
