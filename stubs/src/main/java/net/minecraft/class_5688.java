// Stand-in for Minecraft's class_5688 (a block that can fall, told when its falling block breaks on landing); only what this project uses.
package net.minecraft;

public interface class_5688 {
    default void method_10129(class_1937 world, class_2338 pos, class_1540 fallingBlock) {
    }
}
