/*
 * Registers the weaving recipe's serializer under the mo_mana namespace. register() must run for
 * the entry to be added, after which MANAWEAVE_WEAVING resolves to
 * ManaweaveWeavingRecipe.SERIALIZER.
 */
package dev.solbevan.mo_mana.recipe;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;
import dev.solbevan.mo_mana.MoMana;

import net.minecraft.class_1865;
import net.minecraft.class_7924;

public final class ModRecipes {

    private static final DeferredRegister<class_1865<?>> SERIALIZERS =
            DeferredRegister.create("mo_mana", class_7924.field_41216);

    /**
     * The same SERIALIZER object that ManaweaveWeavingRecipe.method_8119 later returns through
     * this supplier.
     */
    public static final RegistrySupplier<class_1865<ManaweaveWeavingRecipe>> MANAWEAVE_WEAVING =
            SERIALIZERS.register(MoMana.id("manaweave_weaving"), () -> ManaweaveWeavingRecipe.SERIALIZER);

    private ModRecipes() {
    }

    public static void register() {
        SERIALIZERS.register();
    }
}
