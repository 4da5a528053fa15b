package com.midadex.guardians.worldgen.chimera;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2573;
import net.minecraft.class_2586;
import net.minecraft.class_2621;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2960;
import net.minecraft.class_3341;
import net.minecraft.class_52;
import net.minecraft.class_5281;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

/**
 * Block choices for the chimera pit, picked by a position hash so they stay
 * stable for a given seed, and helpers that place banners, barrels and the
 * hoglin spawner.
 *
 * <p>{@link #stone} samples x and z at half resolution.
 */
public final class ChimeraPalette {
    private ChimeraPalette() {}

    /** Loot table for camp barrels. */
    public static final class_5321<class_52> CAMP_LOOT =
            class_5321.method_29179(class_7924.field_50079, class_2960.method_60656("chests/pillager_outpost"));

    /**
     * Namespaced ids, written as plain strings into the spawner's config compounds.
     */
    private static final String LOOT_NORMAL = "minecraft:chests/trial_chambers/reward";
    private static final String LOOT_OMINOUS = "minecraft:chests/trial_chambers/reward_ominous";

    /** Cheap deterministic per-block hash in the range 0 to 15. */
    public static int hash(long seed, int x, int y, int z) {
        // Long multiplication wraps on overflow. Masking the low four bits keeps the result in 0
        // to 15 even for negative seeds or coordinates.
        long h = seed ^ (x * 1234567891L) ^ (y * 9876543217L) ^ (z * 4567891237L);
        h ^= h >>> 33;
        h *= -49064778989728563L;
        h ^= h >>> 33;
        return (int) (h & 0xF);
    }

    /** Stone variant, sampled at half horizontal resolution. */
    public static class_2680 stone(long seed, int x, int y, int z) {
        // The arithmetic shift pairs columns, negatives included (-2 and -1 both map to -1), so
        // each pick covers a 2x2 patch per layer. The odds are 8, 3, 3 and 2 in 16.
        int h = hash(seed, x >> 1, y, z >> 1);
        if (h < 8) return class_2246.field_10445.method_9564();
        if (h < 11) return class_2246.field_9989.method_9564();
        if (h < 14) return class_2246.field_10115.method_9564();
        return class_2246.field_10340.method_9564();
    }

    /** Pit floor block for a column. */
    public static class_2680 pitFloor(long seed, int x, int z) {
        // Each palette XORs the seed with its own constant, so its roll does not follow the other
        // palettes at the same column. The odds are 7, 2, 2, 3 and 2 in 16.
        int h = hash(seed ^ 0xF100L, x, 0, z);
        if (h < 7) return class_2246.field_10253.method_9564();
        if (h < 9) return class_2246.field_28685.method_9564();
        if (h < 11) return class_2246.field_10255.method_9564();
        if (h < 14) return class_2246.field_37556.method_9564();
        return class_2246.field_10566.method_9564();
    }

    /** Camp ground block for a column. */
    public static class_2680 campGround(long seed, int x, int z) {
        int h = hash(seed ^ 0xCA3BL, x, 1, z);
        // The odds are 9, 4 and 3 in 16.
        if (h < 9) return class_2246.field_10219.method_9564();
        if (h < 13) return class_2246.field_10253.method_9564();
        return class_2246.field_10566.method_9564();
    }

    /** Upright log with a rolled palette. */
    public static class_2680 log(long seed, int x, int y, int z) {
        // y >> 1 gives two-block runs of one log type up a column. The axis is set the same
        // whichever log is picked.
        int h = hash(seed ^ 0x1067L, x, y >> 1, z);
        class_2680 s;
        if (h < 8) s = class_2246.field_10037.method_9564();
        else if (h < 13) s = class_2246.field_10436.method_9564();
        else s = class_2246.field_10010.method_9564();
        return s.method_11657(class_2741.field_12496,
                class_2350.class_2351.field_11052);
    }

    /** Plank variety. */
    public static class_2680 planks(long seed, int x, int y, int z) {
        // The first plank wins 11 times in 16.
        return hash(seed ^ 0x9A4CL, x, y, z) < 11 ? class_2246.field_9975.method_9564()
                : class_2246.field_10075.method_9564();
    }

    /** Camp-hut wall material, picked per block. */
    public static class_2680 hutWall(long seed, int x, int y, int z) {
        int h = hash(seed ^ 0x3BD7L, x, y, z);
        // The odds are 7, 4 and 5 in 16.
        if (h < 7) return class_2246.field_37557.method_9564();
        if (h < 11) return class_2246.field_37556.method_9564();
        return class_2246.field_10445.method_9564();
    }

    /**
     * Standing banner with patterns picked by position hash. Nothing is placed
     * when {@code pos} lies outside {@code chunkBox}.
     */
    public static void placeBanner(class_5281 world, class_3341 chunkBox, class_2338 pos, int rotation, long seed) {
        // The box check keeps writes inside the area being generated, so callers may pass any
        // position.
        if (!chunkBox.method_14662(pos)) return;
        world.method_8652(pos, class_2246.field_10406.method_9564()
                .method_11657(class_2741.field_12532, rotation & 15), 2);
        applyPatterns(world, pos, seed);
    }

