// Stand-in for Minecraft's class_2754 (a block-state property over an enum, directions included); only what this project uses.
package net.minecraft;

public class class_2754<T extends Enum<T>> extends class_2769<T> {
    private final Class<T> type;

    private class_2754(String name, Class<T> type) {
        super(name);
        this.type = type;
    }

    public static <T extends Enum<T>> class_2754<T> method_11850(String name, Class<T> type) {
        return new class_2754<>(name, type);
    }

    @Override
    T first() {
        return type.getEnumConstants()[0];
    }
}
