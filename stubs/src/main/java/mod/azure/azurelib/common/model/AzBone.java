// Stand-in for AzureLib's AzBone (a named model bone with rotation and scale); only what this project uses.
package mod.azure.azurelib.common.model;

/**
 * Holds only rotation and scale; AzureLib's bone also carries position, pivot and child bones.
 */
public class AzBone {
    private final String name;
    private float rotX, rotY, rotZ;
    private float scaleX = 1.0f, scaleY = 1.0f, scaleZ = 1.0f;

    public AzBone(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public float getRotX() {
        return rotX;
    }

    public float getRotY() {
        return rotY;
    }

    public float getRotZ() {
        return rotZ;
    }

    public void setRotX(float value) {
        rotX = value;
    }

    public void setRotY(float value) {
        rotY = value;
    }

    public void setRotZ(float value) {
        rotZ = value;
    }

    public void setScaleX(float value) {
        scaleX = value;
    }

    public void setScaleY(float value) {
        scaleY = value;
    }

    public void setScaleZ(float value) {
        scaleZ = value;
    }
}
