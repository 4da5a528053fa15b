// Stand-in for Minecraft's class_289 (the tessellator: hands out a buffer builder for an immediate draw); only what this project uses.
package net.minecraft;

public class class_289 {
    private static final class_289 INSTANCE = new class_289();

    public static class_289 method_1348() {
        return INSTANCE;
    }

    public class_287 method_60827(class_293.class_5596 mode, class_293 format) {
        return new class_287();
    }
}
