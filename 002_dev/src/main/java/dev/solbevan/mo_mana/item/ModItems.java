/*
 * Declares every Mo' Mana item through a deferred register and builds the creative tab that lists
 * them. Static fields and static blocks run in textual order, and each helper (tattoo, potion,
 * manaweave) both registers a supplier with ITEMS and records it in an enum-keyed map. The lookup
 * methods and the tab's entry list read those maps back. Items are built lazily inside the
 * suppliers, so nothing is constructed until the registers are submitted. register() must run once
 * at init: it registers components and armor first, queues the tab, appends the spawn egg to a
 * vanilla tab, and then submits ITEMS and GROUPS.
 */
package dev.solbevan.mo_mana.item;

import dev.architectury.registry.CreativeTabRegistry;
import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;
import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.entity.ModEntities;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_124;
import net.minecraft.class_1738;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1814;
import net.minecraft.class_1826;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8052;

/**
 * Registers every Mo' Mana item and the creative tab they're added to. Call {@link #register()} during mod init.
 */
public final class ModItems {
    private static final DeferredRegister<class_1792> ITEMS = DeferredRegister.create("mo_mana",
            class_7924.field_41197);
    private static final DeferredRegister<class_1761> GROUPS = DeferredRegister.create("mo_mana",
            class_7924.field_44688);

    public static final class_5321<class_1761> GROUP_KEY = class_5321.method_29179(
            class_7923.field_44687.method_30517(), MoMana.id("mo_mana"));

    /**
     * Must be declared above the tattoo constants. Static fields initialise in textual order, and
     * tattoo() writes into this map, so declaring it lower would leave it null at that point and
     * throw.
     */
    private static final Map<TattooType, RegistrySupplier<class_1792>> TATTOOS = new EnumMap<>(TattooType.class);

    public static final RegistrySupplier<class_1792> TATTOO_OF_BORROWED_POWER = tattoo(TattooType.BORROWED_POWER,
            class_1814.field_8907);
    public static final RegistrySupplier<class_1792> TATTOO_OF_ATTUNEMENT = tattoo(TattooType.ATTUNEMENT,
            class_1814.field_8903);
    public static final RegistrySupplier<class_1792> TATTOO_OF_INSPIRATION = tattoo(TattooType.INSPIRATION,
            class_1814.field_8903);
    public static final RegistrySupplier<class_1792> TATTOO_OF_WARDS = tattoo(TattooType.WARDS, class_1814.field_8907);

    static {
        // Each spell-power tattoo type gets its own item at the same rarity as ATTUNEMENT. The map
        // keeps the last supplier registered for a type.
        for (TattooType type : TattooType.values()) {
            if (type.isSpellPower()) {
                tattoo(type, class_1814.field_8903);
            }
        }
    }

    /**
     * Declared before potion() is first called near the end of the class, for the same
     * initialisation-order reason as TATTOOS.
     */
    private static final Map<ManaPotionTier, RegistrySupplier<class_1792>> POTIONS = new EnumMap<>(ManaPotionTier.class);

    private static final Map<SpellSchool, RegistrySupplier<class_1792>> STAVES = new EnumMap<>(SpellSchool.class);
    /**
     * Keyed tier first, then school. The item id comes from tier.itemId(school), so three tiers
     * and four schools would give twelve runegraft items.
     */
    private static final Map<RunegraftTier, Map<SpellSchool, RegistrySupplier<class_1792>>> RUNEGRAFTS =
            new EnumMap<>(RunegraftTier.class);

    static {
        for (SpellSchool school : SpellSchool.values()) {
            // The id is "staff_of_" plus the school's path, and staves do not stack (max count 1).
            STAVES.put(school, ITEMS.register(MoMana.id("staff_of_" + school.path()), () ->
                    new StaffItem(school, new class_1792.class_1793()
                            .method_7889(1)
                            .method_7894(class_1814.field_8903))));
        }
        for (RunegraftTier tier : RunegraftTier.values()) {
            // A fresh inner map per tier, so tiers never share a school-to-item map.
            Map<SpellSchool, RegistrySupplier<class_1792>> bySchool = new EnumMap<>(SpellSchool.class);
            for (SpellSchool school : SpellSchool.values()) {
                bySchool.put(school, ITEMS.register(MoMana.id(tier.itemId(school)), () ->
                        new RunegraftItem(school, tier, new class_1792.class_1793()
                                .method_7889(16)
                                .method_7894(tier.rarity()))));
            }
            RUNEGRAFTS.put(tier, bySchool);
        }
    }

