// Stand-in for Minecraft's class_332 (the GUI draw context: matrices, vertex consumers, text drawing that does nothing); only what this project uses.
package net.minecraft;

public class class_332 {
    private final class_4587 matrices = new class_4587();
    private final class_4597.class_4598 vertexConsumers;

    public class_332(class_310 client, class_4597.class_4598 vertexConsumers) {
        this.vertexConsumers = vertexConsumers;
    }

    public class_4587 method_51448() {
        return matrices;
    }

    public class_4597.class_4598 method_51450() {
        return vertexConsumers;
    }

    public void method_51452() {
        vertexConsumers.method_22993();
    }

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
    }

    public void method_35719(class_327 textRenderer, class_5481 text, int centerX, int y, int color) {
    }

    public void method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
    }

    public void method_35720(class_327 textRenderer, class_5481 text, int x, int y, int color) {
    }
}
