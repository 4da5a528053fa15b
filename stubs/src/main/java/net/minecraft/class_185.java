// Stand-in for Minecraft's class_185 (an advancement's display info); only what this project uses.
package net.minecraft;

public class class_185 {
    private final class_2561 title;

    public class_185(class_2561 title) {
        this.title = title;
    }

    public class_2561 method_811() {
        return title;
    }
}
