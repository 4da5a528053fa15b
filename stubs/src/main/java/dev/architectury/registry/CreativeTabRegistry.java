// Stand-in for Architectury's CreativeTabRegistry (makes creative tabs and appends items to them); only what this project uses.
package dev.architectury.registry;

import dev.architectury.registry.registries.RegistrySupplier;

import java.util.function.Supplier;

import net.minecraft.class_1761;
import net.minecraft.class_1799;
import net.minecraft.class_1935;
import net.minecraft.class_2561;

public final class CreativeTabRegistry {
    private CreativeTabRegistry() {
    }

    public static class_1761 create(class_2561 title, Supplier<class_1799> icon) {
        return new class_1761(title, icon);
    }

    public static void append(RegistrySupplier<class_1761> tab, class_1935... items) {
        for (class_1935 item : items) {
            tab.get().method_45414().add(new class_1799(item));
        }
    }
}
