// Stand-in for Minecraft's class_4184 (the camera: position, yaw, pitch, focused entity); only what this project uses.
package net.minecraft;

import org.joml.Quaternionf;

public class class_4184 {
    private class_243 pos = class_243.field_1353;
    private final Quaternionf rotation = new Quaternionf();

    /**
     * The world, thirdPerson and inverseView are ignored, so the camera always sits where
     * focused.method_5836 puts it; Minecraft pulls it back behind the entity in third person.
     */
    public void method_19321(class_1937 area, class_1297 focused, boolean thirdPerson, boolean inverseView, float tickDelta) {
        this.pos = focused.method_5836(tickDelta);
        method_19325(focused.method_5705(tickDelta), focused.method_5695(tickDelta));
    }

    public void method_19325(float yaw, float pitch) {
        rotation.rotationYXZ((float) Math.PI - yaw * ((float) Math.PI / 180f), -pitch * ((float) Math.PI / 180f), 0.0f);
    }

    public class_243 method_19326() {
        return pos;
    }

    public Quaternionf method_23767() {
        return rotation;
    }
}
