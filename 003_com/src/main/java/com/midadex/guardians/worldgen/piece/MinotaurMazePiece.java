package com.midadex.guardians.worldgen.piece;

import com.midadex.guardians.registry.ModStructurePieceTypes;
import com.midadex.guardians.worldgen.minotaur.MinotaurPalette;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2794;
import net.minecraft.class_2960;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_3749;
import net.minecraft.class_5138;
import net.minecraft.class_52;
import net.minecraft.class_5281;
import net.minecraft.class_5321;
import net.minecraft.class_5819;
import net.minecraft.class_6625;
import net.minecraft.class_7924;

/**
 * The Minotaur's arena under the labyrinth's centre: a round floor inside the maze core whose
 * vault is a torus, low by the central spire and by the outer wall and highest halfway between,
 * held up by eight pillars and lit by soul lanterns hung from its crown. The outer wall opens
 * on every side named by the connection mask, where the zigzag lane from the maze arrives, and
 * the Minotaur's boss trial spawner stands across the arena from that entrance.
 *
 * <p>The box is the 35x35 square on the centre, twelve blocks tall from the maze floor; the
 * labyrinth piece generated after this one builds the spire and everything above and outside.
 * The static chest and spawner helpers are used by the maze's reward cells too.
 */
public class MinotaurMazePiece extends class_3443 {

    /** Cavern materials; saved by name(). */
    public enum PaletteKind { STANDARD, FLOODED, ANCIENT }

    /** Saved by name(). */
    public enum RoomKind { TORUS }

    private static final class_5321<class_52> LOOT_SUPPLY = class_5321.method_29179(class_7924.field_50079,
            class_2960.method_60655("trial_guardians", "chests/minotaur_maze_supply"));
    private static final class_5321<class_52> LOOT_RARE = class_5321.method_29179(class_7924.field_50079,
            class_2960.method_60655("trial_guardians", "chests/minotaur_maze_rare"));

    /** The arena floor ends where the maze's solid core begins. */
    private static final double ARENA_RADIUS = 17.0;
    /** The torus tube: its centre ring, half its width, and the clear height at its edges. */
    private static final double TUBE_CENTRE = 9.5;
    private static final double TUBE_HALF = 7.5;
    private static final int EDGE_HEIGHT = 3;
    private static final int CROWN_RISE = 6;
    private static final double PILLAR_RING = 12.5;
    /** How far from the centre the boss spawner stands, opposite the entrance. */
    private static final int SPAWNER_DISTANCE = 9;

    private final RoomKind kind;
    private final long decorSeed;
    private final int connectionMask;
    private final PaletteKind paletteKind;

    public MinotaurMazePiece(RoomKind kind, class_3341 box, class_2350 facing, long decorSeed, int connectionMask,
                             PaletteKind paletteKind) {
        super(ModStructurePieceTypes.MINOTAUR_MAZE_PIECE, 0, box);
        this.method_14926(facing);
        this.kind = kind;
        this.decorSeed = decorSeed;
        this.connectionMask = connectionMask;
        this.paletteKind = paletteKind;
    }

    private MinotaurMazePiece(class_2487 nbt) {
        super(ModStructurePieceTypes.MINOTAUR_MAZE_PIECE, nbt);
        this.kind = RoomKind.valueOf(nbt.method_10558("kind"));
        this.decorSeed = nbt.method_10537("decor_seed");
        this.connectionMask = nbt.method_10550("connections");
        String ps = nbt.method_10558("palette");
        this.paletteKind = ps.isEmpty() ? PaletteKind.STANDARD : PaletteKind.valueOf(ps);
    }

    public static MinotaurMazePiece fromNbt(class_6625 context, class_2487 nbt) {
        return new MinotaurMazePiece(nbt);
    }

    @Override
    protected void method_14943(class_6625 context, class_2487 nbt) {
        nbt.method_10582("kind", kind.name());
        nbt.method_10544("decor_seed", decorSeed);
        nbt.method_10569("connections", connectionMask);
        nbt.method_10582("palette", paletteKind.name());
    }

    @Override
    public void method_14931(class_5281 world, class_5138 structureAccessor, class_2794 chunkGenerator,
                             class_5819 random, class_3341 chunkBox, class_1923 chunkPos, class_2338 pivot) {
        switch (kind) {
            case TORUS -> generateTorus(world, chunkBox);
        }
    }

