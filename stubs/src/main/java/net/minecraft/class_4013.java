// Stand-in for Minecraft's class_4013 (a reload listener that runs at once); only what this project uses.
package net.minecraft;

public interface class_4013 {
    void method_14491(class_3300 manager);
}
