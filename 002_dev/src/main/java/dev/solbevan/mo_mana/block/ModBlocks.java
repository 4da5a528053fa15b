package dev.solbevan.mo_mana.block;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;
import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2248;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_4970;
import net.minecraft.class_7924;

/**
 * The mod's blocks: the conjured dripstone spike of Condense storms, and one conjured structure block
 * per manipulation family ({@code mo_mana:conjured_<family>}). None has an item: they only exist while
 * a spell holds them.
 */
public final class ModBlocks {
    private static final DeferredRegister<class_2248> BLOCKS = DeferredRegister.create("mo_mana", class_7924.field_41254);

    public static final RegistrySupplier<ConjuredDripstoneBlock> DRIPSTONE = BLOCKS.register(MoMana.id("conjured_dripstone"),
            () -> new ConjuredDripstoneBlock(class_4970.class_2251.method_9637().method_9632(1.5F).method_22488()));

    /** The family whose block stands in for a manipulation with none of its own. */
    private static final String FALLBACK = "condense";

    private static final Map<String, RegistrySupplier<ConjuredBlock>> CONJURED = new LinkedHashMap<>();

    static {
        for (String family : new String[]{"ignite", "extract", "destabilize", "liquefy", "condense", "mobilize", "project"}) {
            CONJURED.put(family, BLOCKS.register(MoMana.id("conjured_" + family),
                    () -> new ConjuredBlock(class_4970.class_2251.method_9637().method_9632(1.5F))));
        }
    }

    private ModBlocks() {}

    /** The block a manipulation's structures are made of at a tier (the tier is carried as {@link ConjuredBlock#TIER}). */
    public static class_2680 state(class_2960 manipulationId, ManipulationTier tier) {
        RegistrySupplier<ConjuredBlock> block = CONJURED.getOrDefault(manipulationId.method_12832(), CONJURED.get(FALLBACK));
        return block.get().method_9564().method_11657(ConjuredBlock.TIER, tier.ordinal() + 1);
    }

    public static void register() {
        BLOCKS.register();
    }
}
