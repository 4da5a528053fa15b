package com.midadex.guardians.worldgen.phoenix;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_3341;
import net.minecraft.class_5819;

/**
 * Plans one forge shaft: for each tier, a run of sectors in one direction
 * around the well ending in a stairwell down to the next tier, plus arena and
 * forge rooms along the runs and dressing for the sectors off the route.
 */
public final class DescentPlanner {
    /** Bounds of a tier's run length, in sectors. */
    private static final int MIN_RUN = 3;
    private static final int MAX_RUN = 6;
    /** Forges allowed beyond {@code arenaCount}. */
    private static final int MAX_FORGE_EXTRA = 2;

    private DescentPlanner() {
    }

    /** Plans one shaft: a single descending spiral over the tiers plus its arenas, forges and dressing. */
    public static ShaftLayout plan(ShaftGrid grid, class_5819 random, int arenaCount,
                                   float forgeChance, float turnBias) {
        List<ShaftLayout.TierRun> runs = new ArrayList<>();
        List<class_3341> reserved = new ArrayList<>();
        Set<Long> used = new HashSet<>();

        // Every random draw below happens in a fixed order, so the same random state gives the
        // same layout. Adding, removing or reordering a draw shifts every later pick.
        int entry = random.method_43048(grid.sectors());
        int dir = random.method_43056() ? 1 : -1;
        List<ShaftLayout.Room> rooms = new ArrayList<>();
        ShaftLayout.Room start = new ShaftLayout.Room(0, entry, ShaftLayout.RoomKind.START);
        rooms.add(start);
        // The start room is reserved before any stairwell, so tier 0's stair is steered away from
        // it.
        reserved.add(ShaftBoxes.room(grid, start));

        for (int t = 0; t < grid.tiers(); t++) {
            // Tier 0 keeps the random direction. Each later tier reverses, with probability
            // turnBias, the direction the previous tier actually used.
            if (t > 0 && random.method_43057() < turnBias) {
                dir = -dir;
            }
            int span = MAX_RUN - MIN_RUN + 1;
            int firstLength = MIN_RUN + random.method_43048(span);
            ShaftLayout.TierRun run = null;
            // The preferred direction is tried at every length before the reverse is tried.
            for (int flip = 0; flip < 2 && run == null; flip++) {
                int d = flip == 0 ? dir : -dir;
                for (int k = 0; k < span; k++) {
                    // Tries each length once, starting at firstLength and wrapping; with span 4
                    // and firstLength 5 the order is 5, 6, 3, 4.
                    int length = MIN_RUN + Math.floorMod(firstLength - MIN_RUN + k, span);
                    ShaftLayout.TierRun candidate = new ShaftLayout.TierRun(t, grid.wrap(entry), d, length);
                    // take the first direction and length whose stairwell clears every reserved box
                    class_3341 stair = ShaftBoxes.stairwell(grid, grid.wrap(candidate.stairSector()), t);
                    if (!intersectsAny(stair, reserved)) {
                        run = candidate;
                        break;
                    }
                }
            }
            if (run == null) {
                // nothing fits in either direction at any length: accept an
                // overlap this tier so the shaft still generates
                run = new ShaftLayout.TierRun(t, grid.wrap(entry), dir, firstLength);
            }
            // Carries the chosen direction forward, so a reversal forced by a blocked stair
            // becomes the baseline for the next tier.
            dir = run.dir();
            runs.add(run);
            for (int i = 0; i < run.length(); i++) {
                used.add(key(t, grid.wrap(run.sector(i))));
            }
            reserved.add(ShaftBoxes.stairwell(grid, grid.wrap(run.stairSector()), t));
            // The next tier starts at this tier's stair sector; entry is kept unwrapped and
            // wrapped at each use.
            entry = run.stairSector();
        }

        // arena alcoves, spaced apart vertically and by sector
        List<int[]> middles = new ArrayList<>();
        for (ShaftLayout.TierRun run : runs) {
            // Skips the first and last sector of each run. A run is at least 3 long, so every run
            // gives at least one middle cell.
            for (int i = 1; i < run.length() - 1; i++) {
                middles.add(new int[]{run.tier(), grid.wrap(run.sector(i))});
            }
        }
        List<ShaftLayout.Room> arenas = new ArrayList<>();
        int n = middles.size();
        // spread the arenas evenly along the whole visit sequence, taking the
        // next usable cell after each ideal position
        for (int k = 0; k < arenaCount && n > 0; k++) {
            // Example: n = 12 and arenaCount = 3 give ideal cells 2, 6 and 10. This division is
            // reached only when arenaCount > 0.
            int ideal = Math.round((k + 0.5f) * n / arenaCount);
            // Scans forward with wraparound. If none of the n cells fits, this arena is dropped,
            // so fewer than arenaCount arenas can result.
            for (int step = 0; step < n; step++) {
                int[] cell = middles.get(Math.floorMod(ideal + step, n));
                ShaftLayout.Room room = new ShaftLayout.Room(cell[0], cell[1], ShaftLayout.RoomKind.ARENA);
                if (hasRoom(rooms, cell) || tooCloseToArena(grid, room, arenas)) {
                    continue;
                }
                class_3341 box = ShaftBoxes.room(grid, room);
                if (!intersectsAny(box, reserved)) {
                    rooms.add(room);
                    arenas.add(room);
                    reserved.add(box);
                    break;
                }
            }
        }

        // each free middle cell becomes a forge with probability forgeChance,
        // up to arenaCount + MAX_FORGE_EXTRA forges
        int forges = 0;
        for (int[] cell : middles) {
            // The cap is checked before the draw, so once it is reached no more random values are
            // used here.
            if (forges >= arenaCount + MAX_FORGE_EXTRA) {
                break;
            }
            if (hasRoom(rooms, cell)) {
                continue;
            }
            // Occupied cells are skipped first, so only free cells consume a random value.
            if (random.method_43057() >= forgeChance) {
                continue;
            }
            ShaftLayout.Room room = new ShaftLayout.Room(cell[0], cell[1], ShaftLayout.RoomKind.FORGE);
            class_3341 box = ShaftBoxes.room(grid, room);
            if (intersectsAny(box, reserved)) {
                continue;
            }
            rooms.add(room);
            reserved.add(box);
            forges++;
        }

        // dressing for the sectors off the route
        List<ShaftLayout.Dressing> dressing = new ArrayList<>();
        for (int t = 0; t < grid.tiers(); t++) {
            for (int s = 0; s < grid.sectors(); s++) {
                if (used.contains(key(t, s))) {
                    continue;
                }
                // remember which neighbouring sector lies on the route, for broken stubs
                int anchor = 0;
                if (used.contains(key(t, grid.wrap(s - 1)))) {
                    anchor = -1;
                } else if (used.contains(key(t, grid.wrap(s + 1)))) {
                    anchor = 1;
                }
                ShaftLayout.DressingKind kind = pickDressing(random, grid, t, anchor != 0);
                if (kind != null) {
                    dressing.add(new ShaftLayout.Dressing(t, s, kind,
                            kind == ShaftLayout.DressingKind.BROKEN_STUB ? anchor : 0));
                }
            }
        }

        // The returned lists are unmodifiable copies.
        return new ShaftLayout(grid, List.copyOf(runs), List.copyOf(rooms), List.copyOf(dressing));
    }

