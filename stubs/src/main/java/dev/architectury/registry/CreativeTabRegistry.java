// Stand-in for Architectury's CreativeTabRegistry (makes creative tabs and appends items to them); only what this project uses.
package dev.architectury.registry;

import dev.architectury.registry.registries.RegistrySupplier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.class_1761;
import net.minecraft.class_1799;
import net.minecraft.class_1935;
import net.minecraft.class_2561;
import net.minecraft.class_5321;

public final class CreativeTabRegistry {
    private CreativeTabRegistry() {
    }

    public static class_1761 create(class_2561 title, Supplier<class_1799> icon) {
        return new class_1761(title, icon);
    }

    private static final Map<class_5321<class_1761>, List<Supplier<? extends class_1935>>> APPENDED = new LinkedHashMap<>();

    public static class_1761 create(Consumer<class_1761.class_7913> builder) {
        class_1761.class_7913 tab = new class_1761.class_7913();
        builder.accept(tab);
        return tab.method_47324();
    }

    /** Items added to a tab known by its key (e.g. a vanilla tab); read back with appended(key). */
    @SafeVarargs
    public static void append(class_5321<class_1761> tab, RegistrySupplier<? extends class_1935>... items) {
        APPENDED.computeIfAbsent(tab, key -> new ArrayList<>()).addAll(List.of(items));
    }

    public static List<class_1799> appended(class_5321<class_1761> tab) {
        return APPENDED.getOrDefault(tab, List.of()).stream().map(item -> new class_1799(item.get())).toList();
    }

    public static void append(RegistrySupplier<class_1761> tab, class_1935... items) {
        for (class_1935 item : items) {
            tab.get().method_45414().add(new class_1799(item));
        }
    }
}
