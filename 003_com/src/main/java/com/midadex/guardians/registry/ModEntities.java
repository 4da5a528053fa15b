/*
 * Builds and registers the mod's entity types under trial_guardians ids, keeps default attribute
 * builders for the bosses and the phoenix bird, and registers a spawn egg for each of the four
 * bosses. register() fills the public type fields and ATTRIBUTES; registerSpawnEggs() reads those
 * fields, so it must run afterwards. Each entry point is synchronized and guarded by its own flag,
 * and callers read results through the read-only views from attributeBuilders() and spawnEggs().
 */
package com.midadex.guardians.registry;

import com.midadex.guardians.boss.champion.ChampionEntity;
import com.midadex.guardians.boss.champion.ChampionKnifeEntity;
import com.midadex.guardians.boss.hydra.HydraEntity;
import com.midadex.guardians.boss.hydra.HydraFangEntity;
import com.midadex.guardians.boss.minotaur.MinotaurEntity;
import com.midadex.guardians.boss.minotaur.MinotaurPylonEntity;
import com.midadex.guardians.boss.phoenix.PhoenixBirdEntity;
import com.midadex.guardians.boss.phoenix.PhoenixEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1311;
import net.minecraft.class_1792;
import net.minecraft.class_1826;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5132;
import net.minecraft.class_7923;

/**
 * Registers the trial-guardian bosses, their helper entities, their default
 * attributes and their spawn eggs.
 */
public final class ModEntities {

    /**
     * Every type field stays null until register() runs; the fields are public and not final so
     * register() can assign them after the class has loaded.
     */
    public static class_1299<MinotaurEntity> MINOTAUR;
    public static class_1299<PhoenixEntity>  PHOENIX;
    public static class_1299<HydraEntity>    HYDRA;
    public static class_1299<MinotaurPylonEntity> MINOTAUR_PYLON;
    public static class_1299<HydraFangEntity> HYDRA_FANG;
    public static class_1299<PhoenixBirdEntity> PHOENIX_BIRD;
    public static class_1299<ChampionEntity> CHAMPION;
    public static class_1299<ChampionKnifeEntity> CHAMPION_KNIFE;

    /**
     * A LinkedHashMap keeps insertion order, so the map lists minotaur, phoenix, hydra, chimera
     * and then the phoenix bird; the knife, pylon and fang types get no entry.
     */
    private static final Map<class_1299<? extends class_1309>, class_5132.class_5133> ATTRIBUTES = new LinkedHashMap<>();
    private static final List<class_1792> SPAWN_EGGS = new ArrayList<>();

    /**
     * Each flag is set before its work starts, so any later call returns at once, even if the
     * first call threw partway through.
     */
    private static boolean registered = false;
    private static boolean eggsRegistered = false;

    private ModEntities() {}

