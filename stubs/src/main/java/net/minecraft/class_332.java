// Stand-in for Minecraft's class_332 (the GUI draw context: matrices, vertex consumers; shapes draw nothing, text is kept for the host to show); only what this project uses.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Text calls record the plain string and ignore position and colour, where Minecraft's draw
 * context renders it on screen.
 */
public class class_332 {
    private final class_4587 matrices = new class_4587();
    private final class_4597.class_4598 vertexConsumers;
    private final class_310 client;
    private final List<String> texts = new ArrayList<>();

    public class_332(class_310 client, class_4597.class_4598 vertexConsumers) {
        this.client = client;
        this.vertexConsumers = vertexConsumers;
    }

    public List<String> texts() {
        return texts;
    }

    public int method_51421() {
        return client.method_22683().method_4486();
    }

    public int method_51443() {
        return client.method_22683().method_4502();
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
        texts.add(text.getString());
    }

    public void method_35719(class_327 textRenderer, class_5481 text, int centerX, int y, int color) {
        texts.add(text instanceof class_327.Line line ? line.text() : text.toString());
    }

    public void method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        texts.add(text.getString());
    }

    public void method_35720(class_327 textRenderer, class_5481 text, int x, int y, int color) {
        texts.add(text instanceof class_327.Line line ? line.text() : text.toString());
    }

    /**
     * Empty here, as are the colour and texture calls below; Minecraft fills the rectangle.
     */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    public void method_51422(float red, float green, float blue, float alpha) {
    }

    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
    }

    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v, int regionWidth, int regionHeight,
            int textureWidth, int textureHeight) {
    }
}
