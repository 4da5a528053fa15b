/*
 * Builds the pieces for a decided maze: one arena piece boxed around the grid centre, one piece
 * carrying the whole layout, then one dressing piece per reward set at its cell centre on the
 * floor height. A single running seed gives each piece its own value in list order, and the entry
 * helpers give the block column just outside the gate.
 */
package com.midadex.guardians.worldgen.minotaur;

import com.midadex.guardians.worldgen.piece.LabyrinthDressingPiece;
import com.midadex.guardians.worldgen.piece.LabyrinthPiece;
import com.midadex.guardians.worldgen.piece.MinotaurMazePiece;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2350;
import net.minecraft.class_3341;
import net.minecraft.class_3443;

/**
 * Turns a LabyrinthLayout into the pieces that build it: the torus arena, one
 * floor piece for the whole maze, and a small piece for each furnished cell.
 */
public final class LabyrinthRealizer {

    private LabyrinthRealizer() {}

    public static List<class_3443> realize(LabyrinthLayout layout, MinotaurMazePiece.PaletteKind palette, long seedBase) {
        RingGrid grid = layout.grid();
        // A one-element array lets the seed be bumped after each piece; with two rewards the
        // pieces get seedBase through seedBase + 3 in list order.
        long[] seed = new long[]{seedBase};
        List<class_3443> pieces = new ArrayList<>();
        int half = 17;
        // The box spans 35 blocks in x and z (centre ± 17) and 12 blocks up from the floor.
        class_3341 torus = new class_3341(grid.centreX() - half, grid.floorY(), grid.centreZ() - half,
                grid.centreX() + half, grid.floorY() + 12 - 1,
                grid.centreZ() + half);
        pieces.add(new MinotaurMazePiece(MinotaurMazePiece.RoomKind.TORUS, torus,
                class_2350.field_11035, seed[0]++, bitFor(layout.arenaDir()), palette));
        pieces.add(new LabyrinthPiece(layout, palette, seed[0]++));
        for (LabyrinthLayout.Reward reward : layout.rewards()) {
            int k = grid.ringOfIndex(reward.cell());
            int j = grid.sectorOfIndex(reward.cell());
            pieces.add(new LabyrinthDressingPiece(reward.kind(),
                    grid.cellX(k, j), grid.floorY(), grid.cellZ(k, j), seed[0]++));
        }
        return pieces;
    }

    /** The walk-in block, out from the centre along the gate's angle. */
    public static int entryX(LabyrinthLayout layout) {
        RingGrid g = layout.grid();
        // Goes 6 blocks past entryStart along the gate angle; with centreX 100, entryStart 40 and
        // angle 0 this rounds to 146.
        return (int) Math.round(g.centreX() + (g.entryStart() + 6.0) * Math.cos(layout.gateAngle()));
    }

    public static int entryZ(LabyrinthLayout layout) {
        RingGrid g = layout.grid();
        return (int) Math.round(g.centreZ() + (g.entryStart() + 6.0) * Math.sin(layout.gateAngle()));
    }

    /**
     * Gives each of four faces a distinct bit; any other face yields 0.
     */
    private static int bitFor(class_2350 face) {
        return switch (face) {
            case field_11043 -> 1;
            case field_11035 -> 2;
            case field_11034 -> 4;
            case field_11039 -> 8;
            default -> 0;
        };
    }
}
