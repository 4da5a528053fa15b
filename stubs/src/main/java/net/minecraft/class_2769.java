// Stand-in for Minecraft's class_2769 (a block-state property: its name and the value it starts at); only what this project uses.
package net.minecraft;

public abstract class class_2769<T extends Comparable<T>> {
    private final String name;

    protected class_2769(String name) {
        this.name = name;
    }

    /** The value a block's default state starts with. */
    abstract T first();

    @Override
    public String toString() {
        return name;
    }
}
