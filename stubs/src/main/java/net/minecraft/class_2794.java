// Stand-in for Minecraft's class_2794 (a chunk generator; here it reads the heights of the blocks the world holds); only what this project uses.
package net.minecraft;

public class class_2794 {
    private final class_1937 world;

    public class_2794(class_1937 world) {
        this.world = world;
    }

    public int method_16397(int x, int z, class_2902.class_2903 heightmap, class_5539 view, class_7138 noise) {
        int bottom = view.method_31607();
        for (int y = bottom + view.method_31605() - 1; y >= bottom; y--) {
            if (heightmap.counts(world.method_8320(new class_2338(x, y, z)))) {
                return y + 1;
            }
        }
        return bottom;
    }
}
