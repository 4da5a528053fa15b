/*
 * Places a hydra lair below a chunk at a configured start height and builds it lazily.
 * `method_38676` always returns a stub. The stub's callback plans a hall graph on a grid centred
 * on the origin, picks a palette, realizes the graph into pieces, and reads the surface height
 * above the start hall's centre to size an entrance shaft. Every piece is added only after that
 * height read succeeds, so a failed read adds nothing at all. `planLayout`, `choosePalette` and
 * the seed draw all consume the same random in a fixed order.
 */
package com.midadex.guardians.worldgen.structure;

import com.midadex.guardians.TrialGuardians;
import com.midadex.guardians.registry.ModStructureTypes;
import com.midadex.guardians.worldgen.hydra.HallGrid;
import com.midadex.guardians.worldgen.hydra.LairLayout;
import com.midadex.guardians.worldgen.hydra.LairPlanner;
import com.midadex.guardians.worldgen.hydra.LayoutRealizer;
import com.midadex.guardians.worldgen.piece.EntranceShaftPiece;
import com.midadex.guardians.worldgen.piece.HydraLairPiece;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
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
 * Hydra lair. A hall grid is planned at the sampled start height, realized
 * into pieces, and joined to the surface by an entrance shaft above the
 * start hall.
 */
public class HydraLairStructure extends class_3195 {

    /** Hall grid sizes must be even. */
    private static final Codec<Integer> EVEN_GRID = Codec.intRange(4, 8)
            .validate(v -> (v & 1) == 0
                    ? DataResult.success(v)
                    : DataResult.error(
                            () -> "Hydra hall grid size must be even, got " + v));

    /**
     * `branch_chance` is read as a plain float with no range check here. The other numeric fields
     * are range-limited, and absent fields take the defaults shown.
     */
    public static final MapCodec<HydraLairStructure> CODEC = RecordCodecBuilder.mapCodec(instance -> instance
            .group(method_42697(instance),
                    class_6122.field_31540.fieldOf("start_height").forGetter(s -> s.startHeight),
                    Codec.intRange(1, 8).optionalFieldOf("arena_count_min", 2)
                            .forGetter(s -> s.arenaCountMin),
                    Codec.intRange(1, 8).optionalFieldOf("arena_count_max", 4)
                            .forGetter(s -> s.arenaCountMax),
                    Codec.FLOAT.optionalFieldOf("branch_chance", 0.65f)
                            .forGetter(s -> s.branchChance),
                    EVEN_GRID.optionalFieldOf("grid_cols", 6)
                            .forGetter(s -> s.gridCols),
                    EVEN_GRID.optionalFieldOf("grid_rows", 6)
                            .forGetter(s -> s.gridRows),
                    Codec.intRange(18, 24).optionalFieldOf("cell_size", 20)
                            .forGetter(s -> s.cellSize),
                    Codec.floatRange(0f, 1f).optionalFieldOf("turn_bias", 0.5f)
                            .forGetter(s -> s.turnBias))
            .apply(instance, HydraLairStructure::new));

    /**
     * Height provider sampled once per placement to give the lair's start Y.
     */
    private final class_6122 startHeight;
    /**
     * Arena bounds may come in either order; `planLayout` sorts them.
     */
    private final int arenaCountMin;
    private final int arenaCountMax;
    private final float branchChance;
    /**
     * The grid sizes and `cellSize` are passed straight to `HallGrid.centredOn`.
     */
    private final int gridCols;
    private final int gridRows;
    private final int cellSize;
    private final float turnBias;

    public HydraLairStructure(class_3195.class_7302 config, class_6122 startHeight,
                              int arenaCountMin, int arenaCountMax, float branchChance,
                              int gridCols, int gridRows, int cellSize, float turnBias) {
        super(config);
        this.startHeight = startHeight;
        this.arenaCountMin = arenaCountMin;
        this.arenaCountMax = arenaCountMax;
        this.branchChance = branchChance;
        this.gridCols = gridCols;
        this.gridRows = gridRows;
        this.cellSize = cellSize;
        this.turnBias = turnBias;
    }

