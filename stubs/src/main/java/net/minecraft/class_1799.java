// Stand-in for Minecraft's class_1799 (an item stack: an item, a count and its data components); only what this project uses.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;

public class class_1799 {
    public static final class_1799 field_8037 = new class_1799();

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

    private class_1799() {
        this.item = null;
    }

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item.method_8389();
        this.count = count;
        this.components.putAll(this.item.defaultComponents());
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T method_57825(class_9331<? extends T> type, T fallback) {
        T value = method_57824(type);
        return value != null ? value : fallback;
    }

    public boolean method_57826(class_9331<?> type) {
        return components.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<? super T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57381(class_9331<? extends T> type) {
        return (T) components.remove(type);
    }

    /** The same item and components with another count. */
    public class_1799 method_46651(int count) {
        if (method_7960()) {
            return field_8037;
        }
        class_1799 copy = new class_1799(item, count);
        copy.components.clear();
        copy.components.putAll(components);
        return copy;
    }

    public class_1799 method_7972() {
        return method_46651(count);
    }

    public class_2561 method_7964() {
        // The game shows a stack's custom name component when it has one; this stub always gives
        // the item's name, or the literal air.
        return item == null ? class_2561.method_43470("air") : item.method_7848();
    }

    /** Takes this many from the stack, unless the entity is a player in creative mode. */
    public void method_57008(int amount, class_1309 entity) {
        if (!(entity instanceof class_1657 player && player.method_7337())) {
            method_7934(amount);
        }
    }

    /** The stack's attribute modifiers for the slot: its own component, else the item's. */
    public void method_57354(class_1304 slot, BiConsumer<class_6880<class_1320>, class_1322> consumer) {
        if (method_7960()) {
            return;
        }
        class_9285 own = method_57825(class_9334.field_49636, class_9285.field_49326);
        (own.comp_2393().isEmpty() ? item.method_7844() : own).method_57482(slot, consumer);
    }

    public void method_7917(class_1937 world, class_1297 entity, int slot, boolean selected) {
        if (!method_7960()) {
            item.method_7888(this, world, entity, slot, selected);
        }
    }

    public int method_7935(class_1309 user) {
        return method_7960() ? 0 : item.method_7881(this, user);
    }

    public class_1799 method_7910(class_1937 world, class_1309 user) {
        return item.method_7861(this, world, user);
    }

    /** Same item, count and components. */
    public static boolean method_7973(class_1799 a, class_1799 b) {
        return a == b || a.method_7960() && b.method_7960()
                || a.item == b.item && a.count == b.count && Objects.equals(a.components, b.components);
    }

    public class_1792 method_7909() {
        // The game gives the air item for any empty stack; this stub gives null for the shared
        // empty stack, and the item itself once the count has run out.
        return item;
    }

    public boolean method_7960() {
        return item == null || count <= 0;
    }

    public void method_7934(int amount) {
        count -= amount;
    }

    public boolean method_31574(class_1792 other) {
        return item == other;
    }
}