    private static boolean tooCloseToArena(ShaftGrid grid, ShaftLayout.Room room, List<ShaftLayout.Room> arenas) {
        for (ShaftLayout.Room a : arenas) {
            // Ring distance, taking the shorter way round; with 8 sectors, sectors 0 and 7 are 1
            // apart.
            int ds = Math.abs(grid.wrap(a.sector() - room.sector()));
            ds = Math.min(ds, grid.sectors() - ds);
            int dt = Math.abs(a.tier() - room.tier());
            // Arenas may not share a tier within one sector of each other, nor sit directly above
            // or below on the next tier.
            if (dt == 0 && ds <= 1) {
                return true;
            }
            if (dt == 1 && ds == 0) {
                return true;
            }
        }
        return false;
    }

    private static ShaftLayout.DressingKind pickDressing(class_5819 random, ShaftGrid grid,
                                                         int tier, boolean besideRoute) {
        List<ShaftLayout.DressingKind> pool = new ArrayList<>();
        addN(pool, ShaftLayout.DressingKind.ROOST, 3);
        addN(pool, ShaftLayout.DressingKind.LAVA_CHANNEL, 3);
        // a broken stub may only hang beside a sector on the route
        if (besideRoute) {
            addN(pool, ShaftLayout.DressingKind.BROKEN_STUB, 2);
        }
        // crucibles only on tiers at least 16 blocks above the floor
        if (grid.tierY(tier) - grid.floorY() >= 16) {
            addN(pool, ShaftLayout.DressingKind.CRUCIBLE, 2);
        }
        addN(pool, ShaftLayout.DressingKind.SPILL, 2);
        addN(pool, null, 3); // leave the cell empty
        // The pool holds 11 to 15 entries. With every kind allowed, 3 of 15 entries are null, so
        // one pick in five leaves the sector bare.
        return pool.get(random.method_43048(pool.size()));
    }

    private static void addN(List<ShaftLayout.DressingKind> pool, ShaftLayout.DressingKind kind, int n) {
        for (int i = 0; i < n; i++) {
            pool.add(kind);
        }
    }

    private static boolean hasRoom(List<ShaftLayout.Room> rooms, int[] cell) {
        for (ShaftLayout.Room r : rooms) {
            if (r.tier() == cell[0] && r.sector() == cell[1]) {
                return true;
            }
        }
        return false;
    }

    private static boolean intersectsAny(class_3341 box, List<class_3341> reserved) {
        for (class_3341 r : reserved) {
            if (box.method_14657(r)) {
                return true;
            }
        }
        return false;
    }

    private static long key(int tier, int sector) {
        // Masking stops a negative sector from filling the tier bits, so distinct (tier, sector)
        // pairs give distinct keys.
        return ((long) tier << 32) | (sector & 0xFFFFFFFFL);
    }
}
