/*
 * Plans a tiered shaft layout below a configured start height and emits its pieces plus one
 * entrance shaft. method_38676 computes the start Y and an origin from the chunk, then returns a
 * deferred generator. That generator plans the layout, picks a palette, samples two heights,
 * lowers the grid if it sits too high, realizes the pieces and adds the EntranceShaftPiece last.
 * All of these steps draw from the context's single random source in a fixed order, so reordering
 * them changes the result for a given seed.
 */
package com.midadex.guardians.worldgen.structure;

import com.midadex.guardians.TrialGuardians;
import com.midadex.guardians.registry.ModStructureTypes;
import com.midadex.guardians.worldgen.phoenix.DescentPlanner;
import com.midadex.guardians.worldgen.phoenix.ShaftBoxes;
import com.midadex.guardians.worldgen.phoenix.ShaftGrid;
import com.midadex.guardians.worldgen.phoenix.ShaftLayout;
import com.midadex.guardians.worldgen.phoenix.ShaftRealizer;
import com.midadex.guardians.worldgen.piece.EntranceShaftPiece;
import com.midadex.guardians.worldgen.piece.PhoenixForgePiece;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2902;
import net.minecraft.class_3195;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_5819;
import net.minecraft.class_5868;
import net.minecraft.class_6122;
import net.minecraft.class_7151;

public class PhoenixStructure extends class_3195 {
    /**
     * Fixed grid shape handed to ShaftGrid in planLayout; ROCK_COVER is the block gap kept between
     * the grid top and the lower of the two sampled heights.
     */
    private static final int RADIUS  = 28;
    private static final int SECTORS = 12;
    private static final int TIERS   = 5;
    private static final int TIER_SPACING = 8;
    private static final int ROCK_COVER   = 6;

    /**
     * Cross counts are bounded to 1..6 with defaults 1 and 3, and a min above max is accepted
     * because planLayout orders them; turn_bias is limited to 0..1, while side_branch_chance has
     * no range check.
     */
    public static final MapCodec<PhoenixStructure> CODEC = RecordCodecBuilder.mapCodec((instance) ->
            instance.group(
                    method_42697(instance),
                    class_6122.field_31540.fieldOf("start_height").forGetter(s -> s.startHeight),
                    Codec.intRange(1, 6).optionalFieldOf("cross_count_min", 1).forGetter(s -> s.crossCountMin),
                    Codec.intRange(1, 6).optionalFieldOf("cross_count_max", 3).forGetter(s -> s.crossCountMax),
                    Codec.FLOAT.optionalFieldOf("side_branch_chance", 0.75f).forGetter(s -> s.sideBranchChance),
                    Codec.floatRange(0.0f, 1.0f).optionalFieldOf("turn_bias", 0.5f).forGetter(s -> s.turnBias)
            ).apply(instance, PhoenixStructure::new));

    private final class_6122 startHeight;
    private final int   crossCountMin;
    private final int   crossCountMax;
    private final float sideBranchChance;
    private final float turnBias;

    public PhoenixStructure(class_3195.class_7302 config,
                            class_6122 startHeight,
                            int crossCountMin,
                            int crossCountMax,
                            float sideBranchChance,
                            float turnBias) {
        super(config);
        this.startHeight      = startHeight;
        this.crossCountMin    = crossCountMin;
        this.crossCountMax    = crossCountMax;
        this.sideBranchChance = sideBranchChance;
        this.turnBias         = turnBias;
    }