    private void generateTorus(class_5281 world, class_3341 chunkBox) {
        int cx = (field_15315.method_35415() + field_15315.method_35418()) / 2;
        int cz = (field_15315.method_35417() + field_15315.method_35420()) / 2;
        int f = field_15315.method_35416();
        int top = field_15315.method_35419();
        for (int x = Math.max(field_15315.method_35415(), chunkBox.method_35415());
             x <= Math.min(field_15315.method_35418(), chunkBox.method_35418()); x++) {
            for (int z = Math.max(field_15315.method_35417(), chunkBox.method_35417());
                 z <= Math.min(field_15315.method_35420(), chunkBox.method_35420()); z++) {
                int dx = x - cx, dz = z - cz;
                double r = Math.sqrt(dx * dx + dz * dz);
                if (r >= ARENA_RADIUS) continue;
                for (int y = f - 3; y < f; y++) place(world, chunkBox, x, y, z, cave(x, y, z));
                boolean moat = paletteKind == PaletteKind.FLOODED && r >= 14.0 && r < 15.5;
                place(world, chunkBox, x, f, z, moat ? class_2246.field_10382.method_9564()
                        : MinotaurPalette.floorBlock(decorSeed, x, z, cx, cz));
                boolean wall = r >= ARENA_RADIUS - 1;
                boolean doorway = wall && inDoorway(dx, dz);
                boolean pillar = onPillar(dx, dz);
                int clear = vaultHeight(r);
                for (int y = f + 1; y <= top; y++) {
                    int h = y - f;
                    boolean open = doorway ? h <= EDGE_HEIGHT : !wall && !pillar && h <= clear;
                    place(world, chunkBox, x, y, z, open ? class_2246.field_10124.method_9564() : cave(x, y, z));
                }
                if (onLanternSpot(dx, dz)) {
                    place(world, chunkBox, x, f + clear, z, class_2246.field_22110.method_9564()
                            .method_11657(class_3749.field_16545, true));
                }
            }
        }
        class_2350 entrance = entrance();
        PhoenixForgePiece.placeBossTrialSpawner(world, chunkBox, cx - SPAWNER_DISTANCE * entrance.method_10148(), f + 1,
                cz - SPAWNER_DISTANCE * entrance.method_10165(), "trial_guardians:minotaur");
    }

    /** Clear height above the floor at distance r: EDGE_HEIGHT at both rims, EDGE_HEIGHT +
     *  CROWN_RISE under the crown of the tube. */
    private static int vaultHeight(double r) {
        double t = (r - TUBE_CENTRE) / TUBE_HALF;
        return EDGE_HEIGHT + (int) Math.round(CROWN_RISE * Math.sqrt(Math.max(0.0, 1.0 - t * t)));
    }

    /** Eight pillars on the pillar ring, set half-way between the compass points so no entrance
     *  or spawner line runs into one. */
    private static boolean onPillar(int dx, int dz) {
        for (int k = 0; k < 8; k++) {
            double a = (k + 0.5) * Math.PI / 4;
            double px = PILLAR_RING * Math.cos(a), pz = PILLAR_RING * Math.sin(a);
            if ((dx - px) * (dx - px) + (dz - pz) * (dz - pz) < 1.5) return true;
        }
        return false;
    }

    /** One lantern under the crown at each compass and half-compass point. */
    private static boolean onLanternSpot(int dx, int dz) {
        for (int k = 0; k < 8; k++) {
            double a = k * Math.PI / 4;
            if (dx == (int) Math.round(TUBE_CENTRE * Math.cos(a)) && dz == (int) Math.round(TUBE_CENTRE * Math.sin(a))) {
                return true;
            }
        }
        return false;
    }

    /** A doorway is three wide on the axis of a connected side. */
    private boolean inDoorway(int dx, int dz) {
        return (connectionMask & 1) != 0 && dz < 0 && Math.abs(dx) <= 1
                || (connectionMask & 2) != 0 && dz > 0 && Math.abs(dx) <= 1
                || (connectionMask & 4) != 0 && dx > 0 && Math.abs(dz) <= 1
                || (connectionMask & 8) != 0 && dx < 0 && Math.abs(dz) <= 1;
    }

    /** The first connected side (north, south, east, west), or the piece's facing with none. */
    private class_2350 entrance() {
        if ((connectionMask & 1) != 0) return class_2350.field_11043;
        if ((connectionMask & 2) != 0) return class_2350.field_11035;
        if ((connectionMask & 4) != 0) return class_2350.field_11034;
        if ((connectionMask & 8) != 0) return class_2350.field_11039;
        class_2350 f = method_14934();
        return f == null ? class_2350.field_11035 : f;
    }

    private class_2680 cave(int x, int y, int z) {
        return MinotaurPalette.caveBlock(paletteKind, decorSeed, x, y, z, 0, 0, 0);
    }

    private static void place(class_5281 world, class_3341 chunkBox, int x, int y, int z, class_2680 state) {
        PieceBlocks.place(world, chunkBox, x, y, z, state);
    }

    // ---- shared helpers ----

    /** A chest of maze loot (the rare table when {@code rare}), filled with the given seed. */
    public static void placeMazeChest(class_5281 world, class_3341 chunkBox, int x, int y, int z, boolean rare,
                                      long seed) {
        PhoenixForgePiece.placeContainer(world, chunkBox, new class_2338(x, y, z),
                class_2246.field_10034.method_9564().method_11657(class_2741.field_12481, class_2350.field_11035),
                rare ? LOOT_RARE : LOOT_SUPPLY, seed);
    }

    /** A plain trial spawner for the given entities (see {@link PhoenixForgePiece#placeTrialSpawner}). */
    public static void placeTrialSpawner(class_5281 world, class_3341 chunkBox, int x, int y, int z,
                                         String... entityIds) {
        PhoenixForgePiece.placeTrialSpawner(world, chunkBox, x, y, z, false, entityIds);
    }
}
