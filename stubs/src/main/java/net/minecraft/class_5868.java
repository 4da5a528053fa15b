// Stand-in for Minecraft's class_5868 (the height limits a height provider resolves against); only what this project uses.
package net.minecraft;

public class class_5868 {
    private final int minY;
    private final int height;

    public class_5868(class_2794 generator, class_5539 world) {
        this.minY = world.method_31607();
        this.height = world.method_31605();
    }

    public int method_30462() {
        return minY;
    }

    public int method_30463() {
        return height;
    }
}
