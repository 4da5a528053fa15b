package com.midadex.guardians.worldgen.piece;

import com.midadex.guardians.registry.ModStructurePieceTypes;
import com.midadex.guardians.worldgen.phoenix.PhoenixPalette;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2586;
import net.minecraft.class_2621;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2794;
import net.minecraft.class_2960;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_3749;
import net.minecraft.class_3922;
import net.minecraft.class_5138;
import net.minecraft.class_52;
import net.minecraft.class_5281;
import net.minecraft.class_5321;
import net.minecraft.class_5819;
import net.minecraft.class_6625;
import net.minecraft.class_7924;

/**
 * One side room of the phoenix forge. The box handed in is the room's interior, from its floor
 * deck to its top air row; the piece adds a one-block shell of forge stone around it (walls, a
 * foundation under the deck and a ceiling above) and opens a three-wide, four-high doorway in
 * each wall named by the opening mask. Everything is chosen from position hashes of the decor
 * seed, so every chunk that generates a part of the room agrees on the rest.
 *
 * <p>The static trial-spawner and container helpers are shared with the other dungeons' pieces.
 */
public class PhoenixForgePiece extends class_3443 {

    /** Forge materials; saved by name(). */
    public enum PaletteKind { STANDARD, CORRUPTED, ANCIENT }

    /** START holds the landing under the entrance shaft, CROSS_ROOM is a spawner arena and
     *  SIDE_FORGE a workshop with loot. Saved by name(). */
    public enum RoomKind { START, CROSS_ROOM, SIDE_FORGE }

    private static final class_5321<class_52> LOOT_SUPPLY = class_5321.method_29179(class_7924.field_50079,
            class_2960.method_60655("trial_guardians", "chests/phoenix_forge_supply"));
    private static final class_5321<class_52> LOOT_RARE = class_5321.method_29179(class_7924.field_50079,
            class_2960.method_60655("trial_guardians", "chests/phoenix_forge_rare"));
    private static final String LOOT_NORMAL = "minecraft:chests/trial_chambers/reward";
    private static final String LOOT_OMINOUS = "minecraft:chests/trial_chambers/reward_ominous";

    /** Clear height of a doorway above the floor deck, as the phoenix door pieces cut it. */
    private static final int DOOR_HEIGHT = 4;

    private final RoomKind kind;
    private final long decorSeed;
    private final int openingMask;
    private final PaletteKind paletteKind;

    public PhoenixForgePiece(RoomKind kind, class_3341 interior, class_2350 facing, long decorSeed, int openingMask,
                             PaletteKind paletteKind) {
        super(ModStructurePieceTypes.PHOENIX_FORGE_PIECE, 0, new class_3341(
                interior.method_35415() - 1, interior.method_35416() - 1, interior.method_35417() - 1,
                interior.method_35418() + 1, interior.method_35419() + 1, interior.method_35420() + 1));
        this.method_14926(facing);
        this.kind = kind;
        this.decorSeed = decorSeed;
        this.openingMask = openingMask;
        this.paletteKind = paletteKind;
    }

    private PhoenixForgePiece(class_2487 nbt) {
        super(ModStructurePieceTypes.PHOENIX_FORGE_PIECE, nbt);
        this.kind = RoomKind.valueOf(nbt.method_10558("kind"));
        this.decorSeed = nbt.method_10537("decor_seed");
        this.openingMask = nbt.method_10550("openings");
        String ps = nbt.method_10558("palette");
        this.paletteKind = ps.isEmpty() ? PaletteKind.STANDARD : PaletteKind.valueOf(ps);
    }

    public static PhoenixForgePiece fromNbt(class_6625 context, class_2487 nbt) {
        return new PhoenixForgePiece(nbt);
    }

    @Override
    protected void method_14943(class_6625 context, class_2487 nbt) {
        nbt.method_10582("kind", kind.name());
        nbt.method_10544("decor_seed", decorSeed);
        nbt.method_10569("openings", openingMask);
        nbt.method_10582("palette", paletteKind.name());
    }

