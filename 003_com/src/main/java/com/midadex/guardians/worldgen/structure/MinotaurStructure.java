/*
 * Places a minotaur labyrinth at a configured start height below a chunk and builds it in a
 * deferred callback. The callback carves a maze on a six-ring grid and picks a palette. It then
 * reads the terrain at the maze entry and at the grid centre, lowers the maze floor when needed so
 * it keeps rock cover under both points, and realizes the maze into pieces. An entrance shaft runs
 * from the final floor up to the surface at the entry. A failed height read adds no pieces, and
 * the random is consumed in a fixed order: layout, palette, then seed.
 */
package com.midadex.guardians.worldgen.structure;

import com.midadex.guardians.TrialGuardians;
import com.midadex.guardians.registry.ModStructureTypes;
import com.midadex.guardians.worldgen.minotaur.LabyrinthLayout;
import com.midadex.guardians.worldgen.minotaur.LabyrinthRealizer;
import com.midadex.guardians.worldgen.minotaur.MazeCarver;
import com.midadex.guardians.worldgen.minotaur.RingGrid;
import com.midadex.guardians.worldgen.piece.EntranceShaftPiece;
import com.midadex.guardians.worldgen.piece.MinotaurMazePiece;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2902;
import net.minecraft.class_3195;
import net.minecraft.class_3443;
import net.minecraft.class_5819;
import net.minecraft.class_5868;
import net.minecraft.class_6122;
import net.minecraft.class_7151;

/**
 * Minotaur labyrinth. A ring-grid maze is carved at the sampled start height,
 * lowered if needed to stay under the terrain, and joined to the surface by an
 * entrance shaft at the maze entry.
 */
public class MinotaurStructure extends class_3195 {

    /** Ring sector counts handed to the ring grid. */
    private static final int[] SECTORS = {20, 20, 20, 40, 40, 40};
    /** Minimum rock between the top of the maze and the surface. */
    private static final int ROCK_COVER = 6;

    /**
     * `dead_end_chance` is an unchecked float in this codec. Burrow bounds run from 2 to 10,
     * `branch_depth` from 1 to 4 and `braid` from 0 to 1, each with the default shown.
     */
    public static final MapCodec<MinotaurStructure> CODEC = RecordCodecBuilder.mapCodec(instance -> instance
            .group(method_42697(instance),
                    class_6122.field_31540.fieldOf("start_height").forGetter(s -> s.startHeight),
                    Codec.intRange(2, 10).optionalFieldOf("burrow_count_min", 4)
                            .forGetter(s -> s.burrowCountMin),
                    Codec.intRange(2, 10).optionalFieldOf("burrow_count_max", 7)
                            .forGetter(s -> s.burrowCountMax),
                    Codec.FLOAT.optionalFieldOf("dead_end_chance", 0.7f)
                            .forGetter(s -> s.deadEndChance),
                    Codec.intRange(1, 4).optionalFieldOf("branch_depth", 3)
                            .forGetter(s -> s.branchDepth),
                    Codec.floatRange(0f, 1f).optionalFieldOf("braid", 0.15f)
                            .forGetter(s -> s.braid))
            .apply(instance, MinotaurStructure::new));

    /**
     * Height provider evaluated once per placement to give the maze's initial floor and origin Y.
     */
    private final class_6122 startHeight;
    /**
     * The two burrow bounds may be given in either order, because `planLayout` sorts them.
     */
    private final int burrowCountMin;
    private final int burrowCountMax;
    private final float deadEndChance;
    private final int branchDepth;
    private final float braid;

    public MinotaurStructure(class_3195.class_7302 config, class_6122 startHeight,
                             int burrowCountMin, int burrowCountMax, float deadEndChance,
                             int branchDepth, float braid) {
        super(config);
        this.startHeight = startHeight;
        this.burrowCountMin = burrowCountMin;
        this.burrowCountMax = burrowCountMax;
        this.deadEndChance = deadEndChance;
        this.branchDepth = branchDepth;
        this.braid = braid;
    }

