// Stand-in for Minecraft's class_591 (the player model: a biped with sleeves); only what this project uses.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class class_591<T extends class_1309> extends class_572<T> {
    public final class_630 field_3486;
    public final class_630 field_3484;
    public final class_630 field_3483; // jacket

    public class_591(class_630 root) {
        super(root);
        field_3486 = root.method_32086("right_sleeve");
        field_3484 = root.method_32086("left_sleeve");
        // A missing jacket becomes an empty part here, where the game throws, and the game's
        // trouser layers are absent.
        field_3483 = root.method_41919("jacket") ? root.method_32086("jacket") : new class_630(List.of(), Map.of());
    }

    @Override
    protected List<class_630> parts() {
        List<class_630> parts = new ArrayList<>(super.parts());
        parts.add(field_3486);
        parts.add(field_3484);
        parts.add(field_3483);
        return parts;
    }

    @Override
    public void method_17087(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {
        super.method_17087(entity, limbAngle, limbDistance, animationProgress, headYaw, headPitch);
        field_3486.method_17138(field_3401);
        field_3484.method_17138(field_27433);
        field_3483.method_17138(field_3391);
    }
}
