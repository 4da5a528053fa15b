/*
 * Declares the mod's data component types on a deferred register bound to the component-type
 * registry. Each type pairs a codec for saved data with a packet codec for network sync. The
 * runegraft list is synced by lifting the single-element packet codec to a list. register() must
 * run before any supplier's get() is used, since the entries are only added then.
 */
package dev.solbevan.mo_mana.item;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;
import dev.solbevan.mo_mana.MoMana;

import java.util.List;

import net.minecraft.class_7924;
import net.minecraft.class_9135;
import net.minecraft.class_9331;

/**
 * The mod's data component types.
 */
public final class ModComponents {
    private ModComponents() {
    }

    /**
     * Entries are queued here under the mod id and reach the registry only when register() is
     * called.
     */
    private static final DeferredRegister<class_9331<?>> TYPES =
            DeferredRegister.create("mo_mana", class_7924.field_49659);

    /** The runegrafts applied to an item. */
    public static final RegistrySupplier<class_9331<List<Runegraft>>> RUNEGRAFTS =
            TYPES.register(MoMana.id("runegrafts"),
                    () -> class_9331.<List<Runegraft>>method_57873()
                            .method_57881(Runegraft.CODEC.listOf())
                            .method_57882(Runegraft.PACKET_CODEC.method_56433(class_9135.method_56363()))
                            .method_59871()
                            .method_57880());

    /** The stats woven into a Manaweave piece from a donor; produced by {@link ManaweaveArmor#weave}. */
    public static final RegistrySupplier<class_9331<WovenArmor>> WOVEN_ARMOR =
            TYPES.register(MoMana.id("woven_armor"),
                    () -> class_9331.<WovenArmor>method_57873()
                            .method_57881(WovenArmor.CODEC)
                            .method_57882(WovenArmor.PACKET_CODEC)
                            .method_59871()
                            .method_57880());

    public static void register() {
        TYPES.register();
    }
}
