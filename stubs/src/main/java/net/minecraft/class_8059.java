// Stand-in for Minecraft's class_8059 (a smithing recipe: which template, base and addition it takes, and what it makes); only what this project uses.
package net.minecraft;

public interface class_8059 {
    boolean method_8115(class_9695 input, class_1937 world);

    class_1799 method_8116(class_9695 input, class_7225.class_7874 lookup);

    class_1799 method_8110(class_7225.class_7874 lookup);

    class_1865<?> method_8119();

    boolean method_48453(class_1799 stack);

    boolean method_48454(class_1799 stack);

    boolean method_30029(class_1799 stack);

    boolean method_31584();
}
