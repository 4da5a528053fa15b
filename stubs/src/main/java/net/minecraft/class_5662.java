// Stand-in for Minecraft's class_5662 (a constant number of loot rolls); only what this project uses.
package net.minecraft;

public record class_5662(float value) {
    public static class_5662 method_32448(float value) {
        return new class_5662(value);
    }
}
