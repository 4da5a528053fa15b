/*
 * Builds one camp feature on the Chimera pit rim as a saved structure piece, dispatching on the
 * feature kind to one builder method. Each builder writes blocks in absolute world coordinates
 * through place, which passes the current chunk box along, so the same piece is drawn once per
 * chunk it overlaps. Block and animal choices come from ChimeraPalette.hash of decorSeed and
 * position, not from the random argument, which no builder uses. The NBT constructor and
 * method_14943 read and write the same keys, and facing indices map to directions through FACINGS.
 */
package com.midadex.guardians.worldgen.piece;

import com.midadex.guardians.registry.ModStructurePieceTypes;
import com.midadex.guardians.worldgen.chimera.ChimeraPalette;
import com.midadex.guardians.worldgen.chimera.PitLayout;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2349;
import net.minecraft.class_2350;
import net.minecraft.class_2482;
import net.minecraft.class_2484;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2771;
import net.minecraft.class_2794;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_3730;
import net.minecraft.class_3749;
import net.minecraft.class_3922;
import net.minecraft.class_5138;
import net.minecraft.class_5281;
import net.minecraft.class_5556;
import net.minecraft.class_5819;
import net.minecraft.class_6625;

/**
 * One camp feature on the Chimera's pit rim: a hut, a pen, a fire pit, a trophy pole or a banner
 * pole, built at {@code rimY}.
 */
public class ChimeraCampPiece extends class_3443 {
    /** The facing index -> direction map shared by every camp NBT round-trip. */
    private static final class_2350[] FACINGS = {class_2350.field_11043, class_2350.field_11034,
            class_2350.field_11035, class_2350.field_11039};

    /**
     * The record's kind, min corner, size and facing index are all the NBT round-trip needs; maxX
     * and maxZ come from the record.
     */
    private final PitLayout.CampFeature feature;
    private final int rimY;
    /**
     * Seed for every hash-driven choice; it is saved so a reloaded piece gets the same value.
     */
    private final long decorSeed;

    public ChimeraCampPiece(PitLayout.CampFeature feature, int rimY, long decorSeed) {
        // The box reaches one block past the footprint on each horizontal side and seven above
        // rimY, which covers the hut roof overhang at rimY+4, the ridge slabs at rimY+5 and pole
        // tops at rimY+4.
        super(ModStructurePieceTypes.CHIMERA_CAMP_PIECE, 0,
                new class_3341(feature.minX() - 1, rimY, feature.minZ() - 1, feature.maxX() + 1, rimY + 7, feature.maxZ() + 1));
        this.method_14926(class_2350.field_11035);
        this.feature = feature;
        this.rimY = rimY;
        this.decorSeed = decorSeed;
    }

    /**
     * Rebuilds the feature from the keys method_14943 writes; an unknown kind name makes valueOf
     * throw IllegalArgumentException.
     */
    private ChimeraCampPiece(class_2487 nbt) {
        super(ModStructurePieceTypes.CHIMERA_CAMP_PIECE, nbt);
        this.feature = new PitLayout.CampFeature(
                PitLayout.FeatureKind.valueOf(nbt.method_10558("kind")),
                nbt.method_10550("min_x"), nbt.method_10550("min_z"),
                nbt.method_10550("size_x"), nbt.method_10550("size_z"),
                nbt.method_10550("facing"));
        this.rimY = nbt.method_10550("rim_y");
        this.decorSeed = nbt.method_10537("decor_seed");
    }

    public static ChimeraCampPiece fromNbt(class_6625 ctx, class_2487 nbt) {
        return new ChimeraCampPiece(nbt);
    }

    @Override
    protected void method_14943(class_6625 ctx, class_2487 nbt) {
        // Key names must match the NBT constructor; sizes are stored rather than max corners.
        nbt.method_10582("kind", feature.kind().name());
        nbt.method_10569("min_x", feature.minX());
        nbt.method_10569("min_z", feature.minZ());
        nbt.method_10569("size_x", feature.sizeX());
        nbt.method_10569("size_z", feature.sizeZ());
        nbt.method_10569("facing", feature.facing());
        nbt.method_10569("rim_y", rimY);
        nbt.method_10544("decor_seed", decorSeed);
    }

    @Override
    public void method_14931(class_5281 world, class_5138 structureAccessor, class_2794 chunkGenerator,
                              class_5819 random, class_3341 chunkBox, class_1923 chunkPos, class_2338 pivot) {
        // The three hut sizes share one builder and differ only in the kind checks inside hut.
        switch (feature.kind()) {
            case HUT_SMALL, HUT_MEDIUM, HUT_LARGE -> hut(world, chunkBox);
            case PEN -> pen(world, chunkBox);
            case FIRE_PIT -> firePit(world, chunkBox);
            case TROPHY_POLE -> trophyPole(world, chunkBox);
            case BANNER_POLE -> bannerPole(world, chunkBox);
        }
    }

