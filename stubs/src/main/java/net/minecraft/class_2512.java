// Stand-in for Minecraft's class_2512 (NBT helpers: block states to and from NBT); only what this project uses.
package net.minecraft;

import java.util.Map;

public final class class_2512 {
    private class_2512() {
    }

    /** {Name: block id, Properties: {property: value}}. */
    public static class_2487 method_10686(class_2680 state) {
        class_2487 nbt = new class_2487();
        class_2960 id = class_7923.field_41175.method_10221(state.method_26204());
        nbt.method_10582("Name", id != null ? id.toString() : state.method_26204().toString());
        class_2487 properties = new class_2487();
        for (Map.Entry<class_2769<?>, Comparable<?>> entry : state.values().entrySet()) {
            properties.method_10582(entry.getKey().toString(), entry.getValue().toString());
        }
        nbt.method_10566("Properties", properties);
        return nbt;
    }

    /** The state written by method_10686; an unknown block reads as air. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static class_2680 method_10681(class_7225.class_7226<class_2248> blocks, class_2487 nbt) {
        String name = nbt.method_10558("Name");
        class_2960 id = class_2960.method_12829(name);
        class_2248 block = id == null ? null : ((class_2378<class_2248>) blocks).method_10223(id);
        if (block == null) {
            // An id missing from the registry falls back to a lookup by name here, while the game
            // gives air.
            block = class_2248.byId(name);
        }
        if (block == null) {
            return class_2246.field_10124.method_9564();
        }
        class_2680 state = block.method_9564();
        class_2487 properties = nbt.method_10562("Properties");
        for (Map.Entry<class_2769<?>, Comparable<?>> entry : block.method_9564().values().entrySet()) {
            String text = properties.method_10558(entry.getKey().toString());
            Comparable<?> current = entry.getValue();
            // Bad integer text throws here, and boolean text other than "true" reads as false,
            // while the game logs a warning and keeps the default.
            Comparable<?> value = text.isEmpty() ? current
                    : current instanceof Boolean ? Boolean.valueOf(text)
                    : current instanceof Integer ? Integer.valueOf(text)
                    : current instanceof Enum<?> e ? enumNamed(e, text) : current;
            state = state.method_11657((class_2769) entry.getKey(), (Comparable) value);
        }
        return state;
    }

    private static Comparable<?> enumNamed(Enum<?> current, String text) {
        for (Enum<?> constant : current.getDeclaringClass().getEnumConstants()) {
            if (constant.toString().equals(text)) {
                return constant;
            }
        }
        return current;
    }
}
