// Stand-in for Minecraft's class_6880 (a registry entry holding a game object); only what this project uses.
package net.minecraft;

public interface class_6880<T> {
    T comp_349();

    static <T> class_6880<T> method_40223(T value) {
        return () -> value;
    }
}
