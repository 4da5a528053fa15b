// Stand-in for Minecraft's class_2771 (a slab's type); only what this project uses.
package net.minecraft;

public enum class_2771 {
    field_12681("bottom");

    private final String name;

    class_2771(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