    @Override
    public void method_14931(class_5281 world, class_5138 structureAccessor, class_2794 chunkGenerator,
                             class_5819 random, class_3341 chunkBox, class_1923 chunkPos, class_2338 pivot) {
        int x1 = field_15315.method_35415(), x2 = field_15315.method_35418();
        int y1 = field_15315.method_35416(), y2 = field_15315.method_35419();
        int z1 = field_15315.method_35417(), z2 = field_15315.method_35420();
        int floor = y1 + 1;
        int cx = (x1 + x2) / 2, cz = (z1 + z2) / 2;
        for (int x = Math.max(x1, chunkBox.method_35415()); x <= Math.min(x2, chunkBox.method_35418()); x++) {
            for (int z = Math.max(z1, chunkBox.method_35417()); z <= Math.min(z2, chunkBox.method_35420()); z++) {
                boolean wall = x == x1 || x == x2 || z == z1 || z == z2;
                boolean door = wall && inDoorway(x, z);
                // Pilasters every fourth block along the walls, away from the corners' own stone.
                boolean pilaster = wall && !door && (x == x1 || x == x2 ? Math.floorMod(z - cz, 4) == 0
                        : Math.floorMod(x - cx, 4) == 0);
                place(world, chunkBox, x, y1, z, forgeBlock(x, y1, z));
                place(world, chunkBox, x, floor, z, wall && !door ? forgeBlock(x, floor, z)
                        : door ? PhoenixPalette.deck(decorSeed, x, floor, z)
                        : PhoenixPalette.floorBlock(decorSeed, x, z, cx, cz));
                for (int y = floor + 1; y < y2; y++) {
                    class_2680 s;
                    if (door && y <= floor + DOOR_HEIGHT) s = class_2246.field_10124.method_9564();
                    else if (pilaster) s = class_2246.field_23874.method_9564();
                    else if (wall) s = forgeBlock(x, y, z);
                    else s = class_2246.field_10124.method_9564();
                    place(world, chunkBox, x, y, z, s);
                }
                boolean light = !wall && Math.floorMod(x - cx, 4) == 0 && Math.floorMod(z - cz, 4) == 0;
                place(world, chunkBox, x, y2, z, light ? class_2246.field_22122.method_9564() : forgeBlock(x, y2, z));
            }
        }
        switch (kind) {
            case START -> furnishStart(world, chunkBox, floor);
            case CROSS_ROOM -> furnishArena(world, chunkBox, floor);
            case SIDE_FORGE -> furnishForge(world, chunkBox, floor);
        }
    }

    /** A doorway is three wide, centred on a wall whose bit is in the opening mask. */
    private boolean inDoorway(int x, int z) {
        int cx = (field_15315.method_35415() + field_15315.method_35418()) / 2;
        int cz = (field_15315.method_35417() + field_15315.method_35420()) / 2;
        return (openingMask & 1) != 0 && z == field_15315.method_35417() && Math.abs(x - cx) <= 1
                || (openingMask & 2) != 0 && z == field_15315.method_35420() && Math.abs(x - cx) <= 1
                || (openingMask & 4) != 0 && x == field_15315.method_35418() && Math.abs(z - cz) <= 1
                || (openingMask & 8) != 0 && x == field_15315.method_35415() && Math.abs(z - cz) <= 1;
    }

    // ---- furnishing: positions in the room's own frame, u from the back wall toward the door ----

    /** The interior block u rows in from the back wall and v to the right of the centre line. */
    private class_2338 at(int u, int v, int y) {
        class_2350 f = facing();
        int ix1 = field_15315.method_35415() + 1, ix2 = field_15315.method_35418() - 1;
        int iz1 = field_15315.method_35417() + 1, iz2 = field_15315.method_35420() - 1;
        int cx = (ix1 + ix2) / 2, cz = (iz1 + iz2) / 2;
        return switch (f) {
            case field_11043 -> new class_2338(cx - v, y, iz2 - u);
            case field_11035 -> new class_2338(cx + v, y, iz1 + u);
            case field_11034 -> new class_2338(ix1 + u, y, cz - v);
            default -> new class_2338(ix2 - u, y, cz + v);
        };
    }

    private class_2350 facing() {
        class_2350 f = method_14934();
        return f == null ? class_2350.field_11035 : f;
    }