    /** Direction the feature's doorway faces. */
    private class_2350 facing() {
        // The index runs 0 north, 1 east, 2 south, 3 west; a value outside 0..3 throws
        // ArrayIndexOutOfBoundsException.
        return FACINGS[feature.facing()];
    }

    /** Doorway ground position: centre of the wall facing the {@link #facing()}. */
    private class_2338 doorway() {
        // Integer division puts the door on the lower of the two middle cells of an even-width
        // wall; minX 10 and maxX 15 give cx 12.
        int cx = (feature.minX() + feature.maxX()) / 2;
        int cz = (feature.minZ() + feature.maxZ()) / 2;
        return switch (facing()) {
            case field_11043 -> new class_2338(cx, rimY, feature.minZ());
            case field_11035 -> new class_2338(cx, rimY, feature.maxZ());
            case field_11039 -> new class_2338(feature.minX(), rimY, cz);
            // The default branch covers east, index 1.
            default -> new class_2338(feature.maxX(), rimY, cz);
        };
    }

    /** A small hut: log corners, palette walls, a slab roof and some furniture. */
    private void hut(class_5281 world, class_3341 chunkBox) {
        int x1 = feature.minX();
        int x2 = feature.maxX();
        int z1 = feature.minZ();
        int z2 = feature.maxZ();
        class_2338 door = doorway();
        // The roof ridge runs along the longer side.
        boolean alongX = feature.sizeX() >= feature.sizeZ();

        // Edge cells get hut wall blocks on the floor layer as well, interior cells a floor block;
        // rows rimY+1 to rimY+3 are logs at corners, wall blocks on edges and air inside, clearing
        // whatever terrain stood there.
        for (int x = x1; x <= x2; x++) {
            for (int z = z1; z <= z2; z++) {
                boolean edgeX = x == x1 || x == x2;
                boolean edgeZ = z == z1 || z == z2;
                boolean corner = edgeX && edgeZ;
                boolean wall = edgeX || edgeZ;
                place(world, chunkBox, x, rimY, z, wall
                        ? ChimeraPalette.hutWall(decorSeed, x, rimY, z) : class_2246.field_37556.method_9564());
                for (int y = rimY + 1; y <= rimY + 3; y++) {
                    var s = corner ? ChimeraPalette.log(decorSeed, x, y, z)
                            : wall ? ChimeraPalette.hutWall(decorSeed, x, y, z)
                            : class_2246.field_10124.method_9564();
                    place(world, chunkBox, x, y, z, s);
                }
            }
        }

        // Doorway: two blocks of air above the door's floor tile.
        place(world, chunkBox, door.method_10263(), rimY + 1, door.method_10260(), class_2246.field_10124.method_9564());
        place(world, chunkBox, door.method_10263(), rimY + 2, door.method_10260(), class_2246.field_10124.method_9564());

        // Roof: a plank ridge down the middle capped with slabs, slabs elsewhere.
        int midX = (x1 + x2) / 2;
        int midZ = (z1 + z2) / 2;
        var slab = class_2246.field_10071.method_9564().method_11657(class_2482.field_11501, class_2771.field_12681);
        // The loop runs one block past each wall to give a one-block slab overhang at rimY+4;
        // ridge cells must also lie inside the walls, so the ridge line's ends in the overhang get
        // plain slabs.
        for (int x = x1 - 1; x <= x2 + 1; x++) {
            for (int z = z1 - 1; z <= z2 + 1; z++) {
                // With sizeX 7 and sizeZ 5 the ridge runs along X on the row z == midZ.
                boolean ridge = alongX ? z == midZ : x == midX;
                if (ridge && x >= x1 && x <= x2 && z >= z1 && z <= z2) {
                    place(world, chunkBox, x, rimY + 4, z, ChimeraPalette.planks(decorSeed, x, rimY + 4, z));
                    place(world, chunkBox, x, rimY + 5, z, slab);
                } else {
                    place(world, chunkBox, x, rimY + 4, z, slab);
                }
            }
        }

        // Furniture goes against the wall farthest from the door.
        class_2350 in = facing().method_10153();
        // back is the door cell moved inward by the footprint size along in minus 2; with a depth
        // of 7 that is 5 cells, landing on the interior cell next to the far wall.
        class_2338 back = door.method_10079(in, (in.method_10166() == class_2350.class_2351.field_11048
                ? feature.sizeX() : feature.sizeZ()) - 2);
        // side runs along the back wall; the two field_10473 blocks go at back and one step along
        // side.
        class_2350 side = in.method_10170();
        place(world, chunkBox, back.method_10263(), rimY + 1, back.method_10260(), class_2246.field_10473.method_9564());
        var bed2 = back.method_10093(side);
        place(world, chunkBox, bed2.method_10263(), rimY + 1, bed2.method_10260(), class_2246.field_10473.method_9564());
        // Width across the door axis minus 3, halved; a width of 7 gives 2, so the work block and
        // the barrel sit two cells either side of back.
        int interiorHalf = ((in.method_10166() == class_2350.class_2351.field_11048
                ? feature.sizeZ() : feature.sizeX()) - 3) / 2;
        class_2338 workCorner = back.method_10079(side.method_10153(), interiorHalf);
        // A hash below 8 picks the first block; otherwise the second is placed turned to the
        // door's facing.
        var work = ChimeraPalette.hash(decorSeed, 0, 2, 0) < 8
                ? class_2246.field_9980.method_9564()
                : class_2246.field_16334.method_9564().method_11657(class_2741.field_12481, facing());
        place(world, chunkBox, workCorner.method_10263(), rimY + 1, workCorner.method_10260(), work);
        // Large huts always get the barrel, other huts only when the hash check passes; it sits
        // one step toward the door from the side-wall end of the back row.
        if (ChimeraPalette.hash(decorSeed, 0, 3, 0) < 8 || feature.kind() == PitLayout.FeatureKind.HUT_LARGE) {
            class_2338 barrel = back.method_10079(side, interiorHalf).method_10093(facing());
            ChimeraPalette.placeBarrel(world, chunkBox,
                    new class_2338(barrel.method_10263(), rimY + 1, barrel.method_10260()), decorSeed);
        }
        // Medium and large huts get a block with field_16545 set true at the centre of rimY+3,
        // just under the roof.
        if (feature.kind() != PitLayout.FeatureKind.HUT_SMALL) {
            int cx = (x1 + x2) / 2;
            int cz = (z1 + z2) / 2;
            place(world, chunkBox, cx, rimY + 3, cz, class_2246.field_16541.method_9564()
                    .method_11657(class_3749.field_16545, true));
        }
        if (feature.kind() == PitLayout.FeatureKind.HUT_LARGE) {
            // A banner hung on the back wall.
            ChimeraPalette.placeWallBanner(world, chunkBox,
                    new class_2338(back.method_10263(), rimY + 2, back.method_10260()), facing(), decorSeed);
        }
    }

