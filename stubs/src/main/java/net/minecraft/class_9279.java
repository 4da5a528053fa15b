// Stand-in for Minecraft's class_9279 (an item's custom NBT data component); only what this project uses.
package net.minecraft;

public final class class_9279 {
    public static final class_9279 field_49302 = new class_9279(new class_2487());

    private final class_2487 nbt;

    private class_9279(class_2487 nbt) {
        this.nbt = nbt;
    }

    /** A copy of the data, to edit and write back with method_57453. */
    public class_2487 method_57461() {
        return nbt.method_10553();
    }

    /** Writes the data onto the stack, or removes the component when it is empty. */
    public static void method_57453(class_9331<class_9279> type, class_1799 stack, class_2487 nbt) {
        if (nbt.method_33133()) {
            stack.method_57381(type);
        } else {
            stack.method_57379(type, new class_9279(nbt.method_10553()));
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_9279 other && other.nbt.equals(nbt);
    }

    @Override
    public int hashCode() {
        return nbt.hashCode();
    }
}
