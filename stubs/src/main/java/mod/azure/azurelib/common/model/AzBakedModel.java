// Stand-in for AzureLib's AzBakedModel (a model's bones by name); only what this project uses.
package mod.azure.azurelib.common.model;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class AzBakedModel {
    private final Map<String, AzBone> bones = new LinkedHashMap<>();

    public AzBakedModel(Collection<AzBone> bones) {
        for (AzBone bone : bones) {
            this.bones.put(bone.getName(), bone);
        }
    }

    public AzBone getBoneOrNull(String name) {
        return bones.get(name);
    }

    public Collection<AzBone> getBones() {
        return bones.values();
    }
}
