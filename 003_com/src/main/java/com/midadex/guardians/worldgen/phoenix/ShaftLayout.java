package com.midadex.guardians.worldgen.phoenix;

import java.util.ArrayList;
import java.util.List;

/**
 * The planned forge shaft: one run of catwalk sectors per tier, each ending in a stairwell down to
 * the next tier, the rooms set along the runs and the dressing of the sectors off the route.
 * Nothing here touches a block.
 */
public record ShaftLayout(ShaftGrid grid, List<TierRun> runs, List<Room> rooms, List<Dressing> dressing) {

    public enum RoomKind { START, ARENA, FORGE }

    /** A room set into the wall behind one sector of one tier. */
    public record Room(int tier, int sector, RoomKind kind) {
    }

    /**
     * The catwalk of one tier: {@code length} sectors from {@code startSector}, stepping by
     * {@code dir} (+1 or -1). Sector numbers are not wrapped; callers wrap them.
     */
    public record TierRun(int tier, int startSector, int dir, int length) {

        public int sector(int i) {
            return startSector + dir * i;
        }

        /** The run's last sector, where the stairwell leads down and the next tier's run begins. */
        public int stairSector() {
            return sector(length - 1);
        }
    }

    /**
     * A dressing element in a sector off the route. {@code anchorDir} is -1 or +1 for a broken
     * stub (the side of the route sector it hangs from), otherwise 0.
     */
    public record Dressing(int tier, int sector, DressingKind kind, int anchorDir) {
    }

    public enum DressingKind { ROOST, LAVA_CHANNEL, BROKEN_STUB, CRUCIBLE, SPILL }

    /** The entry room on tier 0; the planner always adds it first. */
    public Room startRoom() {
        for (Room room : rooms) {
            if (room.kind() == RoomKind.START) {
                return room;
            }
        }
        throw new IllegalStateException("Shaft layout without a start room");
    }

    /** The same plan on another grid (e.g. with a lowered floor). */
    public ShaftLayout withGrid(ShaftGrid newGrid) {
        return new ShaftLayout(newGrid, runs, rooms, dressing);
    }

    /** The sector where the last stairwell reaches the floor deck and the causeway starts. */
    public int bottomSector() {
        return grid.wrap(runs.get(runs.size() - 1).stairSector());
    }

    /** Catwalk cells along the whole route, one per sector per tier. */
    public int routeCells() {
        int n = 0;
        for (TierRun run : runs) {
            n += run.length();
        }
        return n;
    }

    public long count(RoomKind kind) {
        return rooms.stream().filter(r -> r.kind() == kind).count();
    }

    /**
     * Text map, one row per tier (tier 0, the top, first) and a last row for the floor deck; one
     * 3-character cell per sector. First character: {@code =} catwalk, {@code v} the stairwell
     * down, {@code .} off the route. Second: the room ({@code S A F}) or the dressing
     * ({@code r l b c s}) of that cell. The floor row shows {@code B} where the causeway leaves.
     */
    public List<String> render() {
        int n = grid.sectors();
        List<String> out = new ArrayList<>();
        StringBuilder head = new StringBuilder("     ");
        for (int s = 0; s < n; s++) {
            head.append(String.format("%-3d", s));
        }
        out.add(head.toString().stripTrailing());
        for (int t = 0; t < grid.tiers(); t++) {
            char[][] cells = new char[n][2];
            for (char[] c : cells) {
                c[0] = '.';
                c[1] = ' ';
            }
            for (TierRun run : runs) {
                if (run.tier() != t) {
                    continue;
                }
                for (int i = 0; i < run.length(); i++) {
                    cells[grid.wrap(run.sector(i))][0] = '=';
                }
                cells[grid.wrap(run.stairSector())][0] = 'v';
            }
            for (Room room : rooms) {
                if (room.tier() == t) {
                    cells[grid.wrap(room.sector())][1] = switch (room.kind()) {
                        case START -> 'S';
                        case ARENA -> 'A';
                        case FORGE -> 'F';
                    };
                }
            }
            for (Dressing d : dressing) {
                if (d.tier() == t) {
                    cells[grid.wrap(d.sector())][1] = switch (d.kind()) {
                        case ROOST -> 'r';
                        case LAVA_CHANNEL -> 'l';
                        case BROKEN_STUB -> 'b';
                        case CRUCIBLE -> 'c';
                        case SPILL -> 's';
                    };
                }
            }
            StringBuilder row = new StringBuilder(String.format("t%-3d ", t));
            for (char[] c : cells) {
                row.append(c[0]).append(c[1]).append(' ');
            }
            out.add(row.toString().stripTrailing());
        }
        StringBuilder floor = new StringBuilder("deck ");
        for (int s = 0; s < n; s++) {
            floor.append(s == bottomSector() ? "B  " : "   ");
        }
        out.add(floor.toString().stripTrailing());
        return out;
    }
}