    /** Half the interior width across the door axis. */
    private int halfWidth() {
        class_2350 f = facing();
        int span = f == class_2350.field_11043 || f == class_2350.field_11035
                ? field_15315.method_35418() - field_15315.method_35415() - 1
                : field_15315.method_35420() - field_15315.method_35417() - 1;
        return span / 2;
    }

    /** The landing: supply barrels in the back corners and two hanging lanterns by the door. The
     *  centre stays clear for the shaft coming down. */
    private void furnishStart(class_5281 world, class_3341 chunkBox, int floor) {
        int w = halfWidth();
        int top = field_15315.method_35419() - 1;
        for (int side : new int[]{-1, 1}) {
            class_2338 corner = at(0, side * (w - 1), floor + 1);
            placeContainer(world, chunkBox, corner, class_2246.field_16328.method_9564()
                    .method_11657(class_2741.field_12525, class_2350.field_11036), LOOT_SUPPLY, decorSeed + side);
            class_2338 lamp = at(depth() - 2, side * (w - 1), top);
            place(world, chunkBox, lamp, class_2246.field_16541.method_9564().method_11657(class_3749.field_16545, true));
        }
    }

    /** The arena: a lit brazier in the middle, a magma cross in the floor, and two blaze and
     *  magma-cube trial spawners flanking the back wall. */
    private void furnishArena(class_5281 world, class_3341 chunkBox, int floor) {
        int w = halfWidth();
        int d = depth();
        for (int u = 1; u < d - 1; u++) {
            place(world, chunkBox, at(u, 0, floor), class_2246.field_10092.method_9564());
        }
        for (int v = -w + 1; v <= w - 1; v++) {
            place(world, chunkBox, at(d / 2, v, floor), class_2246.field_10092.method_9564());
        }
        place(world, chunkBox, at(d / 2, 0, floor), class_2246.field_23876.method_9564());
        place(world, chunkBox, at(d / 2, 0, floor + 1), class_2246.field_17350.method_9564()
                .method_11657(class_3922.field_17352, true));
        for (int side : new int[]{-1, 1}) {
            class_2338 pos = at(2, side * (w / 2), floor + 1);
            placeTrialSpawner(world, chunkBox, pos.method_10263(), pos.method_10264(), pos.method_10260(), false,
                    "minecraft:blaze", "minecraft:magma_cube");
        }
    }

    /** The workshop: a grated lava trough on the back wall between two furnaces, a rare chest on
     *  one side wall and a supply barrel on the other, picked by the decor seed. */
    private void furnishForge(class_5281 world, class_3341 chunkBox, int floor) {
        int w = halfWidth();
        class_2350 front = facing();
        for (int v = -1; v <= 1; v++) {
            place(world, chunkBox, at(0, v, floor), class_2246.field_10164.method_9564());
            place(world, chunkBox, at(0, v, floor + 1), class_2246.field_10576.method_9564());
        }
        for (int side : new int[]{-1, 1}) {
            place(world, chunkBox, at(0, side * 2, floor + 1), class_2246.field_16333.method_9564()
                    .method_11657(class_2741.field_12481, front));
        }
        int chestSide = (PhoenixPalette.hash(decorSeed, 0, 1, 0) & 1) == 0 ? -1 : 1;
        int u = depth() / 2;
        placeContainer(world, chunkBox, at(u, chestSide * w, floor + 1), class_2246.field_10034.method_9564()
                .method_11657(class_2741.field_12481, front), LOOT_RARE, decorSeed);
        placeContainer(world, chunkBox, at(u, -chestSide * w, floor + 1), class_2246.field_16328.method_9564()
                .method_11657(class_2741.field_12525, class_2350.field_11036), LOOT_SUPPLY, decorSeed + 1);
    }

    /** Interior rows from the back wall to the door wall. */
    private int depth() {
        class_2350 f = facing();
        return f == class_2350.field_11043 || f == class_2350.field_11035
                ? field_15315.method_35420() - field_15315.method_35417() - 1
                : field_15315.method_35418() - field_15315.method_35415() - 1;
    }

    private class_2680 forgeBlock(int x, int y, int z) {
        int cx = (field_15315.method_35415() + field_15315.method_35418()) / 2;
        int cy = (field_15315.method_35416() + field_15315.method_35419()) / 2;
        int cz = (field_15315.method_35417() + field_15315.method_35420()) / 2;
        return PhoenixPalette.forgeBlock(paletteKind, decorSeed, x, y, z, cx, cy, cz);
    }

