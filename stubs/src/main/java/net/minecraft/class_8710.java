// Stand-in for Minecraft's class_8710 (a custom network payload); only what this project uses.
package net.minecraft;

public interface class_8710 {
    class_9154<? extends class_8710> method_56479();

    record class_9154<T extends class_8710>(class_2960 id) {
    }
}