    /**
     * ModEntities.WIZARD.get() is only called when the supplier runs, so the wizard entity must
     * already be registered when items are built.
     */
    public static final RegistrySupplier<class_1792> WIZARD_SPAWN_EGG = ITEMS.register(MoMana.id("wizard_spawn_egg"),
            () -> new class_1826(ModEntities.WIZARD.get(), 0x3A2E5C, 0x50BEFF, new class_1792.class_1793()));

    public static final RegistrySupplier<class_1792> TATTOO_OF_ANNULMENT = ITEMS.register(
            MoMana.id("tattoo_of_annulment"),
            () -> new AnnulmentItem(new class_1792.class_1793().method_7889(16).method_7894(class_1814.field_8903)));
    public static final RegistrySupplier<class_1792> TATTOO_OF_REBIRTH = ITEMS.register(MoMana.id("tattoo_of_rebirth"),
            () -> new RebirthItem(new class_1792.class_1793().method_7889(16).method_7894(class_1814.field_8904)));

    public static final RegistrySupplier<class_1792> MANAWEAVE_THREAD = ITEMS.register(MoMana.id("manaweave_thread"),
            () -> new class_1792(new class_1792.class_1793().method_7894(class_1814.field_8907)));
    public static final RegistrySupplier<class_1792> STARWEAVERS_NEEDLE = ITEMS.register(
            MoMana.id("starweavers_needle"), ModItems::starweaversNeedle);

    /**
     * Must come before the four manaweave(type, path) calls below, which put into it.
     */
    private static final Map<class_1738.class_8051, RegistrySupplier<class_1792>> MANAWEAVE =
            new EnumMap<>(class_1738.class_8051.class);

    public static final RegistrySupplier<class_1792> MANAWEAVE_HOOD = manaweave(class_1738.class_8051.field_41934,
            "manaweave_hood");
    public static final RegistrySupplier<class_1792> MANAWEAVE_ROBE = manaweave(class_1738.class_8051.field_41935,
            "manaweave_robe");
    public static final RegistrySupplier<class_1792> MANAWEAVE_LEGGINGS = manaweave(class_1738.class_8051.field_41936,
            "manaweave_leggings");
    public static final RegistrySupplier<class_1792> MANAWEAVE_BOOTS = manaweave(class_1738.class_8051.field_41937,
            "manaweave_boots");

    public static final RegistrySupplier<class_1792> LESSER_POTION_OF_MANA = potion(ManaPotionTier.LESSER);
    public static final RegistrySupplier<class_1792> GREATER_POTION_OF_MANA = potion(ManaPotionTier.GREATER);

    private ModItems() {}

    /**
     * Returns null when no tattoo was registered for the type, rather than throwing.
     */
    public static class_1792 of(TattooType type) {
        RegistrySupplier<class_1792> supplier = TATTOOS.get(type);
        return supplier == null ? null : supplier.get();
    }

    public static class_1792 of(ManaPotionTier tier) {
        RegistrySupplier<class_1792> supplier = POTIONS.get(tier);
        return supplier == null ? null : supplier.get();
    }

    public static class_1792 staffOf(SpellSchool school) {
        RegistrySupplier<class_1792> supplier = STAVES.get(school);
        return supplier == null ? null : supplier.get();
    }

    /**
     * Null if either the tier has no inner map or the school has no entry in it.
     */
    public static class_1792 runegraftOf(SpellSchool school, RunegraftTier tier) {
        Map<SpellSchool, RegistrySupplier<class_1792>> bySchool = RUNEGRAFTS.get(tier);
        RegistrySupplier<class_1792> supplier = bySchool == null ? null : bySchool.get(school);
        return supplier == null ? null : supplier.get();
    }

    public static class_1792 manaweave(class_1738.class_8051 type) {
        // There is no null check here. Only the four slot types registered above are valid; any
        // other type throws NullPointerException.
        return MANAWEAVE.get(type).get();
    }

    /**
     * The four Manaweave armor pieces, head to feet.
     */
    public static List<RegistrySupplier<class_1792>> manaweavePieces() {
        return List.of(MANAWEAVE_HOOD, MANAWEAVE_ROBE, MANAWEAVE_LEGGINGS, MANAWEAVE_BOOTS);
    }

    /**
     * Registers one Manaweave armor piece for the given slot type and records it by type.
     */
    private static RegistrySupplier<class_1792> manaweave(class_1738.class_8051 type, String path) {
        // Durability is taken from the slot type scaled by the factor 15, so each piece's
        // durability follows its slot.
        RegistrySupplier<class_1792> supplier = ITEMS.register(MoMana.id(path), () -> new ManaweaveArmorItem(type,
                new class_1792.class_1793()
                        .method_7895(type.method_56690(15))
                        .method_7894(class_1814.field_8907)));
        MANAWEAVE.put(type, supplier);
        return supplier;
    }

