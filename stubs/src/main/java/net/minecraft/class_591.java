// Stand-in for Minecraft's class_591 (the player model: a biped with sleeves); only what this project uses.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_591<T extends class_1309> extends class_572<T> {
    public final class_630 field_3486;
    public final class_630 field_3484;

    public class_591(class_630 root) {
        super(root);
        field_3486 = root.method_32086("right_sleeve");
        field_3484 = root.method_32086("left_sleeve");
    }

    @Override
    protected List<class_630> parts() {
        List<class_630> parts = new ArrayList<>(super.parts());
        parts.add(field_3486);
        parts.add(field_3484);
        return parts;
    }
}
