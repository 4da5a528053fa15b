// Stand-in for Minecraft's class_5539 (a world's height limits); only what this project uses.
package net.minecraft;

public interface class_5539 {
    int method_31607();

    int method_31605();

    default boolean method_31606(class_2338 pos) {
        return pos.method_10264() < method_31607() || pos.method_10264() >= method_31607() + method_31605();
    }
}
