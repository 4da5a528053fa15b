/*
 * Decides whether a chimera camp can start in a chunk, and builds the camp pieces when it can.
 * `method_38676` reads two heightmap values at the chunk centre and at 16 rim points, one column
 * at a time. It stops at the first column where the two values differ, and it rejects the chunk if
 * the spread of the collected heights is larger than the configured limit. Otherwise it anchors
 * the structure one block below the median height. The deferred builder then plans a `PitLayout`
 * through `CampPlanner` and adds one piece per layout element, giving the pieces consecutive
 * seeds.
 */
package com.midadex.guardians.worldgen.structure;

import com.midadex.guardians.registry.ModStructureTypes;
import com.midadex.guardians.worldgen.chimera.CampPlanner;
import com.midadex.guardians.worldgen.chimera.PitLayout;
import com.midadex.guardians.worldgen.piece.ChimeraCampPiece;
import com.midadex.guardians.worldgen.piece.ChimeraPitPiece;
import com.midadex.guardians.worldgen.piece.ChimeraPlatformPiece;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2902;
import net.minecraft.class_3195;
import net.minecraft.class_3443;
import net.minecraft.class_5819;
import net.minecraft.class_7151;

/**
 * Chimera camp station. Placement needs flat land: every sampled column,
 * at the chunk centre and on the rim rings, must have its surface equal to
 * its ocean floor, and the height spread must stay within the limit.
 */
public class ChimeraStructure extends class_3195 {

    /**
     * Hut bounds run from 1 to 10 each and the spread from 2 to 16. Absent fields take the
     * defaults 6, 4 and 7, and out-of-range values fail decoding.
     */
    public static final MapCodec<ChimeraStructure> CODEC = RecordCodecBuilder.mapCodec(instance -> instance
            .group(method_42697(instance),
                    Codec.intRange(2, 16).optionalFieldOf("max_terrain_spread", 6)
                            .forGetter(s -> s.maxTerrainSpread),
                    Codec.intRange(1, 10).optionalFieldOf("hut_count_min", 4)
                            .forGetter(s -> s.hutCountMin),
                    Codec.intRange(1, 10).optionalFieldOf("hut_count_max", 7)
                            .forGetter(s -> s.hutCountMax))
            .apply(instance, ChimeraStructure::new));

    /** Radii of the sample rings around the chunk centre. */
    private static final double[] SAMPLE_RADII = {20, 36};
    /**
     * Eight samples per ring puts them 45 degrees apart, so the two rings plus the centre give 17
     * heights in all.
     */
    private static final int SAMPLES_PER_RING = 8;

    /**
     * Largest allowed difference between the highest and lowest sampled height, in blocks;
     * equality still passes.
     */
    private final int maxTerrainSpread;
    /**
     * The two hut bounds may be given in either order, because `planLayout` sorts them before use.
     */
    private final int hutCountMin;
    private final int hutCountMax;

    public ChimeraStructure(class_3195.class_7302 config, int maxTerrainSpread,
                            int hutCountMin, int hutCountMax) {
        super(config);
        this.maxTerrainSpread = maxTerrainSpread;
        this.hutCountMin = hutCountMin;
        this.hutCountMax = hutCountMax;
    }

    /**
     * Returns empty on the first unflat column or on too much spread. Otherwise it returns a stub
     * at the origin whose callback adds every piece from `pieces`.
     */
    @Override
    public Optional<class_3195.class_7150> method_38676(class_3195.class_7149 context) {
        class_1923 chunk = context.comp_568();
        int cx = chunk.method_33940();
        int cz = chunk.method_33942();
        List<Integer> heights = new ArrayList<>();
        if (!sample(context, cx, cz, heights)) {
            return Optional.empty();
        }
        // Example: radius 20 at i = 1 gives angle π/4 and offsets of round(14.14) = 14 in both x
        // and z. At i = 2 the cosine is almost zero, so the x offset rounds to 0 and z gets +20.
        for (double radius : SAMPLE_RADII) {
            for (int i = 0; i < SAMPLES_PER_RING; i++) {
                double angle = i * 2.0 * Math.PI / SAMPLES_PER_RING;
                if (!sample(context, (int) Math.round(cx + radius * Math.cos(angle)),
                        (int) Math.round(cz + radius * Math.sin(angle)), heights)) {
                    return Optional.empty();
                }
            }
        }
        // Example: heights ranging from 64 to 70 give a spread of 6, which the default limit
        // accepts; a maximum of 71 would reject the chunk.
        int[] sorted = heights.stream().mapToInt(Integer::intValue).sorted().toArray();
        if (sorted[sorted.length - 1] - sorted[0] > this.maxTerrainSpread) {
            return Optional.empty();
        }
        // Rim one block below the median sampled height.
        int rimY = sorted[sorted.length / 2] - 1;
        // With 17 samples, `sorted.length / 2` is 8, the ninth lowest height. If that height is
        // 66, `rimY` is 65.
        class_2338 origin = new class_2338(cx, rimY, cz);
        return Optional.of(new class_3195.class_7150(origin, builder -> {
            class_5819 random = context.comp_566();
            PitLayout layout = planLayout(origin, random);
            // The base seed is drawn after `planLayout` has used the same random, so swapping
            // these two calls changes both the layout and every piece seed.
            for (class_3443 piece : pieces(layout, random.method_43055())) {
                builder.method_35462(piece);
            }
        }));
    }

    /**
     * Appends the height only when both heightmap reads agree. On `false` the caller abandons the
     * whole placement, so the partly filled list is then discarded.
     */
    private static boolean sample(class_3195.class_7149 context, int x, int z, List<Integer> heights) {
        int surface = context.comp_562().method_16397(x, z,
                class_2902.class_2903.field_13194, context.comp_569(), context.comp_564());
        int ground = context.comp_562().method_16397(x, z,
                class_2902.class_2903.field_13195, context.comp_569(), context.comp_564());
        if (surface != ground) {
            return false;
        }
        heights.add(surface);
        return true;
    }

    /** The per-placement camp layout, deterministic in the origin and seed. */
    public PitLayout planLayout(class_2338 origin, class_5819 random) {
        // Example: bounds 7 and 4 become `lo` 4 and `hi` 7, so the planner never receives an
        // inverted range.
        int lo = Math.min(this.hutCountMin, this.hutCountMax);
        int hi = Math.max(this.hutCountMin, this.hutCountMax);
        return CampPlanner.plan(origin.method_10263(), origin.method_10260(), origin.method_10264(),
                random, lo, hi);
    }

    /** The pieces for one layout, each with its own seed counted up from the base. */
    public static List<class_3443> pieces(PitLayout layout, long seedBase) {
        // Seeds go, in order, to the pit, the champion platform, each spectator platform and each
        // camp feature; with base 100 and 3 platforms the first feature gets 105. Reordering these
        // adds shifts every later seed.
        long seed = seedBase;
        List<class_3443> pieces = new ArrayList<>();
        pieces.add(new ChimeraPitPiece(layout, seed++));
        pieces.add(new ChimeraPlatformPiece(
                ChimeraPlatformPiece.Kind.CHAMPION, layout, layout.bossAngle(), seed++));
        for (double angle : layout.platforms()) {
            pieces.add(new ChimeraPlatformPiece(
                    ChimeraPlatformPiece.Kind.SPECTATOR, layout, angle, seed++));
        }
        for (PitLayout.CampFeature feature : layout.features()) {
            pieces.add(new ChimeraCampPiece(feature, layout.rimY(), seed++));
        }
        return pieces;
    }

    @Override
    public class_7151<?> method_41618() {
        return ModStructureTypes.CHIMERA;
    }
}
