// Stand-in for Minecraft's class_776 (the block render manager; drawing does nothing here); only what this project uses.
package net.minecraft;

public class class_776 {
    public void method_3353(class_2680 state, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay) {
    }
}
