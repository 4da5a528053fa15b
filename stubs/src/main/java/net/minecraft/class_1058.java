// Stand-in for Minecraft's class_1058 (a sprite: a region of an atlas texture); only what this project uses.
package net.minecraft;

public class class_1058 {
    private final class_2960 atlasId;
    private final class_7764 contents;
    private final float minU, maxU, minV, maxV;

    public class_1058(class_2960 atlasId, float minU, float maxU, float minV, float maxV) {
        this(atlasId, class_2960.method_60656("missingno"), minU, maxU, minV, maxV);
    }

    public class_1058(class_2960 atlasId, class_2960 spriteId, float minU, float maxU, float minV, float maxV) {
        this.atlasId = atlasId;
        this.contents = new class_7764(spriteId);
        this.minU = minU;
        this.maxU = maxU;
        this.minV = minV;
        this.maxV = maxV;
    }

    public class_7764 method_45851() {
        return contents;
    }

    public float method_4594() {
        return minU;
    }

    public float method_4577() {
        return maxU;
    }

    public float method_4593() {
        return minV;
    }

    public float method_4575() {
        return maxV;
    }

    public float method_4580(float frame) {
        return minU + (maxU - minU) * frame;
    }

    public float method_4570(float frame) {
        return minV + (maxV - minV) * frame;
    }
}