    /**
     * Wall banner with the given facing and patterns picked by position hash.
     * Nothing is placed when {@code pos} lies outside {@code chunkBox}.
     */
    public static void placeWallBanner(class_5281 world, class_3341 chunkBox, class_2338 pos, class_2350 facing, long seed) {
        if (!chunkBox.method_14662(pos)) return;
        world.method_8652(pos, class_2246.field_10279.method_9564()
                        .method_11657(class_2741.field_12481, facing),
                2);
        applyPatterns(world, pos, seed);
    }

    private static void applyPatterns(class_5281 world, class_2338 pos, long seed) {
        // Nothing is applied unless a banner block entity exists at pos.
        if (!(world.method_8321(pos) instanceof class_2573 banner)) return;
        // hash is 0 to 15, so set 0 is taken 6 times in 16 and the other two sets 5 times each.
        String[][] set = switch (hash(seed, pos.method_10263(), pos.method_10264(), pos.method_10260()) % 3) {
            case 0 -> new String[][]{{"minecraft:gradient_up", "black"}, {"minecraft:skull", "black"}};
            case 1 -> new String[][]{{"minecraft:stripe_bottom", "black"}, {"minecraft:border", "brown"}, {"minecraft:gradient", "brown"}};
            default -> new String[][]{{"minecraft:gradient_up", "gray"}, {"minecraft:triangles_bottom", "black"}};
        };
        class_2499 patterns = new class_2499();
        for (String[] p : set) {
            class_2487 entry = new class_2487();
            entry.method_10582("pattern", p[0]);
            entry.method_10582("color", p[1]);
            patterns.add(entry);
        }
        class_2487 nbt = new class_2487();
        nbt.method_10566("patterns", patterns);
        banner.method_11014(nbt, world.method_30349());
        banner.method_5431();
    }

    /** Upward-facing barrel with {@link #CAMP_LOOT} as its loot table. */
    public static void placeBarrel(class_5281 world, class_3341 chunkBox, class_2338 pos, long lootSeed) {
        if (!chunkBox.method_14662(pos)) return;
        world.method_8652(pos, class_2246.field_16328.method_9564()
                .method_11657(class_2741.field_12525, class_2350.field_11036), 2);
        // The loot table and seed are set only when a barrel entity exists at pos.
        if (world.method_8321(pos) instanceof class_2621 barrel) {
            barrel.method_54867(CAMP_LOOT, lootSeed);
        }
    }

    /** Trial spawner for hoglins that are immune to zombification. */
    public static void placeHoglinSpawner(class_5281 world, class_3341 chunkBox, class_2338 pos) {
        if (!chunkBox.method_14662(pos)) return;
        world.method_8652(pos, class_2246.field_47336.method_9564(), 2);
        // The block stays without a config if no block entity is found.
        if (!(world.method_8321(pos) instanceof class_2586 spawner)) return;
        // The ominous config spawns twice as often, with more mobs and the
        // ominous reward table.
        class_2487 hoglin = new class_2487();
        hoglin.method_10582("id", "minecraft:hoglin");
        hoglin.method_10556("IsImmuneToZombification", true);
        class_2487 nbt = new class_2487();
        nbt.method_10566("normal_config",
                trialConfig(hoglin, LOOT_NORMAL, 40, 4f, 2f, 2f, 1f));
        nbt.method_10566("ominous_config",
                trialConfig(hoglin, LOOT_OMINOUS, 20, 8f, 3f, 3f, 1f));
        spawner.method_11014(nbt, world.method_30349());
    }

    /** Single-entity trial spawner config with no custom spawn rules. */
    private static class_2487 trialConfig(class_2487 entity, String lootId,
                                                      int ticksBetween, float total,
                                                      float simultaneous, float totalPerPlayer,
                                                      float simultaneousPerPlayer) {
        class_2487 data = new class_2487();
        // Each config gets its own copy of the entity compound, so the two configs never share one
        // tag.
        data.method_10566("entity", entity.method_10553());
        data.method_10566("custom_spawn_rules", new class_2487());
        class_2487 potential = new class_2487();
        // There is one potential with weight 1, so every spawn is that entity.
        potential.method_10569("weight", 1);
        potential.method_10566("data", data);
        class_2499 potentials = new class_2499();
        potentials.add(potential);
        // A single loot table to eject.
        class_2487 loot = new class_2487();
        loot.method_10582("data", lootId);
        loot.method_10569("weight", 1);
        class_2499 loots = new class_2499();
        loots.add(loot);
        class_2487 config = new class_2487();
        config.method_10566("spawn_potentials", potentials);
        config.method_10566("loot_tables_to_eject", loots);
        config.method_10569("ticks_between_spawn", ticksBetween);
        config.method_10548("total_mobs", total);
        config.method_10548("simultaneous_mobs", simultaneous);
        config.method_10548("total_mobs_added_per_player", totalPerPlayer);
        config.method_10548("simultaneous_mobs_added_per_player", simultaneousPerPlayer);
        return config;
    }
}
