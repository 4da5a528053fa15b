package dev.solbevan.mo_mana.compat;

import dev.solbevan.mo_mana.config.MoManaConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1324;
import net.minecraft.class_2960;
import net.minecraft.class_6880;

import org.jetbrains.annotations.Nullable;

/**
 * Spell power from other mods' attributes ({@code compat.spellPowerAttributes}, e.g. ignite to
 * {@code spell_power:fire}), when {@code compat.useForeignSpellPower} is on. The lookups are cached
 * per family until the config changes ({@link #invalidate}).
 */
public final class ForeignSpellPower {

    private static final Map<String, Optional<class_6880<class_1320>>> CACHE = new HashMap<>();

    private ForeignSpellPower() {
    }

    /** Forgets the cached lookups; called whenever the active config object changes. */
    public static void invalidate() {
        CACHE.clear();
    }

    /** The foreign attribute mapped to a family path, or null when none is mapped or registered. */
    public static @Nullable class_6880<class_1320> attribute(String family) {
        MoManaConfig.Compat cfg = MoManaConfig.get().compat;
        if (!cfg.useForeignSpellPower) return null;
        return CACHE.computeIfAbsent(family, key -> {
            String name = cfg.spellPowerAttributes.get(key);
            return Optional.ofNullable(name == null ? null : RpgManaAttributes.byId(class_2960.method_12829(name)));
        }).orElse(null);
    }

    /**
     * The entity's foreign spell power for a family as a share of
     * {@code compat.foreignSpellPowerReference}: 20 power against the reference 20 is 1.0. Zero when
     * there is none.
     */
    public static double share(class_1309 entity, String family) {
        class_6880<class_1320> attribute = attribute(family);
        if (attribute == null) return 0.0;
        class_1324 instance = entity.method_5996(attribute);
        double reference = MoManaConfig.get().compat.foreignSpellPowerReference;
        return instance == null || reference <= 0.0 ? 0.0 : instance.method_6194() / reference;
    }
}
