// Stand-in for Minecraft's class_219 (a loot condition that passes with a fixed chance); only what this project uses.
package net.minecraft;

public record class_219(float chance) {
    public static class_219 method_932(float chance) {
        return new class_219(chance);
    }
}
