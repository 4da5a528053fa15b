// Stand-in for Minecraft's class_3853 (the trade offers of villagers and the wandering trader); only what this project uses.
package net.minecraft;

public final class class_3853 {
    private class_3853() {
    }

    /** Makes one offer for a trader, or null for none this time. */
    @FunctionalInterface
    public interface class_1652 {
        class_1914 method_7246(class_1297 entity, class_5819 random);
    }
}
