package dev.solbevan.mo_mana.item;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;
import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.compat.ManaCompat;
import dev.solbevan.mo_mana.compat.RpgManaAttributes;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.mana.ManaAttributes;

import java.util.EnumMap;
import java.util.List;

import net.minecraft.class_1304;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1738;
import net.minecraft.class_1741;
import net.minecraft.class_1799;
import net.minecraft.class_1856;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3417;
import net.minecraft.class_5134;
import net.minecraft.class_5151;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9274;
import net.minecraft.class_9279;
import net.minecraft.class_9282;
import net.minecraft.class_9285;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

/**
 * Manaweave armor: a light material whose pieces can take on the armor and toughness of a donor piece woven into
 * them, and which grant bonuses to maximum mana and mana regeneration while worn.
 */
public final class ManaweaveArmor {
    private ManaweaveArmor() {
    }

    /** Multiplier bonuses each woven piece adds to maximum mana and mana regeneration. */
    public static final double MAX_MANA_BONUS = 0.25;
    public static final double MANA_REGEN_BONUS = 0.25;

    private static final DeferredRegister<class_1741> MATERIALS =
            DeferredRegister.create("mo_mana", class_7924.field_48977);

    public static final RegistrySupplier<class_1741> MATERIAL = MATERIALS.register(
            MoMana.id("manaweave"),
            () -> {
                EnumMap<class_1738.class_8051, Integer> defense = new EnumMap<>(class_1738.class_8051.class);
                defense.put(class_1738.class_8051.field_41934, 1);
                defense.put(class_1738.class_8051.field_41935, 2);
                defense.put(class_1738.class_8051.field_41936, 1);
                defense.put(class_1738.class_8051.field_41937, 1);
                defense.put(class_1738.class_8051.field_48838, 2);
                return new class_1741(
                        defense,
                        25, // enchantability
                        class_3417.field_14581,
                        () -> class_1856.method_8091(ModItems.MANAWEAVE_THREAD.get()),
                        List.of(new class_1741.class_9196(MoMana.id("manaweave"), "", true)),
                        0.0f,
                        0.0f);
            });

    public static void register() {
        MATERIALS.register();
    }

    /**
     * Builds a piece's attribute modifiers: armor and toughness from the woven donor stats (or from the material when
     * unwoven), plus the mana bonuses when {@code withMana} is set. The mana bonuses target the RPG mana attributes
     * when mana is deferred to that mod and retargeting is enabled. Returns empty when the mana attributes are
     * unavailable.
     */
    public static class_9285 component(class_1738.class_8051 type, @Nullable WovenArmor woven, boolean withMana) {
        class_6880<class_1320> tgtMaxMana;
        class_6880<class_1320> tgtManaRegen;
        // Retargeting needs both conditions; with mana handled natively, the mod's own attributes
        // receive the bonuses.
        boolean doRetarget = ManaCompat.deferred() && MoManaConfig.get().compat.retargetArmorAttributes;
        if (doRetarget) {
            tgtMaxMana = RpgManaAttributes.mana();
            tgtManaRegen = RpgManaAttributes.manaRegen();
        } else {
            tgtMaxMana = ManaAttributes.maxMana();
            tgtManaRegen = ManaAttributes.manaRegen();
        }
        // Only the mana bonuses need these attributes, so a build without mana still succeeds when
        // they are missing.
        if (withMana && (tgtMaxMana == null || tgtManaRegen == null)) {
            return class_9285.field_49326;
        }
        class_9274 equipmentSlot = class_9274.method_59524(type.method_48399());
        // An unwoven piece falls back to the material's own defense, for example 2 for the slot
        // mapped to 2 above.
        double armor = woven != null ? woven.armor() : MATERIAL.get().method_48403(type);
        double t = woven != null ? woven.toughness() : MATERIAL.get().comp_2303();
        // The id follows the vanilla "armor.<slot>" pattern, so this modifier takes the place of
        // the standard armor modifier for the slot rather than stacking with it.
        class_2960 modifierId = class_2960.method_60656("armor." + type.method_48400());

        class_9285.class_9286 builder = class_9285.method_57480()
                .method_57487(class_5134.field_23724,
                        new class_1322(modifierId, armor, class_1322.class_1323.field_6328), equipmentSlot);
        // Toughness is added only when positive, so pieces without any carry no zero-value
        // toughness modifier.
        if (t > 0) {
            builder.method_57487(class_5134.field_23725,
                    new class_1322(modifierId, t, class_1322.class_1323.field_6328), equipmentSlot);
        }

        if (withMana) {
            // Both mana modifiers share one id per slot; they can coexist because they target
            // different attributes.
            class_2960 manaId = MoMana.id("manaweave." + type.method_48400());
            // The bonuses use a multiplier operation, so with 0.25 each worn piece adds a quarter
            // of the base value.
            builder.method_57487(tgtMaxMana,
                    new class_1322(manaId, MAX_MANA_BONUS, class_1322.class_1323.field_6330),
                    equipmentSlot);
            builder.method_57487(tgtManaRegen,
                    new class_1322(manaId, MANA_REGEN_BONUS, class_1322.class_1323.field_6330),
                    equipmentSlot);
        }
        return builder.method_57486();
    }

