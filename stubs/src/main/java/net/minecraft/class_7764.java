// Stand-in for Minecraft's class_7764 (a sprite's contents: the image it was stitched from, by id); only what this project uses.
package net.minecraft;

public final class class_7764 {
    private final class_2960 id;

    public class_7764(class_2960 id) {
        this.id = id;
    }

    public class_2960 method_45816() {
        return id;
    }
}