    public static synchronized void register() {
        if (registered) return;
        registered = true;

        MINOTAUR = registerBoss("minotaur", MinotaurEntity::new,
            1.8f, 3.5f, MinotaurEntity.createMinotaurAttributes());

        PHOENIX = registerBoss("phoenix", PhoenixEntity::new,
            1.2f, 3.4f, PhoenixEntity.createPhoenixAttributes());

        HYDRA = registerBoss("hydra", HydraEntity::new,
            1.8f, 3.5f, HydraEntity.createHydraAttributes());
        // The champion type is registered under the id "chimera", not "champion", and its spawn
        // egg uses the same name.
        CHAMPION = registerBoss("chimera", ChampionEntity::new,
                0.9f, 2.2f, ChampionEntity.createChampionAttributes());
        // The helper types skip registerBoss and call the builder directly: knife, pylon and fang
        // use category field_17715 plus a method_27300 value, while the bird shares the bosses'
        // field_6302; each helper passes a method_27299 value below the bosses' 16.
        CHAMPION_KNIFE = class_2378.method_10230(class_7923.field_41177, class_2960.method_60655("trial_guardians", "champion_knife"),
                class_1299.class_1300.<ChampionKnifeEntity>method_5903(ChampionKnifeEntity::new, class_1311.field_17715)
                        .method_17687(0.35f, 0.35f).method_27299(8).method_27300(1).method_5905("trial_guardians:champion_knife"));
        PHOENIX_BIRD = class_2378.method_10230(class_7923.field_41177, class_2960.method_60655("trial_guardians", "phoenix_bird"),
                class_1299.class_1300.<PhoenixBirdEntity>method_5903(PhoenixBirdEntity::new, class_1311.field_6302)
                        .method_17687(0.9f, 0.8f).method_19947().method_27299(12).method_5905("trial_guardians:phoenix_bird"));
        // The bird is the only helper whose attributes are recorded, added right after its type is
        // registered.
        ATTRIBUTES.put(PHOENIX_BIRD, PhoenixBirdEntity.createBirdAttributes());
        MINOTAUR_PYLON = class_2378.method_10230(class_7923.field_41177, class_2960.method_60655("trial_guardians", "minotaur_pylon"),
                class_1299.class_1300.<MinotaurPylonEntity>method_5903(MinotaurPylonEntity::new, class_1311.field_17715)
                        .method_17687(0.9f, 3.0f).method_19947().method_27299(10).method_27300(2).method_5905("trial_guardians:minotaur_pylon"));
        HYDRA_FANG = class_2378.method_10230(class_7923.field_41177, class_2960.method_60655("trial_guardians", "hydra_fang"),
                class_1299.class_1300.<HydraFangEntity>method_5903(HydraFangEntity::new, class_1311.field_17715).method_17687(0.5f, 0.5f)
                        .method_19947().method_27299(12).method_27300(1).method_5905("trial_guardians:hydra_fang"));
    }

    /**
     * Registers one boss type and records its attributes; for example registerBoss("minotaur",
     * ..., 1.8f, 3.5f, attrs) registers trial_guardians:minotaur with width 1.8 and height 3.5 and
     * puts attrs into ATTRIBUTES under the new type.
     */
    private static <T extends class_1309> class_1299<T> registerBoss(
            String name, class_1299.class_4049<T> factory, float width, float height,
            class_5132.class_5133 attrs) {
        class_1299<T> type = class_2378.method_10230(
            class_7923.field_41177, class_2960.method_60655("trial_guardians", name),
            class_1299.class_1300.<T>method_5903(factory, class_1311.field_6302)
                .method_17687(width, height)
                .method_27299(16)
                .method_5905("trial_guardians:" + name)
        );
        ATTRIBUTES.put(type, attrs);
        return type;
    }

    /**
     * Reads MINOTAUR, PHOENIX, HYDRA and CHAMPION, which are null until register() has run; eggs
     * are appended to SPAWN_EGGS in the order shown.
     */
    public static synchronized void registerSpawnEggs() {
        if (eggsRegistered) return;
        eggsRegistered = true;
        SPAWN_EGGS.add(registerEgg("minotaur", MINOTAUR, 0x4A3B32, 0xC9A227));
        SPAWN_EGGS.add(registerEgg("phoenix",  PHOENIX,  0x7A1E10, 0xFF9A1F));
        SPAWN_EGGS.add(registerEgg("hydra",    HYDRA,    0x24463A, 0x6FBF8E));
        SPAWN_EGGS.add(registerEgg("chimera", CHAMPION,  0x4F6B2E, 0x8E2A22));
    }

    /**
     * Builds an egg item from two colour values written as hex ints and registers it as name plus
     * "_spawn_egg", so "hydra" becomes trial_guardians:hydra_spawn_egg.
     */
    private static class_1792 registerEgg(String name, class_1299<? extends class_1308> type,
                                    int primary, int secondary) {
        class_1792 egg = new class_1826(type, primary, secondary, new class_1792.class_1793());
        return class_2378.method_10230(
            class_7923.field_41178,
            class_2960.method_60655("trial_guardians", name + "_spawn_egg"),
            egg
        );
    }

    /**
     * Returns a read-only view rather than a copy: it is empty before register() runs and shows
     * entries added later.
     */
    public static Map<class_1299<? extends class_1309>, class_5132.class_5133> attributeBuilders() {
        return Collections.unmodifiableMap(ATTRIBUTES);
    }

    public static List<class_1792> spawnEggs() { return Collections.unmodifiableList(SPAWN_EGGS); }
}
