package com.midadex.guardians.worldgen.hydra;

import com.midadex.guardians.worldgen.piece.HydraHallPiece;
import com.midadex.guardians.worldgen.piece.HydraLairPiece;
import com.midadex.guardians.worldgen.piece.HydraRuinPiece;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2350;
import net.minecraft.class_3341;
import net.minecraft.class_3443;

/**
 * Turns a {@link LairLayout} into world-space pieces: a hall backdrop, a {@link HydraRuinPiece} per
 * {@link LairLayout.RuinSite}, a {@link HydraLairPiece.RoomKind#BRIDGE} strip between linked islands and from
 * the last island to the boss platform, one {@link HydraLairPiece} per island carrying its open doorways, and
 * the boss arena.
 */
public final class LayoutRealizer {
    /** Inset of an ordinary ruin's box within its cell. */
    private static final int RUIN_INSET = 2;
    /** Height of an ordinary ruin's box. */
    private static final int RUIN_HEIGHT = 10;

    private LayoutRealizer() {
    }

    /**
     * Seeds are handed out in piece order: hall, ruins, spine bridges, spur bridges, final bridge,
     * rooms, then boss. Reordering the steps changes every later piece's seed.
     */
    public static List<class_3443> realize(LairLayout layout, HydraLairPiece.PaletteKind palette, long seedBase) {
        HallGrid grid = layout.grid();
        // Array so addBridge can advance the shared seed counter.
        long[] seed = {seedBase};
        List<class_3443> pieces = new ArrayList<>();

        pieces.add(new HydraHallPiece(grid, palette, seed[0]++));

        // Every island's box, plus the open-side mask of each cell, filled in as bridges and ruins are placed.
        Map<Cell, class_3341> islands = new LinkedHashMap<>();
        // Insertion order keeps room pieces, and so their seeds, in the layout's island order from
        // run to run.
        layout.islandSizes().forEach((cell, size) -> islands.put(cell, grid.islandBox(cell, size)));
        Map<Cell, Integer> masks = new HashMap<>();

        // Floor-level target inside the boss span for the final bridge.
        class_3341 bossSpan = grid.bossSpanBox();
        // Shrinks the boss span by 4 on each horizontal side and flattens it to floor level. A
        // span of 0..40 in x gives a target of 4..36.
        int inset = 4;
        class_3341 bossPlatform = new class_3341(
                bossSpan.method_35415() + inset, grid.floorY(), bossSpan.method_35417() + inset,
                bossSpan.method_35418() - inset, grid.floorY(), bossSpan.method_35420() - inset);

        for (LairLayout.RuinSite site : layout.ruins()) {
            class_3341 box;
            // A broken bridge that yields no box is dropped entirely, and its anchor's doorway
            // stays shut.
            if (site.kind() == RuinKind.BROKEN_BRIDGE && site.anchor() != null) {
                box = brokenBridgeBox(grid, islands.get(site.anchor()), site);
                if (box == null) {
                    continue;
                }
                // Open the anchor's doorway toward the broken bridge.
                masks.merge(site.anchor(), HydraLairPiece.bitFor(site.facing()), (a, b) -> a | b);
            } else {
                // Ordinary ruins, and broken bridges without an anchor, fill their own cell.
                box = grid.cellBox(site.cell(), RUIN_INSET, 8, RUIN_HEIGHT);
            }
            pieces.add(new HydraRuinPiece(site.kind(), box, site.facing(), palette, seed[0]++, grid.floorY()));
        }

        // Bridges along the spine, along each spur, and from the last island to the boss platform.
        List<Cell> spine = layout.spine();
        for (int i = 0; i + 1 < spine.size(); i++) {
            Cell a = spine.get(i);
            Cell b = spine.get(i + 1);
            addBridge(pieces, grid, palette, seed, masks, a, b, islands.get(a), islands.get(b), a.toward(b));
        }
        for (LairLayout.Spur spur : layout.spurs()) {
            addBridge(pieces, grid, palette, seed, masks, spur.from(), spur.to(),
                    islands.get(spur.from()), islands.get(spur.to()), spur.from().toward(spur.to()));
        }
        Cell last = layout.last();
        Cell bossSide = grid.bossCellBeside(last);
        // When no boss cell lies beside the last island, the bridge heads field_11035 by default.
        class_2350 entryDir = bossSide != null ? last.toward(bossSide) : class_2350.field_11035;
        // Passing a null second cell opens only the last island's side. The boss side opens
        // through bossFace below.
        addBridge(pieces, grid, palette, seed, masks, last, null, islands.get(last), bossPlatform, entryDir);

        // Rooms last, with their final open-side masks.
        for (Map.Entry<Cell, class_3341> e : islands.entrySet()) {
            Cell cell = e.getKey();
            // Any role other than ARENA, LOOT or START becomes a plain waypoint.
            HydraLairPiece.RoomKind kind = switch (layout.role(cell)) {
                case ARENA -> HydraLairPiece.RoomKind.ARENA;
                case LOOT -> HydraLairPiece.RoomKind.BRANCH_CAP;
                case START -> HydraLairPiece.RoomKind.START;
                default -> HydraLairPiece.RoomKind.WAYPOINT;
            };
            pieces.add(new HydraLairPiece(kind, e.getValue(), class_2350.field_11035, seed[0]++,
                    masks.getOrDefault(cell, 0), palette, true, 0));
        }
        // The boss doorway faces back toward the last island.
        class_2350 bossFace = entryDir.method_10153();
        // Picks the same across-axis centre that addBridge uses for the final bridge, so the boss
        // entrance lines up with it. Keep the two axis tests in step.
        int entryAlong = entryDir.method_10166() == class_2350.class_2351.field_11051
                ? grid.centreX(last) : grid.centreZ(last);
        // The boss uses the final seed without advancing the counter.
        pieces.add(new HydraLairPiece(HydraLairPiece.RoomKind.BOSS_ARENA, bossSpan, class_2350.field_11035, seed[0],
                HydraLairPiece.bitFor(bossFace), palette, true, entryAlong));
        return pieces;
    }