    private static class_8052 starweaversNeedle() {
        // The same four empty-slot icons are used for both the base and the additions slot of the
        // template.
        List<class_2960> armorSlots = List.of(class_2960.method_60656("item/empty_armor_slot_helmet"),
                class_2960.method_60656("item/empty_armor_slot_chestplate"),
                class_2960.method_60656("item/empty_armor_slot_leggings"),
                class_2960.method_60656("item/empty_armor_slot_boots"));
        return new class_8052(
                class_2561.method_43471("item.mo_mana.starweavers_needle.applies_to").method_27692(class_124.field_1078),
                class_2561.method_43471("item.mo_mana.starweavers_needle.ingredients").method_27692(class_124.field_1078),
                class_2561.method_43471("upgrade.mo_mana.manaweave_weaving").method_27692(class_124.field_1080),
                class_2561.method_43471("item.mo_mana.starweavers_needle.base_slot_description"),
                class_2561.method_43471("item.mo_mana.starweavers_needle.additions_slot_description"),
                armorSlots, armorSlots);
    }

    private static RegistrySupplier<class_1792> tattoo(TattooType type, class_1814 rarity) {
        RegistrySupplier<class_1792> supplier = ITEMS.register(MoMana.id(type.itemId()),
                () -> new TattooItem(type, new class_1792.class_1793().method_7889(16).method_7894(rarity)));
        TATTOOS.put(type, supplier);
        return supplier;
    }

    private static RegistrySupplier<class_1792> potion(ManaPotionTier tier) {
        RegistrySupplier<class_1792> supplier = ITEMS.register(MoMana.id(tier.itemId()),
                () -> new ManaPotionItem(tier, new class_1792.class_1793().method_7889(16).method_7894(tier.rarity())));
        POTIONS.put(tier, supplier);
        return supplier;
    }

    /**
     * Registers the {@code Mo' Mana} creative tab and the items it shows. Call during mod init.
     */
    public static void registerItemGroup() {
        // This only queues the tab in GROUPS; it is created when GROUPS.register() runs in
        // register(). The display-name key, the icon (an Attunement tattoo) and the entry order
        // are fixed here.
        GROUPS.register(GROUP_KEY.method_29177(), () -> CreativeTabRegistry.create(builder -> builder
                .method_47321(class_2561.method_43471("itemGroup.mo_mana"))
                .method_47320(() -> new class_1799(TATTOO_OF_ATTUNEMENT.get()))
                .method_47317((parameters, entries) -> {
                    for (TattooType type : TattooType.values()) {
                        // Calls get() on an entry for every TattooType. Any type that is not one
                        // of the four named tattoos and not spell-power has no entry and would
                        // throw when the tab is filled.
                        entries.method_45421(TATTOOS.get(type).get());
                    }
                    entries.method_45421(TATTOO_OF_ANNULMENT.get());
                    entries.method_45421(TATTOO_OF_REBIRTH.get());
                    for (SpellSchool school : SpellSchool.values()) {
                        entries.method_45421(STAVES.get(school).get());
                    }
                    for (SpellSchool school : SpellSchool.values()) {
                        // Listed school first, then tier. That is the reverse of how RUNEGRAFTS is
                        // keyed, so each school's tiers sit together in the tab.
                        for (RunegraftTier tier : RunegraftTier.values()) {
                            entries.method_45421(RUNEGRAFTS.get(tier).get(school).get());
                        }
                    }
                    for (ManaPotionTier tier : ManaPotionTier.values()) {
                        entries.method_45421(POTIONS.get(tier).get());
                    }
                    entries.method_45421(MANAWEAVE_THREAD.get());
                    entries.method_45421(STARWEAVERS_NEEDLE.get());
                    // Reuses manaweavePieces() so the armor appears head to feet.
                    for (RegistrySupplier<class_1792> piece : manaweavePieces()) {
                        entries.method_45421(piece.get());
                    }
                }))
        );
    }

    /**
     * Registers all mod items and the creative tab with the game. Call once, during the loader's initialization phase.
     */
    public static void register() {
        // Components and armor are registered before any item supplier can run, since items here
        // use them.
        ModComponents.register();
        ManaweaveArmor.register();

        registerItemGroup();
        // The spawn egg is appended to a vanilla creative tab instead of this mod's own tab.
        CreativeTabRegistry.append(class_7706.field_40205, WIZARD_SPAWN_EGG);
        // Submitting the registers last means every static field above has already added its
        // entry; anything registered after this call would be missed.
        ITEMS.register();
        GROUPS.register();
    }

}
