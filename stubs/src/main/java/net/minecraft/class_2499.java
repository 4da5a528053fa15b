// Stand-in for Minecraft's class_2499 (an NBT list); only what this project uses.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> values = new ArrayList<>();

    @Override
    public class_2520 get(int index) {
        return values.get(index);
    }

    /**
     * Here set and add accept any tag type, while the game throws UnsupportedOperationException
     * for a tag unlike the list's elements.
     */
    @Override
    public class_2520 set(int index, class_2520 value) {
        return values.set(index, value);
    }

    @Override
    public void add(int index, class_2520 value) {
        values.add(index, value);
    }

    @Override
    public class_2520 remove(int index) {
        return values.remove(index);
    }

    @Override
    public int size() {
        return values.size();
    }

    public String method_10608(int index) {
        return index >= 0 && index < size() && get(index) instanceof class_2519 s ? s.method_10714() : "";
    }

    byte elementType() {
        return values.isEmpty() ? 0 : values.get(0).method_10711();
    }

    @Override
    public byte method_10711() {
        return 9;
    }

    /** The compound at an index; an empty one when there is none. */
    public class_2487 method_10602(int index) {
        return index >= 0 && index < size() && get(index) instanceof class_2487 c ? c : new class_2487();
    }
}