    /** One bridge strip between two islands, wired into both rooms' open-side masks. */
    private static void addBridge(List<class_3443> pieces, HallGrid grid, HydraLairPiece.PaletteKind palette,
                                  long[] seed, Map<Cell, Integer> masks, Cell a, Cell b, class_3341 from,
                                  class_3341 to, class_2350 dir) {
        // A missing island leaves masks, pieces and the seed counter untouched.
        if (from == null || to == null) {
            return;
        }
        // The bridge runs along dir and is centred across it on cell a's centre line.
        int centre = dir.method_10166() == class_2350.class_2351.field_11048 ? grid.centreZ(a) : grid.centreX(a);
        masks.merge(a, HydraLairPiece.bitFor(dir), (x, y) -> x | y);
        if (b != null) {
            masks.merge(b, HydraLairPiece.bitFor(dir.method_10153()), (x, y) -> x | y);
        }
        class_3341 box = grid.bridgeBox(from, to, dir, centre);
        // No bridge piece is added and no seed is used when bridgeBox yields null.
        if (box == null) {
            return;
        }
        // A bridge is open at both ends along its own direction.
        int mask = HydraLairPiece.bitFor(dir) | HydraLairPiece.bitFor(dir.method_10153());
        pieces.add(new HydraLairPiece(HydraLairPiece.RoomKind.BRIDGE, box, dir, seed[0]++, mask, palette, true, 0));
    }

    /**
     * The span of a broken bridge: from just past its anchor island's face toward the ruin cell's centre.
     * {@code null} when the anchor island is missing or the facing is not horizontal.
     */
    private static class_3341 brokenBridgeBox(HallGrid grid, class_3341 anchorIsland, LairLayout.RuinSite site) {
        if (anchorIsland == null) {
            return null;
        }
        Cell c = site.cell();
        int cx = grid.centreX(c);
        int cz = grid.centreZ(c);
        int w = HallGrid.BRIDGE_HALF_WIDTH;
        // The span reaches 8 below the floor and 2 above it. With w = 2 it is 5 wide, centred on
        // the ruin cell.
        int lo = grid.floorY() - 8;
        int hi = grid.floorY() + 2;
        return switch (site.facing()) {
            // Each case starts one block past the anchor island's face and stops at the ruin
            // cell's centre.
            case field_11034 -> new class_3341(anchorIsland.method_35418() + 1, lo, cz - w, cx, hi, cz + w);
            case field_11039 -> new class_3341(cx, lo, cz - w, anchorIsland.method_35415() - 1, hi, cz + w);
            case field_11035 -> new class_3341(cx - w, lo, anchorIsland.method_35420() + 1, cx + w, hi, cz);
            case field_11043 -> new class_3341(cx - w, lo, cz, cx + w, hi, anchorIsland.method_35417() - 1);
            default -> null;
        };
    }
}
