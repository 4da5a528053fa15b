// Stand-in for Minecraft's class_5281 (the world as structure generation sees it: blocks, block entities, entities); only what this project uses.
package net.minecraft;

public interface class_5281 extends class_5425 {
    boolean method_8652(class_2338 pos, class_2680 state, int flags);

    class_2680 method_8320(class_2338 pos);

    class_2586 method_8321(class_2338 pos);

    class_2791 method_22350(class_2338 pos);

    class_5455 method_30349();

    void method_30771(class_1297 entity);
}