    /** The equipment slot of a wearable armor piece, or null for anything that is not armor. */
    @Nullable
    public static class_1304 armorSlot(class_1799 donor) {
        class_5151 equippable = class_5151.method_48957(donor);
        if (equippable == null) {
            return null;
        }
        class_1304 slot = equippable.method_7685();
        // Only humanoid armor slots count, so hands and other equippable slots give null.
        return slot.method_46643() ? slot : null;
    }

    /** Whether a stack can be woven into a Manaweave piece: non-Manaweave armor with some armor or toughness. */
    public static boolean isDonor(class_1799 donor) {
        if (donor.method_7960() || donor.method_7909() instanceof ManaweaveArmorItem) {
            return false;
        }
        class_1304 slot = armorSlot(donor);
        if (slot == null) {
            return false;
        }
        WovenArmor stats = donorStats(donor, slot);
        return stats.armor() > 0 || stats.toughness() > 0;
    }

    /** Sums the donor's flat armor and toughness modifiers for the given slot, and records the donor's item id. */
    public static WovenArmor donorStats(class_1799 donor, class_1304 slot) {
        double[] totals = new double[] { 0, 0 };
        donor.method_57354(slot, (attribute, modifier) -> {
            // Only flat additions are summed; multiplied modifiers are left out of the donor
            // stats.
            if (modifier.comp_2450() != class_1322.class_1323.field_6328) {
                return;
            }
            // Attributes are compared by the identity of the registry entry value.
            if (attribute.comp_349() == class_5134.field_23724.comp_349()) {
                totals[0] += modifier.comp_2449();
            } else if (attribute.comp_349() == class_5134.field_23725.comp_349()) {
                totals[1] += modifier.comp_2449();
            }
        });
        // A single-element array lets the lambda accumulate totals, because captured locals must
        // be effectively final.
        return new WovenArmor(totals[0], totals[1], class_7923.field_41178.method_10221(donor.method_7909()));
    }

    /** Returns a single copy of the Manaweave base carrying the donor's stats, or an empty stack if the base is not Manaweave. */
    public static class_1799 weave(class_1799 existing, class_1799 donor) {
        if (existing.method_7909() instanceof ManaweaveArmorItem baseItem) {
            // The donor is read for the base piece's slot, not the donor's own, so a donor for a
            // different slot contributes only what it grants in that slot.
            WovenArmor stats = donorStats(donor, baseItem.method_7685());
            // Only one item is woven even when the base stack holds several.
            class_1799 suit = existing.method_46651(1);
            suit.method_57379(ModComponents.WOVEN_ARMOR.get(), stats);
            class_9285 modifiers = component(baseItem.method_48398(), stats, true);
            // When the mana attributes are missing the stack keeps its existing modifiers rather
            // than receiving an empty set.
            if (!modifiers.comp_2393().isEmpty()) {
                suit.method_57379(class_9334.field_49636, modifiers);
            }
            return suit;
        } else {
            return class_1799.field_8037;
        }
    }

    public static final class_2960 DYED_TEXTURE = MoMana.id("textures/armor/manaweave_bw.png");
    private static final String OVERRIDES_KEY = "armor_model_api";
    private static final String TEXTURE_KEY = "texture";

    /** Keeps the texture override in custom data in step with the dye: a dyed piece gets this texture, an undyed one
     *  loses it, and a texture that is not this one is never touched. */
    public static void syncDyedTexture(class_1799 stack) {
        if (!(stack.method_7909() instanceof ManaweaveArmorItem)) {
            return;
        }
        boolean dyed = stack.method_57826(class_9334.field_49644);

        // Custom data is copied out, edited, and written back at the end; changes to the copy only
        // reach the stack through that write.
        class_2487 global = stack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461();
        class_2487 overrides = global.method_10562(OVERRIDES_KEY);
        boolean own = overrides.method_10573(TEXTURE_KEY, 8); // 8 = string tag
        String ours = DYED_TEXTURE.toString();

        // An existing string texture is never replaced, even when it is not ours.
        if (dyed && !own) {
            overrides.method_10582(TEXTURE_KEY, ours);
        } else if (!dyed && own && ours.equals(overrides.method_10558(TEXTURE_KEY))) {
            overrides.method_10551(TEXTURE_KEY);
        } else {
            return; // nothing to change, and a foreign override stays
        }
        // An emptied overrides compound is removed so that no empty key remains behind.
        if (overrides.method_33133()) {
            global.method_10551(OVERRIDES_KEY);
        } else {
            global.method_10566(OVERRIDES_KEY, overrides);
        }
        class_9279.method_57453(class_9334.field_49628, stack, global);
    }

    /** A dyed, unwoven Manaweave piece without mana bonuses. */
    public static class_1799 wizardPiece(class_1738.class_8051 slot, int color) {
        class_1799 stack = new class_1799(ModItems.manaweave(slot));
        // Only the RGB bits are kept, so alpha is dropped: 0xFF123456 becomes 0x123456.
        stack.method_57379(class_9334.field_49644, new class_9282(color & 0xFFFFFF, false));
        // The modifiers are set explicitly, so the unwoven piece carries the material armor
        // without the mana bonuses.
        stack.method_57379(class_9334.field_49636, component(slot, null, false));
        syncDyedTexture(stack);
        return stack;
    }
}