    /** A fenced pen with a gate, hay bales, a trough and a few animals. */
    private void pen(class_5281 world, class_3341 chunkBox) {
        int x1 = feature.minX();
        int x2 = feature.maxX();
        int z1 = feature.minZ();
        int z2 = feature.maxZ();
        class_2338 gate = doorway();

        // Interior cells get ground at rimY; edge cells leave rimY as it is and get a fence at
        // rimY+1, except the doorway cell, which gets a gate turned to the facing.
        for (int x = x1; x <= x2; x++) {
            for (int z = z1; z <= z2; z++) {
                boolean edge = x == x1 || x == x2 || z == z1 || z == z2;
                if (!edge) {
                    // The yard floor mixes two ground blocks.
                    place(world, chunkBox, x, rimY, z, ChimeraPalette.hash(decorSeed, x, 0, z) < 6
                            ? class_2246.field_10253.method_9564() : class_2246.field_10219.method_9564());
                } else {
                    boolean isGate = x == gate.method_10263() && z == gate.method_10260();
                    place(world, chunkBox, x, rimY + 1, z, isGate
                            ? class_2246.field_10291.method_9564().method_11657(class_2349.field_11177, facing())
                            : class_2246.field_10020.method_9564());
                }
            }
        }

        // Hay bales and a trough against the back wall.
        class_2350 in = facing().method_10153();
        // Same back-row offset as in hut: the gate cell moved depth minus 2 cells inward.
        class_2338 back = gate.method_10079(in, (in.method_10166() == class_2350.class_2351.field_11048
                ? feature.sizeX() : feature.sizeZ()) - 2);
        class_2350 side = in.method_10170();
        // Hay sits two cells along side and stacks two high there, with one more bale a cell
        // nearer the middle; the trough, level 3, goes two cells the other way from back.
        class_2338 hay = back.method_10079(side, 2);
        place(world, chunkBox, hay.method_10263(), rimY + 1, hay.method_10260(), class_2246.field_10359.method_9564());
        place(world, chunkBox, hay.method_10263(), rimY + 2, hay.method_10260(), class_2246.field_10359.method_9564());
        class_2338 hay2 = hay.method_10093(side.method_10153());
        place(world, chunkBox, hay2.method_10263(), rimY + 1, hay2.method_10260(), class_2246.field_10359.method_9564());
        class_2338 trough = back.method_10079(side.method_10153(), 2);
        place(world, chunkBox, trough.method_10263(), rimY + 1, trough.method_10260(),
                class_2246.field_27097.method_9564().method_11657(class_5556.field_27206, 3));

        // Animals spawn only while generating the chunk that holds the pen's centre.
        int cx = (x1 + x2) / 2;
        int cz = (z1 + z2) / 2;
        // The pen is drawn in every chunk it overlaps, but only the pass whose chunk box holds the
        // centre creates animals, so they are not duplicated.
        if (!chunkBox.method_14662(new class_2338(cx, rimY + 1, cz))) {
            return;
        }
        // Type and count hash at fixed y values 1 and 2 so they vary independently; count is 2
        // plus hash % 2, so a hash of 5 gives 3 animals.
        class_1299<? extends class_1308> type = switch (ChimeraPalette.hash(decorSeed, cx, 1, cz) % 3) {
            case 0 -> class_1299.field_30052;
            case 1 -> class_1299.field_6093;
            default -> class_1299.field_6115;
        };
        int count = 2 + ChimeraPalette.hash(decorSeed, cx, 2, cz) % 2;
        for (int i = 0; i < count; i++) {
            class_1308 mob = type.method_5883(world.method_8410());
            // A null from the entity factory just skips that mob.
            if (mob != null) {
                // Mobs line up along X at offsets -1, 0 and +1 from the centre cell, each turned
                // i*90 degrees.
                mob.method_5808(cx + 0.5 + (i - 1), rimY + 1, cz + 0.5, i * 90f, 0f);
                mob.method_5943(world, world.method_8404(new class_2338(cx, rimY + 1, cz)),
                        class_3730.field_16474, null);
                mob.method_5971();
                world.method_30771(mob);
            }
        }
    }

