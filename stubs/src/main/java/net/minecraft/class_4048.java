// Stand-in for Minecraft's class_4048 (an entity's size: width and height); only what this project uses.
package net.minecraft;

public record class_4048(float width, float height) {
    public static class_4048 method_18385(float width, float height) {
        return new class_4048(width, height);
    }
}
