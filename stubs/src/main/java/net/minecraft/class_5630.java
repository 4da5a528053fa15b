// Stand-in for Minecraft's class_5630 (a reference to a stack that can be replaced, e.g. the cursor's); only what this project uses.
package net.minecraft;

public interface class_5630 {
    boolean method_32332(class_1799 stack);
}
