// Stand-in for Minecraft's class_3726 (a shape context: from whose point of view collision shapes are taken); only what this project uses.
package net.minecraft;

public class class_3726 {
    private static final class_3726 ABSENT = new class_3726();

    public static class_3726 method_16194() {
        return ABSENT;
    }
}
