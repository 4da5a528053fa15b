// Stand-in for Minecraft's class_5691 (a pointed dripstone's thickness); only what this project uses.
package net.minecraft;

public enum class_5691 {
    field_28065("tip"),
    field_28066("frustum"),
    field_28067("middle"),
    field_28068("base");

    private final String name;

    class_5691(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