    /** A ring of slabs around a lit campfire. */
    private void firePit(class_5281 world, class_3341 chunkBox) {
        // The centre is the min corner plus one, so the 3x3 ring spans minX to minX+2; the centre
        // gets ground at rimY with the lit campfire above it, and the other eight cells get bottom
        // slabs at rimY+1.
        int cx = feature.minX() + 1;
        int cz = feature.minZ() + 1;
        var slab = class_2246.field_10351.method_9564().method_11657(class_2482.field_11501, class_2771.field_12681);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) {
                    place(world, chunkBox, cx, rimY, cz, class_2246.field_10253.method_9564());
                    place(world, chunkBox, cx, rimY + 1, cz, class_2246.field_17350.method_9564()
                            .method_11657(class_3922.field_17352, true));
                } else {
                    place(world, chunkBox, cx + dx, rimY + 1, cz + dz, slab);
                }
            }
        }
    }

    /** A fence pole topped with a trophy block. */
    private void trophyPole(class_5281 world, class_3341 chunkBox) {
        int x = feature.minX();
        int z = feature.minZ();
        place(world, chunkBox, x, rimY, z, class_2246.field_10445.method_9564());
        for (int y = rimY + 1; y <= rimY + 3; y++) {
            place(world, chunkBox, x, y, z, class_2246.field_10020.method_9564());
        }
        // Gives a value in 0..15: facing 0 gives 8, facing 1 gives 12, and facing 3 wraps 20 round
        // to 4.
        int rot = Math.floorMod(feature.facing() * 4 + 8, 16);
        // hash % 4 of 0 or 1 picks the first two tops; 2, 3 and any negative remainder fall to the
        // rotated block.
        var top = switch (ChimeraPalette.hash(decorSeed, x, 0, z) % 4) {
            case 0 -> class_2246.field_10166.method_9564();
            case 1 -> class_2246.field_10147.method_9564().method_11657(class_2741.field_12481, facing());
            default -> class_2246.field_10481.method_9564().method_11657(class_2484.field_11505, rot);
        };
        place(world, chunkBox, x, rimY + 4, z, top);
    }

    /** A fence pole with a banner on top. */
    private void bannerPole(class_5281 world, class_3341 chunkBox) {
        int x = feature.minX();
        int z = feature.minZ();
        for (int y = rimY + 1; y <= rimY + 3; y++) {
            place(world, chunkBox, x, y, z, class_2246.field_10020.method_9564());
        }
        // Same rotation formula as trophyPole, so banner poles and rotated trophy tops turn alike
        // for one facing.
        int rot = Math.floorMod(feature.facing() * 4 + 8, 16);
        ChimeraPalette.placeBanner(world, chunkBox, new class_2338(x, rimY + 4, z), rot, decorSeed);
    }

    /**
     * Every builder writes through this wrapper, which hands the current chunk box on to
     * PieceBlocks.place with each block.
     */
    private void place(class_5281 world, class_3341 chunkBox, int x, int y, int z, class_2680 state) {
        PieceBlocks.place(world, chunkBox, x, y, z, state);
    }
}
