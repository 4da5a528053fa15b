// Stand-in for Minecraft's class_2680 (a block state: a block with property values); only what this project uses.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * A block with property values; each change builds a new state that is compared by value, unlike
 * Minecraft, whose states are shared instances compared by identity.
 */
public class class_2680 {
    private final class_2248 block;
    private final Map<class_2769<?>, Comparable<?>> values;

    class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public class_2248 method_26204() {
        return block;
    }

    /**
     * Setting a property the block lacks adds it here, while Minecraft throws.
     */
    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        Map<class_2769<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return new class_2680(block, next);
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        // A property the state lacks gives null here, while Minecraft throws.
        return (T) values.get(property);
    }

    public boolean method_28498(class_2769<?> property) {
        return values.containsKey(property);
    }

    public boolean method_26215() {
        return block.air;
    }

    public boolean method_27852(class_2248 other) {
        return block == other;
    }

    public boolean method_26164(class_6862<class_2248> tag) {
        return block.tags.contains(tag);
    }

    public boolean method_45474() {
        return block.replaceable;
    }

    public class_3610 method_26227() {
        return block.fluid.method_15769() && Boolean.TRUE.equals(values.get(class_2741.field_12508)) ? class_3610.WATER : block.fluid;
    }

    /** Air, fluids and blocks that placement may replace (fire, plants) let entities through; every other block fills its cube. */
    public class_265 method_26220(class_1937 world, class_2338 pos) {
        return block.air || block.replaceable || !block.fluid.method_15769() ? class_265.EMPTY : class_265.FULL_CUBE;
    }

    public boolean method_26206(class_1937 world, class_2338 pos, class_2350 side) {
        return !method_26220(world, pos).method_1110();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2680 s && s.block == block && s.values.equals(values);
    }

    @Override
    public int hashCode() {
        return block.hashCode() * 31 + values.hashCode();
    }

    @Override
    public String toString() {
        return values.isEmpty() ? block.toString() : block + values.entrySet().stream()
                .map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining(",", "[", "]"));
    }

    /** Blocks here all sound like stone. */
    public class_2498 method_26231() {
        return class_2498.field_11544;
    }

    public boolean method_26212(class_1937 world, class_2338 pos) {
        return !method_26220(world, pos).method_1110();
    }

    Map<class_2769<?>, Comparable<?>> values() {
        return values;
    }
}
