package com.midadex.guardians.worldgen.phoenix;

import net.minecraft.class_3341;

/**
 * The boxes used to plan and reserve the shaft's rooms, doors and stairwells,
 * all laid out along a sector's spoke.
 */
public final class ShaftBoxes {
    /** Stairwell half-width and extent along the spoke. */
    public static final int STAIR_HALF_WIDTH = 4;
    /**
     * U runs along the spoke; the stairwell spans -3..12 and starts at the same near end as the
     * door.
     */
    public static final int STAIR_NEAR_U = -3;
    public static final int STAIR_FAR_U = 12;

    /** Door opening dimensions. */
    public static final int DOOR_HALF_WIDTH = 2;
    public static final int DOOR_NEAR_U = -3;
    public static final int DOOR_HEIGHT = 5;

    private ShaftBoxes() {
    }

    public static int roomWidth(ShaftLayout.RoomKind kind) {
        return switch (kind) {
            case START, FORGE -> 13;
            case ARENA -> 17;
        };
    }

    public static int roomDepth(ShaftLayout.RoomKind kind) {
        return switch (kind) {
            case START -> 11;
            case FORGE -> 13;
            case ARENA -> 17;
        };
    }

    public static int roomHeight(ShaftLayout.RoomKind kind) {
        return kind == ShaftLayout.RoomKind.ARENA ? 8 : 7;
    }

    public static int roomStartU(ShaftGrid grid, ShaftLayout.RoomKind kind) {
        // Integer half-width: 13 gives 6 and 17 gives 8.
        return grid.roomStartU(roomWidth(kind) / 2);
    }

    public static class_3341 roomInterior(ShaftGrid grid, ShaftLayout.Room room) {
        int floor = grid.tierY(room.tier());
        int u0 = roomStartU(grid, room.kind());
        return grid.alongBox(room.sector(), u0, u0 + roomDepth(room.kind()) - 1,
                roomWidth(room.kind()) / 2, floor, floor + roomHeight(room.kind()) - 1);
    }

    /** Reserved footprint of a room: from the door's near end to the far wall,
     *  reaching six blocks below the floor up to the ceiling. */
    public static class_3341 room(ShaftGrid grid, ShaftLayout.Room room) {
        int floor = grid.tierY(room.tier());
        int u0 = roomStartU(grid, room.kind());
        // Starts at DOOR_NEAR_U so the door opening is reserved with the room; floor - 5 - 1 puts
        // the bottom six blocks below the floor.
        return grid.alongBox(room.sector(), DOOR_NEAR_U, u0 + roomDepth(room.kind()) - 1,
                roomWidth(room.kind()) / 2, floor - 5 - 1,
                floor + roomHeight(room.kind()) - 1);
    }

    public static class_3341 door(ShaftGrid grid, ShaftLayout.Room room) {
        int floor = grid.tierY(room.tier());
        int u0 = roomStartU(grid, room.kind());
        // Ends at u0 - 1, just short of the room interior. Vertically it spans floor to floor +
        // DOOR_HEIGHT, six rows inclusive.
        return grid.alongBox(room.sector(), DOOR_NEAR_U, u0 - 1,
                DOOR_HALF_WIDTH, floor, floor + DOOR_HEIGHT);
    }

    /**
     * The stairwell from a tier down to the next one, with headroom above the
     * upper tier's floor.
     */
    public static class_3341 stairwell(ShaftGrid grid, int sector, int tier) {
        int top = grid.tierY(tier);
        int bottom = grid.tierY(tier + 1);
        // Reaches one block under the lower tier's floor. At the top it stops at the same level as
        // a door on the upper tier.
        return grid.alongBox(sector, STAIR_NEAR_U, STAIR_FAR_U, STAIR_HALF_WIDTH,
                bottom - 1, top + DOOR_HEIGHT);
    }
}
