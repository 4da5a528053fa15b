package com.midadex.guardians.worldgen.piece;

import com.midadex.guardians.registry.ModStructurePieceTypes;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2399;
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
 * The way down: a 3x3 shaft with a ladder from the surface to the dungeon's entry floor, walled
 * in the dungeon's own stone where it passes through rock, and crowned at the surface by a low
 * ring with one gap and two lanterns so it can be found.
 */
public class EntranceShaftPiece extends class_3443 {

    /** Which dungeon the shaft serves; picks the wall materials. Saved by name(). */
    public enum DungeonKind { HYDRA, PHOENIX, MINOTAUR }

    /** Half-width of the walled shaft: a 3x3 hole inside a one-block wall. */
    private static final int HALF = 2;

    private final DungeonKind kind;
    private final int x;
    private final int z;
    /** The dungeon floor the shaft stands on; it is kept. */
    private final int bottomY;
    /** The first air block above the ground at the shaft column. */
    private final int surfaceY;
    /** The lowest block the shaft clears. */
    private final int openFromY;

    /** The shaft opens from the block above the dungeon floor. */
    public EntranceShaftPiece(DungeonKind kind, int x, int z, int bottomY, int surfaceY) {
        this(kind, x, z, bottomY, surfaceY, bottomY + 1);
    }

    public EntranceShaftPiece(DungeonKind kind, int x, int z, int bottomY, int surfaceY, int openFromY) {
        super(ModStructurePieceTypes.ENTRANCE_SHAFT_PIECE, 0, new class_3341(x - HALF, bottomY, z - HALF,
                x + HALF, Math.max(surfaceY, bottomY) + 2, z + HALF));
        this.method_14926(class_2350.field_11035);
        this.kind = kind;
        this.x = x;
        this.z = z;
        this.bottomY = bottomY;
        this.surfaceY = surfaceY;
        this.openFromY = openFromY;
    }

    private EntranceShaftPiece(class_2487 nbt) {
        super(ModStructurePieceTypes.ENTRANCE_SHAFT_PIECE, nbt);
        this.kind = DungeonKind.valueOf(nbt.method_10558("kind"));
        this.x = nbt.method_10550("x");
        this.z = nbt.method_10550("z");
        this.bottomY = nbt.method_10550("bottom");
        this.surfaceY = nbt.method_10550("surface");
        this.openFromY = nbt.method_10550("open_from");
    }

    public static EntranceShaftPiece fromNbt(class_6625 context, class_2487 nbt) {
        return new EntranceShaftPiece(nbt);
    }

    @Override
    protected void method_14943(class_6625 context, class_2487 nbt) {
        nbt.method_10582("kind", kind.name());
        nbt.method_10569("x", x);
        nbt.method_10569("z", z);
        nbt.method_10569("bottom", bottomY);
        nbt.method_10569("surface", surfaceY);
        nbt.method_10569("open_from", openFromY);
    }

    @Override
    public void method_14931(class_5281 world, class_5138 structureAccessor, class_2794 chunkGenerator,
                             class_5819 random, class_3341 chunkBox, class_1923 chunkPos, class_2338 pivot) {
        // The ladder hangs on the north inner wall, facing south into the shaft.
        class_2680 ladder = class_2246.field_9983.method_9564().method_11657(class_2399.field_11253, class_2350.field_11035);
        for (int dx = -HALF; dx <= HALF; dx++) {
            for (int dz = -HALF; dz <= HALF; dz++) {
                boolean wall = Math.abs(dx) == HALF || Math.abs(dz) == HALF;
                int bx = x + dx;
                int bz = z + dz;
                for (int y = openFromY; y < surfaceY; y++) {
                    if (!wall) {
                        place(world, chunkBox, bx, y, bz, dx == 0 && dz == -1 ? ladder : class_2246.field_10124.method_9564());
                    } else if (!world.method_8320(new class_2338(bx, y, bz)).method_26215()) {
                        // Walls only replace rock: where the shaft drops through a dungeon room,
                        // the room stays open around the ladder.
                        place(world, chunkBox, bx, y, bz, wallBlock(bx, y, bz));
                    }
                }
                // The ring above ground, open on the south side.
                if (wall) {
                    boolean gap = dz == HALF && Math.abs(dx) <= 1;
                    place(world, chunkBox, bx, surfaceY, bz, gap ? class_2246.field_10124.method_9564() : wallBlock(bx, surfaceY, bz));
                    if (Math.abs(dx) == HALF && dz == -HALF) {
                        place(world, chunkBox, bx, surfaceY + 1, bz,
                                class_2246.field_16541.method_9564().method_11657(class_3749.field_16545, false));
                    }
                } else {
                    place(world, chunkBox, bx, surfaceY, bz, dx == 0 && dz == -1 ? ladder : class_2246.field_10124.method_9564());
                }
            }
        }
    }

    /** The dungeon's stone, with a seeded scatter of its second block. */
    private class_2680 wallBlock(int bx, int y, int bz) {
        boolean alt = Math.floorMod(bx * 31 + y * 17 + bz * 13, 5) == 0;
        return switch (kind) {
            case HYDRA -> alt ? class_2246.field_10297.method_9564() : class_2246.field_10006.method_9564();
            case PHOENIX -> alt ? class_2246.field_23874.method_9564() : class_2246.field_10266.method_9564();
            case MINOTAUR -> alt ? class_2246.field_10065.method_9564() : class_2246.field_10056.method_9564();
        };
    }

    private void place(class_5281 world, class_3341 chunkBox, int bx, int y, int bz, class_2680 state) {
        PieceBlocks.place(world, chunkBox, bx, y, bz, state);
    }
}