    private static void place(class_5281 world, class_3341 chunkBox, class_2338 pos, class_2680 state) {
        PieceBlocks.place(world, chunkBox, pos.method_10263(), pos.method_10264(), pos.method_10260(), state);
    }

    private static void place(class_5281 world, class_3341 chunkBox, int x, int y, int z, class_2680 state) {
        PieceBlocks.place(world, chunkBox, x, y, z, state);
    }

    // ---- shared helpers ----

    /**
     * A boss trial spawner: one spawn a tick up to 2 (4 when ominous), both at once, with nothing
     * added per player, ejecting the trial-chamber rewards. Only the chunk that holds the
     * position places it.
     */
    public static void placeBossTrialSpawner(class_5281 world, class_3341 chunkBox, int x, int y, int z,
                                             String... entityIds) {
        placeTrialSpawner(world, chunkBox, x, y, z, true, entityIds);
    }

    /** A trial spawner for the given entities; a plain one spawns every 40 ticks up to 6 (12 when
     *  ominous, every 20 ticks), with more added per player. */
    static void placeTrialSpawner(class_5281 world, class_3341 chunkBox, int x, int y, int z, boolean boss,
                                  String... entityIds) {
        class_2338 pos = new class_2338(x, y, z);
        if (!chunkBox.method_14662(pos)) return;
        world.method_8652(pos, class_2246.field_47336.method_9564(), 2);
        if (!(world.method_8321(pos) instanceof class_2586 spawner)) return;
        class_2487 nbt = new class_2487();
        if (boss) {
            nbt.method_10566("normal_config", trialConfig(entityIds, LOOT_NORMAL, 1, 2f, 2f, 0f, 0f));
            nbt.method_10566("ominous_config", trialConfig(entityIds, LOOT_OMINOUS, 1, 4f, 2f, 0f, 0f));
        } else {
            nbt.method_10566("normal_config", trialConfig(entityIds, LOOT_NORMAL, 40, 6f, 2f, 2f, 1f));
            nbt.method_10566("ominous_config", trialConfig(entityIds, LOOT_OMINOUS, 20, 12f, 3f, 4f, 2f));
        }
        spawner.method_11014(nbt, world.method_30349());
    }

    private static class_2487 trialConfig(String[] entityIds, String lootId, int ticksBetweenSpawn, float totalMobs,
                                          float simultaneousMobs, float totalPerPlayer, float simultaneousPerPlayer) {
        class_2499 potentials = new class_2499();
        for (String id : entityIds) {
            class_2487 entity = new class_2487();
            entity.method_10582("id", id);
            class_2487 data = new class_2487();
            data.method_10566("entity", entity);
            data.method_10566("custom_spawn_rules", new class_2487());
            class_2487 entry = new class_2487();
            entry.method_10569("weight", 1);
            entry.method_10566("data", data);
            potentials.add(entry);
        }
        class_2487 loot = new class_2487();
        loot.method_10582("data", lootId);
        loot.method_10569("weight", 1);
        class_2499 loots = new class_2499();
        loots.add(loot);
        class_2487 config = new class_2487();
        config.method_10566("spawn_potentials", potentials);
        config.method_10566("loot_tables_to_eject", loots);
        config.method_10569("ticks_between_spawn", ticksBetweenSpawn);
        config.method_10548("total_mobs", totalMobs);
        config.method_10548("simultaneous_mobs", simultaneousMobs);
        config.method_10548("total_mobs_added_per_player", totalPerPlayer);
        config.method_10548("simultaneous_mobs_added_per_player", simultaneousPerPlayer);
        return config;
    }

    /** A chest or barrel that fills itself from the loot table with the given seed. */
    static void placeContainer(class_5281 world, class_3341 chunkBox, class_2338 pos, class_2680 state,
                               class_5321<class_52> lootTable, long lootSeed) {
        if (!chunkBox.method_14662(pos)) return;
        world.method_8652(pos, state, 2);
        if (world.method_8321(pos) instanceof class_2621 container) {
            container.method_54867(lootTable, lootSeed);
        }
    }
}
