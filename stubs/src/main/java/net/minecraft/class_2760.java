// Stand-in for Minecraft's class_2760 (a block half: top or bottom); only what this project uses.
package net.minecraft;

public enum class_2760 {
    field_12617("top"),
    field_12619("bottom");

    private final String name;

    class_2760(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