    @Override
    public Optional<class_3195.class_7150> method_38676(class_3195.class_7149 context) {
        class_5868 heightCtx = new class_5868(context.comp_562(), context.comp_569());

        int startY = startHeight.method_35391(context.comp_566(), heightCtx);
        class_1923 chunk = context.comp_568();
        class_2338 origin = new class_2338(chunk.method_8326(), startY, chunk.method_8328());

        // Everything below runs only when the generator is invoked, sharing one random source: the
        // layout is planned first, then the palette, then seedBase.
        return Optional.of(new class_3195.class_7150(origin, collector -> {
            class_5819 random = context.comp_566();

            ShaftLayout layout     = planLayout(origin, random);
            PhoenixForgePiece.PaletteKind palette = choosePalette(random);
            long seedBase          = random.method_43055();
            ShaftGrid grid         = layout.grid();

            class_3341 start  = ShaftBoxes.roomInterior(grid, layout.startRoom());
            // Midpoint of the start room's interior box, using integer division, so bounds 10 and
            // 15 give 12.
            int shaftX        = (start.method_35415() + start.method_35418()) / 2;
            int shaftZ        = (start.method_35417() + start.method_35420()) / 2;

            int surfaceAtShaft;
            int surfaceAtCentre;
            // If either height lookup throws, the error is logged and the generator returns before
            // adding any piece.
            try {
                surfaceAtShaft = context.comp_562().method_16397(
                        shaftX, shaftZ, class_2902.class_2903.field_13194,
                        context.comp_569(), context.comp_564());
                surfaceAtCentre = context.comp_562().method_16397(
                        grid.centreX(), grid.centreZ(), class_2902.class_2903.field_13195,
                        context.comp_569(), context.comp_564());
            } catch (Exception e) {
                TrialGuardians.LOGGER.error("[TrialGuardians] PhoenixStructure surface check failed", e);
                return;
            }

            // Lower the whole grid if its top would come too close to the surface, but not below the world floor margin
            int rise = grid.topY() - grid.floorY();
            // With heights 80 and 90 and a rise of 32, the highest allowed floor is 80 - 6 - 32 =
            // 42.
            int highestFloor = Math.min(surfaceAtShaft, surfaceAtCentre) - ROCK_COVER - rise;
            // The floor may not sit less than 9 blocks above this base value.
            int lowestFloor  = heightCtx.method_30462() + 5 + 4;

            // The grid is only ever lowered, never raised; if highestFloor falls below
            // lowestFloor, the clamp wins and the rock cover ends up thinner than ROCK_COVER.
            if (grid.floorY() > highestFloor) {
                int floorY = Math.max(lowestFloor, highestFloor);
                // Both the layout and the local grid are rebuilt so that realize and tierY see the
                // shifted floor.
                layout = layout.withGrid(grid.withFloorY(floorY));
                grid   = layout.grid();
            }

            List<class_3443> pieces = ShaftRealizer.realize(layout, palette, seedBase);

            // Tier 0 of the possibly lowered grid sets the bottom of the shaft, and its top is the
            // height sampled at the shaft column.
            int roomFloor = grid.tierY(0);
            EntranceShaftPiece shaft =
                    new EntranceShaftPiece(
                            EntranceShaftPiece.DungeonKind.PHOENIX,
                            shaftX, shaftZ, roomFloor, surfaceAtShaft);

            // Layout pieces are added before the shaft.
            for (class_3443 p : pieces) collector.method_35462(p);
            collector.method_35462(shaft);
        }));
    }

    @Override public class_7151<?> method_41618() { return ModStructureTypes.PHOENIX; }

    public ShaftLayout planLayout(class_2338 origin, class_5819 random) {
        ShaftGrid grid = new ShaftGrid(
                origin.method_10263(), origin.method_10260(), origin.method_10264(),
                RADIUS, SECTORS, TIERS, TIER_SPACING);
        // Min and max are ordered first, so a configured min of 3 and max of 1 acts as 1..3 and
        // the draw bound hi - lo + 1 stays positive.
        int lo = Math.min(crossCountMin, crossCountMax);
        int hi = Math.max(crossCountMin, crossCountMax);
        int arenaCount = lo + random.method_43048(hi - lo + 1);
        return DescentPlanner.plan(grid, random, arenaCount, sideBranchChance, turnBias);
    }

    private static PhoenixForgePiece.PaletteKind choosePalette(class_5819 random) {
        // Draw 0 maps to CORRUPTED, 1 to ANCIENT, and 2 or 3 to STANDARD.
        int r = random.method_43048(4);
        if (r == 0) return PhoenixForgePiece.PaletteKind.CORRUPTED;
        if (r == 1) return PhoenixForgePiece.PaletteKind.ANCIENT;
        return PhoenixForgePiece.PaletteKind.STANDARD;
    }
}
