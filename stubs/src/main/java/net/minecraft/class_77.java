// Stand-in for Minecraft's class_77 (a loot entry that yields one item); only what this project uses.
package net.minecraft;

public record class_77(class_1792 item) {
    public static class_77 method_411(class_1935 item) {
        return new class_77(item.method_8389());
    }
}
