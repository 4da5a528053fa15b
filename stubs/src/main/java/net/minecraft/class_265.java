// Stand-in for Minecraft's class_265 (a block's shape for collisions: here either empty or the full cube); only what this project uses.
package net.minecraft;

public final class class_265 {
    static final class_265 EMPTY = new class_265(true);
    static final class_265 FULL_CUBE = new class_265(false);

    private final boolean empty;

    private class_265(boolean empty) {
        this.empty = empty;
    }

    public boolean method_1110() {
        return empty;
    }

    public double method_1105(class_2350.class_2351 axis) {
        return empty ? 0.0 : 1.0;
    }
}
