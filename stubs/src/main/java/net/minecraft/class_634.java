// Stand-in for Minecraft's class_634 (the client's connection handler); only what this project uses.
package net.minecraft;

public class class_634 {
    private final class_632 advancements = new class_632();

    public class_632 method_2869() {
        return advancements;
    }
}
