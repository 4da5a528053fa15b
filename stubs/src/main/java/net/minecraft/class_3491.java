// Stand-in for Minecraft's class_3491 (a structure processor: rewrites template blocks as they are placed); only what this project uses.
package net.minecraft;

public abstract class class_3491 {
    public abstract class_2680 process(class_2338 templatePos, class_2680 state);

    public abstract class_3828<?> getType();
}
