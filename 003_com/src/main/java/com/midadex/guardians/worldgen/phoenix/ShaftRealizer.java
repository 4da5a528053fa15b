/*
 * Turns a finished shaft layout into the ordered list of structure pieces: the shaft shell, then
 * dressing, rooms, stairwells, one doorway per room, a catwalk for each sector a tier run covers,
 * the causeway at the bottom sector and finally the boss platform. All pieces draw from one
 * running seed counter, so piece seeds run seedBase, seedBase+1 and so on in exactly this order;
 * moving or inserting a piece shifts the seed of every piece after it. Box geometry comes from
 * ShaftGrid, ShaftBoxes and PhoenixFeaturePiece.
 */
package com.midadex.guardians.worldgen.phoenix;

import com.midadex.guardians.worldgen.piece.PhoenixDressingPiece;
import com.midadex.guardians.worldgen.piece.PhoenixFeaturePiece;
import com.midadex.guardians.worldgen.piece.PhoenixForgePiece;
import com.midadex.guardians.worldgen.piece.PhoenixShaftPiece;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2350;
import net.minecraft.class_3341;
import net.minecraft.class_3443;

/**
 * Realizes a {@link ShaftLayout} into the list of structure pieces the structure places.
 */
public final class ShaftRealizer {

    /**
     * The private constructor keeps this holder of one static entry point from being instantiated.
     */
    private ShaftRealizer() {
    }

    public static List<class_3443> realize(ShaftLayout layout, PhoenixForgePiece.PaletteKind palette, long seedBase) {
        ShaftGrid grid = layout.grid();
        // A one-element array lets each constructor call take and bump the counter inline; with
        // seedBase 100 the shell gets 100 and the first dressing piece 101.
        long[] seed = {seedBase};
        List<class_3443> pieces = new ArrayList<>();

        // The shaft shell.
        pieces.add(new PhoenixShaftPiece(grid, palette, seed[0]++));

        for (ShaftLayout.Dressing d : layout.dressing()) {
            pieces.add(new PhoenixDressingPiece(d.kind(), grid, d.sector(), d.tier(), d.anchorDir(), palette, seed[0]++));
        }

        // Rooms, each opening toward the shaft.
        for (ShaftLayout.Room room : layout.rooms()) {
            class_3341 box = ShaftBoxes.roomInterior(grid, room);
            // cardinal points outward from the shaft centre, so its opposite faces the shaft; a
            // sector whose centre ray is due +X gives an outward east and a room opening west.
            class_2350 towardShaft = grid.cardinal(room.sector()).method_10153();
            PhoenixForgePiece.RoomKind kind = switch (room.kind()) {
                case START -> PhoenixForgePiece.RoomKind.START;
                case ARENA -> PhoenixForgePiece.RoomKind.CROSS_ROOM;
                case FORGE -> PhoenixForgePiece.RoomKind.SIDE_FORGE;
            };
            // The opening bit comes from the same toward-shaft face, so a west-opening room gets
            // bit 8.
            pieces.add(new PhoenixForgePiece(kind, box, towardShaft, seed[0]++, bitFor(towardShaft), palette));
        }

        for (ShaftLayout.TierRun run : layout.runs()) {
            // Wrapping puts the stair sector on [0, sectors); with 8 sectors a stored -1 becomes
            // 7.
            int s = grid.wrap(run.stairSector());
            pieces.add(new PhoenixFeaturePiece(PhoenixFeaturePiece.Kind.STAIRWELL,
                    ShaftBoxes.stairwell(grid, s, run.tier()), grid, s, run.tier(), palette, seed[0]++));
        }
        // One doorway per room.
        for (ShaftLayout.Room room : layout.rooms()) {
            pieces.add(new PhoenixFeaturePiece(PhoenixFeaturePiece.Kind.DOOR, ShaftBoxes.door(grid, room), grid,
                    room.sector(), room.tier(), palette, seed[0]++));
        }

        // The catwalks, then the causeway at the bottom, then the boss platform.
        for (ShaftLayout.TierRun run : layout.runs()) {
            for (int i = 0; i < run.length(); i++) {
                // Each covered sector is wrapped the same way and all of a run's catwalks share
                // its tier.
                int s = grid.wrap(run.sector(i));
                pieces.add(new PhoenixFeaturePiece(PhoenixFeaturePiece.Kind.CATWALK,
                        PhoenixFeaturePiece.catwalkBox(grid, s, run.tier()), grid, s, run.tier(), palette, seed[0]++));
            }
        }
        int bottom = layout.bottomSector();
        // Tier index grid.tiers() maps through tierY to floorY itself, the lowest level, since
        // tier 0 is the highest.
        pieces.add(new PhoenixFeaturePiece(PhoenixFeaturePiece.Kind.CAUSEWAY,
                PhoenixFeaturePiece.causewayBox(grid, bottom), grid, bottom, grid.tiers(), palette, seed[0]++));
        // The last piece takes seed[0] without incrementing because nothing follows it.
        pieces.add(new PhoenixFeaturePiece(PhoenixFeaturePiece.Kind.BOSS_PLATFORM, PhoenixFeaturePiece.bossBox(grid),
                grid, bottom, grid.tiers(), palette, seed[0]));

        return pieces;
    }

    /** Opening bit for a room face: north 1, south 2, east 4, west 8. */
    private static int bitFor(class_2350 face) {
        // cardinal returns only these four faces and their opposites are among them, so realize
        // never hands a room the default 0.
        return switch (face) {
            case field_11043 -> 1;
            case field_11035 -> 2;
            case field_11034 -> 4;
            case field_11039 -> 8;
            default -> 0;
        };
    }
}
