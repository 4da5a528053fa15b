// Stand-in for Minecraft's class_5362 (how an explosion treats what it meets: the default hurts, pushes and breaks); only what this project uses.
package net.minecraft;

public class class_5362 {
    boolean breaksBlocks() {
        return true;
    }

    boolean damages() {
        return true;
    }

    float knockback() {
        return 1.0F;
    }
}