    @Override
    public Optional<class_3195.class_7150> method_38676(class_3195.class_7149 context) {
        // Kept in a local because it is also needed in the callback for the lowest-floor bound.
        class_5868 heightCtx = new class_5868(
                context.comp_562(), context.comp_569());
        int startY = this.startHeight.method_35391(context.comp_566(), heightCtx);
        class_1923 chunk = context.comp_568();
        class_2338 origin = new class_2338(chunk.method_8326(), startY, chunk.method_8328());
        return Optional.of(new class_3195.class_7150(origin, builder -> {
            class_5819 random = context.comp_566();
            LabyrinthLayout layout = planLayout(origin, random);
            MinotaurMazePiece.PaletteKind palette = choosePalette(random);
            // The seed is drawn before any terrain reads, so its value does not depend on whether
            // the floor is later moved.
            long seedBase = random.method_43055();
            RingGrid grid = layout.grid();
            int shaftX = LabyrinthRealizer.entryX(layout);
            int shaftZ = LabyrinthRealizer.entryZ(layout);
            int surfaceAtShaft;
            int surfaceAtCentre;
            try {
                // The entry column uses the surface heightmap while the centre uses the
                // ocean-floor one. The floor cap uses the lower of the two.
                surfaceAtShaft = context.comp_562().method_16397(shaftX, shaftZ,
                        class_2902.class_2903.field_13194, context.comp_569(), context.comp_564());
                surfaceAtCentre = context.comp_562().method_16397(
                        grid.centreX(), grid.centreZ(), class_2902.class_2903.field_13195,
                        context.comp_569(), context.comp_564());
            } catch (Exception e) {
                // A failed height read skips the placement instead of throwing.
                TrialGuardians.LOGGER.error("[TrialGuardians] MinotaurStructure surface check failed", e);
                return;
            }
            // Keep the maze under the terrain at the shaft and the centre by lowering
            // its floor, but not below the lowest allowed floor.
            int rise = grid.topY() - grid.floorY();
            // Example: surfaces of 70 at the shaft and 64 at the centre, with a rise of 10, give a
            // cap of 64 − 6 − 10 = 48.
            int highestFloor = Math.min(surfaceAtShaft, surfaceAtCentre) - ROCK_COVER - rise;
            // Example: if the context's reported minimum is −64, the floor may not drop below −37.
            int lowestFloor = heightCtx.method_30462() + 25 + 2;
            // The floor is only ever lowered, never raised. When the cap is below `lowestFloor`,
            // the floor stops at `lowestFloor` and the six-block cover is no longer kept.
            if (grid.floorY() > highestFloor) {
                layout = layout.withGrid(
                        grid.withFloorY(Math.max(lowestFloor, highestFloor)));
                // Re-reads the grid so the shaft below uses the lowered floor, not the carved one.
                grid = layout.grid();
            }
            List<class_3443> pieces = LabyrinthRealizer.realize(layout, palette, seedBase);
            EntranceShaftPiece shaft = new EntranceShaftPiece(EntranceShaftPiece.DungeonKind.MINOTAUR, shaftX, shaftZ,
                    grid.floorY(), surfaceAtShaft);
            for (class_3443 piece : pieces) {
                builder.method_35462(piece);
            }
            builder.method_35462(shaft);
        }));
    }

    @Override
    public class_7151<?> method_41618() {
        return ModStructureTypes.MINOTAUR;
    }

    /** The per-placement maze layout, deterministic in the origin and seed. */
    public LabyrinthLayout planLayout(class_2338 origin, class_5819 random) {
        // The grid is anchored at the origin's x, z and start Y, before any lowering.
        RingGrid grid = new RingGrid(
                origin.method_10263(), origin.method_10260(), origin.method_10264(), SECTORS.clone());
        int lo = Math.min(this.burrowCountMin, this.burrowCountMax);
        int hi = Math.max(this.burrowCountMin, this.burrowCountMax);
        // Example: bounds 4 and 7 give 4 + nextInt(4), so between 4 and 7 burrows. This draw comes
        // before `MazeCarver` uses the same random.
        int spawners = lo + random.method_43048(hi - lo + 1);
        return MazeCarver.carve(grid, random, spawners, this.deadEndChance, this.braid);
    }

    /** One in four FLOODED, one in four ANCIENT, otherwise STANDARD. */
    private static MinotaurMazePiece.PaletteKind choosePalette(class_5819 random) {
        // Values 2 and 3 both fall through to `STANDARD`, giving it half of all draws.
        int r = random.method_43048(4);
        if (r == 0) {
            return MinotaurMazePiece.PaletteKind.FLOODED;
        }
        if (r == 1) {
            return MinotaurMazePiece.PaletteKind.ANCIENT;
        }
        return MinotaurMazePiece.PaletteKind.STANDARD;
    }
}
