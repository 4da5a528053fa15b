// Stand-in for Minecraft's class_2758 (a whole-number block-state property with a range); only what this project uses.
package net.minecraft;

public final class class_2758 extends class_2769<Integer> {
    private final int min;

    private class_2758(String name, int min) {
        super(name);
        this.min = min;
    }

    public static class_2758 method_11867(String name, int min, int max) {
        return new class_2758(name, min);
    }

    @Override
    Integer first() {
        return min;
    }
}
