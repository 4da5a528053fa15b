// Stand-in for Minecraft's class_757 (the game renderer: its camera and the shader programs); only what this project uses.
package net.minecraft;

public class class_757 {
    private static final class_5944 POSITION_COLOR = new class_5944("position_color");
    private static final class_5944 POSITION_TEX_COLOR = new class_5944("position_tex_color");
    private static final class_5944 PARTICLE = new class_5944("particle");
    private final class_4184 camera = new class_4184();

    public class_4184 method_19418() {
        return camera;
    }

    public static class_5944 method_34540() {
        return POSITION_COLOR;
    }

    public static class_5944 method_34543() {
        return POSITION_TEX_COLOR;
    }

    public static class_5944 method_34546() {
        return PARTICLE;
    }
}
