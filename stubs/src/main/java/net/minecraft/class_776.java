// Stand-in for Minecraft's class_776 (the block render manager; drawing does nothing here); only what this project uses.
package net.minecraft;

public class class_776 {
    private final class_773 models = new class_773();

    public class_773 method_3351() {
        return models;
    }

    public void method_3353(class_2680 state, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay) {
    }
}
