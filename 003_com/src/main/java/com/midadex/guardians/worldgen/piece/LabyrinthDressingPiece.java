package com.midadex.guardians.worldgen.piece;

import com.midadex.guardians.registry.ModStructurePieceTypes;
import com.midadex.guardians.worldgen.minotaur.LabyrinthLayout;
import com.midadex.guardians.worldgen.minotaur.MinotaurPalette;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_2794;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_3749;
import net.minecraft.class_5138;
import net.minecraft.class_5281;
import net.minecraft.class_5819;
import net.minecraft.class_6625;

/**
 * Dressing for a labyrinth reward cell: a chest, a rare chest, a spawner or a shrine,
 * set in a small footprint around the cell's centre.
 */
public class LabyrinthDressingPiece extends class_3443 {

    private final LabyrinthLayout.RewardKind kind;
    private final long decorSeed;

    /** The bounds span a 3x3 footprint centred on (x, z), from {@code floorY} up four blocks. */
    public LabyrinthDressingPiece(LabyrinthLayout.RewardKind kind, int x, int floorY, int z, long decorSeed) {
        // The box centre works out to exactly x and z, and its bottom layer is floorY. Dressing
        // starts at floorY+1, and a rare chest at floorY+2 stays inside the four layers.
        super(ModStructurePieceTypes.LABYRINTH_DRESSING_PIECE, 0,
                new class_3341(x - 1, floorY, z - 1, x + 1, floorY + 3, z + 1));
        // Nothing in this class reads the facing.
        this.method_14926(class_2350.field_11035);
        this.kind = kind;
        this.decorSeed = decorSeed;
    }

    private LabyrinthDressingPiece(class_2487 nbt) {
        super(ModStructurePieceTypes.LABYRINTH_DRESSING_PIECE, nbt);
        // kind has no fallback; an unknown name throws.
        this.kind = LabyrinthLayout.RewardKind.valueOf(nbt.method_10558("kind"));
        this.decorSeed = nbt.method_10537("decor_seed");
    }

    public static LabyrinthDressingPiece fromNbt(class_6625 ctx, class_2487 nbt) {
        return new LabyrinthDressingPiece(nbt);
    }

    @Override
    protected void method_14943(class_6625 ctx, class_2487 nbt) {
        nbt.method_10582("kind", this.kind.name());
        nbt.method_10544("decor_seed", this.decorSeed);
    }

    @Override
    public void method_14931(class_5281 world, class_5138 structureAccessor,
                             class_2794 chunkGenerator, class_5819 random, class_3341 chunkBox, class_1923 chunkPos, class_2338 pivot) {
        // Only decorSeed position hashes pick the dressing, never random, so every chunk computing
        // this piece places the same thing.
        int x = (field_15315.method_35415() + field_15315.method_35418()) / 2; // the centre of the footprint
        int z = (field_15315.method_35417() + field_15315.method_35420()) / 2;
        int y = field_15315.method_35416() + 1; // one above the bottom of the bounds
        switch (this.kind) {
            case CHEST -> {
                MinotaurMazePiece.placeMazeChest(world, chunkBox, x, y, z, false, this.decorSeed);
                scatterBones(world, chunkBox, x, y, z);
            }
            // RARE_CHEST scatters no bones, so its corner block at (+1, +1) never competes with a
            // bone spot.
            case RARE_CHEST -> {
                // The chest stands on a pedestal block, with an unlit block at one corner.
                place(world, chunkBox, x, y, z, class_2246.field_10552.method_9564());
                MinotaurMazePiece.placeMazeChest(world, chunkBox, x, y + 1, z, true, this.decorSeed);
                place(world, chunkBox, x + 1, y, z + 1, class_2246.field_22110.method_9564()
                        .method_11657(class_3749.field_16545, false));
            }
            case SPAWNER -> {
                MinotaurMazePiece.placeTrialSpawner(world, chunkBox, x, y, z, "minecraft:zombie", "minecraft:skeleton");
                scatterBones(world, chunkBox, x, y, z);
            }
            case SHRINE -> {
                // A pedestal topped by one of two blocks, chosen by hash.
                place(world, chunkBox, x, y, z, class_2246.field_10552.method_9564());
                // This hash passes the real y, unlike scatterBones' fixed 9, so the two choices
                // come from different streams.
                place(world, chunkBox, x, y + 1, z, MinotaurPalette.hash(this.decorSeed, x, y, z) < 8
                        ? class_2246.field_10166.method_9564() : class_2246.field_10487.method_9564());
                scatterBones(world, chunkBox, x, y, z);
            }
            default -> {
            }
        }
    }

    /** A few bone blocks scattered at the footprint's corners, only where the floor actually stands. */
    private void scatterBones(class_5281 world, class_3341 chunkBox, int x, int y, int z) {
        int[][] spots = {{-1, -1}, {1, -1}, {-1, 1}, {1, 1}};
        for (int[] s : spots) {
            // The world is read one below y, and corners over air get no bone.
            if (MinotaurPalette.hash(this.decorSeed, x + s[0], 9, z + s[1]) < 5
                    && !world.method_8320(new class_2338(x + s[0], y - 1, z + s[1])).method_26215()) {
                place(world, chunkBox, x + s[0], y, z + s[1], class_2246.field_10166.method_9564());
            }
        }
    }

    /**
     * Unlike HydraRuinPiece there is no bounds check. The calls here stay within x±1, z±1 and
     * floorY+1..floorY+2.
     */
    private void place(class_5281 world, class_3341 chunkBox, int x, int y, int z, class_2680 state) {
        PieceBlocks.place(world, chunkBox, x, y, z, state);
    }
}