    /**
     * No terrain check is made here, so this never returns empty. The only rejection path is the
     * failed height read inside the callback.
     */
    @Override
    public Optional<class_3195.class_7150> method_38676(class_3195.class_7149 context) {
        // The start Y is drawn from the context's random before the callback runs, and it is
        // shared by the origin and the shaft's lower end.
        int startY = this.startHeight.method_35391(context.comp_566(),
                new class_5868(context.comp_562(), context.comp_569()));
        class_1923 chunk = context.comp_568();
        class_2338 origin = new class_2338(chunk.method_8326(), startY, chunk.method_8328());
        return Optional.of(new class_3195.class_7150(origin, builder -> {
            class_5819 random = context.comp_566();
            // These three calls draw from one random in this order, so moving any of them alters
            // the layout, the palette or the piece seeds for the same world seed.
            LairLayout layout = planLayout(origin, random);
            HydraLairPiece.PaletteKind palette = choosePalette(random);
            List<class_3443> pieces = LayoutRealizer.realize(layout, palette, random.method_43055());
            // A fallback layout is still realized and placed in full; the warning is the only
            // difference.
            if (layout.fallback()) {
                TrialGuardians.LOGGER.warn(
                        "[TrialGuardians] Hydra lair at {} fell back to a shortest-path route", origin);
            }
            HallGrid grid = layout.grid();
            // The shaft is centred on the start hall's cell rather than on the chunk origin.
            int shaftX = grid.centreX(layout.start());
            int shaftZ = grid.centreZ(layout.start());
            int shaftSurfaceY;
            try {
                // Uses the heightmap type that the chimera code pairs against the ocean floor as
                // "surface".
                shaftSurfaceY = context.comp_562().method_16397(shaftX, shaftZ,
                        class_2902.class_2903.field_13194, context.comp_569(), context.comp_564());
            } catch (Exception e) {
                // A failed height read skips the placement instead of throwing.
                TrialGuardians.LOGGER.error("[TrialGuardians] HydraLairStructure shaft height check failed", e);
                return;
            }
            // Shaft from the start hall up to the surface.
            EntranceShaftPiece shaft = new EntranceShaftPiece(EntranceShaftPiece.DungeonKind.HYDRA, shaftX, shaftZ,
                    startY, shaftSurfaceY, startY + 1);
            // The lair pieces go in before the shaft.
            for (class_3443 piece : pieces) {
                builder.method_35462(piece);
            }
            builder.method_35462(shaft);
        }));
    }

    @Override
    public class_7151<?> method_41618() {
        return ModStructureTypes.HYDRA;
    }

    /** The per-placement hall graph, deterministic in the origin and seed. */
    public LairLayout planLayout(class_2338 origin, class_5819 random) {
        // The grid is centred on the origin, so its extent is `gridCols` × `cellSize` by
        // `gridRows` × `cellSize` blocks around it.
        HallGrid grid = HallGrid.centredOn(origin, this.gridCols, this.gridRows, this.cellSize);
        int lo = Math.min(this.arenaCountMin, this.arenaCountMax);
        int hi = Math.max(this.arenaCountMin, this.arenaCountMax);
        // Example: `lo` 2 and `hi` 4 give nextInt(3), which is 0 to 2, so between 2 and 4 arenas,
        // both ends included.
        int arenaCount = lo + random.method_43048(hi - lo + 1);
        return LairPlanner.plan(grid, random, arenaCount, this.branchChance, this.turnBias);
    }

    /** One in four DEEP, one in four ANCIENT, otherwise STANDARD. */
    private static HydraLairPiece.PaletteKind choosePalette(class_5819 random) {
        // `nextInt(4)` yields 0 to 3. Values 2 and 3 both fall through to `STANDARD`, which is why
        // it gets half the draws.
        int r = random.method_43048(4);
        if (r == 0) {
            return HydraLairPiece.PaletteKind.DEEP;
        }
        if (r == 1) {
            return HydraLairPiece.PaletteKind.ANCIENT;
        }
        return HydraLairPiece.PaletteKind.STANDARD;
    }
}
