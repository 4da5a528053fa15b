// Stand-in for Minecraft's class_6862 (a tag key: a named group of blocks or fluids); only what this project uses.
package net.minecraft;

public final class class_6862<T> {
    private final class_2960 id;

    public class_6862(class_2960 id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "#" + id;
    }
}
