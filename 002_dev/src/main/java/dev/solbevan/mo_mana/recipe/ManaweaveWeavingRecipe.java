/*
 * Defines a single shared smithing recipe that combines the needle, a manaweave armor piece and a
 * donor item of the same slot into the result of ManaweaveArmor.weave. matches applies the three
 * per-slot tests plus a slot comparison. craft builds the output from the same armor and donor
 * inputs. The serializer only ever produces INSTANCE, since the recipe holds no data of its own.
 */
package dev.solbevan.mo_mana.recipe;

import com.mojang.serialization.MapCodec;

import dev.solbevan.mo_mana.item.ManaweaveArmor;
import dev.solbevan.mo_mana.item.ManaweaveArmorItem;
import dev.solbevan.mo_mana.item.ModItems;

import net.minecraft.class_1799;
import net.minecraft.class_1865;
import net.minecraft.class_1937;
import net.minecraft.class_7225;
import net.minecraft.class_8059;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraft.class_9695;
import net.minecraft.class_9697;

/**
 * Smithing recipe for the Starweaver's Needle: weaves a donor piece into a
 * manaweave armor piece of the same slot.
 */
public final class ManaweaveWeavingRecipe implements class_8059 {

    public static final ManaweaveWeavingRecipe INSTANCE = new ManaweaveWeavingRecipe();

    public static final class_1865<ManaweaveWeavingRecipe> SERIALIZER =
            new class_1865<>() {

                // Both codecs carry no fields and always yield the shared INSTANCE, so every
                // recipe file or packet using this serializer gets the same object.
                private final MapCodec<ManaweaveWeavingRecipe> codec =
                        MapCodec.unit(INSTANCE);
                private final class_9139<class_9129, ManaweaveWeavingRecipe> packetCodec =
                        class_9139.method_56431(INSTANCE);

                @Override
                public MapCodec<ManaweaveWeavingRecipe> method_53736() {
                    return codec;
                }

                @Override
                public class_9139<class_9129, ManaweaveWeavingRecipe> method_56104() {
                    return packetCodec;
                }
            };

    private ManaweaveWeavingRecipe() {
    }

    public boolean matches(class_9697 input, class_1937 world) {
        // Reuses the per-slot predicates the overrides below expose. The last clause also requires
        // ManaweaveArmor.armorSlot to agree for the armor piece and the donor, so an otherwise
        // valid donor for a different slot is refused.
        return method_48453(input.comp_2677())
                && method_48454(input.comp_2678())
                && method_30029(input.comp_2679())
                && ManaweaveArmor.armorSlot(input.comp_2678())
                == ManaweaveArmor.armorSlot(input.comp_2679());
    }

    public class_1799 craft(class_9697 input, class_7225.class_7874 lookup) {
        return ManaweaveArmor.weave(input.comp_2678(), input.comp_2679());
    }

    @Override
    public class_1799 method_8110(class_7225.class_7874 lookup) {
        // A fixed robe stack that does not depend on any input; the real output comes from craft.
        return new class_1799(ModItems.MANAWEAVE_ROBE.get());
    }

    @Override
    public boolean method_48453(class_1799 stack) {
        return stack.method_31574(ModItems.STARWEAVERS_NEEDLE.get());
    }

    @Override
    public boolean method_48454(class_1799 stack) {
        return stack.method_7909() instanceof ManaweaveArmorItem;
    }

    @Override
    public boolean method_30029(class_1799 stack) {
        return ManaweaveArmor.isDonor(stack);
    }

    @Override
    public boolean method_31584() {
        return false;
    }

    @Override
    public class_1865<?> method_8119() {
        return ModRecipes.MANAWEAVE_WEAVING.get();
    }

    // Generic entry points delegate to the typed overloads.
    public class_1799 method_8116(class_9695 input, class_7225.class_7874 lookup) {
        // The cast assumes a smithing input; passing any other input type throws
        // ClassCastException, and the same holds for method_8115 below.
        return craft((class_9697) input, lookup);
    }

    public boolean method_8115(class_9695 input, class_1937 world) {
        return matches((class_9697) input, world);
    }
}
