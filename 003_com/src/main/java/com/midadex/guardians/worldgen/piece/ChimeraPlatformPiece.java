package com.midadex.guardians.worldgen.piece;

import com.midadex.guardians.registry.ModStructurePieceTypes;
import com.midadex.guardians.worldgen.chimera.ChimeraPalette;
import com.midadex.guardians.worldgen.chimera.PitLayout;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2484;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2794;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_3749;
import net.minecraft.class_5138;
import net.minecraft.class_5281;
import net.minecraft.class_5819;
import net.minecraft.class_6625;

/**
 * An oriented platform running outward from the pit centre along {@code angle}. Generates per chunk
 * (row-major scan over its footprint within the chunk box).
 *
 * <p>Footprint math: centre (cx, cz); the platform runs along unit vector (cos angle, sin angle) from
 * {@code start} to {@code end}, width {@code 2*half} across. Champion: start 14, end 28, half 6;
 * spectator: start 14.5, end 20, half 2.5.
 */
public class ChimeraPlatformPiece extends class_3443 {

    public enum Kind { CHAMPION, SPECTATOR }

    private final Kind kind;
    private final double angle;
    private final int centreX;
    private final int centreZ;
    private final int rimY;
    private final long decorSeed;

    public ChimeraPlatformPiece(Kind kind, PitLayout layout, double angle, long decorSeed) {
        super(ModStructurePieceTypes.CHIMERA_PLATFORM_PIECE, 0, box(kind, layout, angle));
        // The piece's own orientation is fixed. The platform's real direction lives in angle and
        // is applied by the coordinate math.
        this.method_14926(class_2350.field_11035);
        this.kind = kind;
        this.angle = angle;
        this.centreX = layout.centreX();
        this.centreZ = layout.centreZ();
        this.rimY = layout.rimY();
        this.decorSeed = decorSeed;
    }

    private ChimeraPlatformPiece(class_2487 nbt) {
        super(ModStructurePieceTypes.CHIMERA_PLATFORM_PIECE, nbt);
        this.kind = Kind.valueOf(nbt.method_10558("kind"));
        this.angle = nbt.method_10574("angle");
        this.centreX = nbt.method_10550("cx");
        this.centreZ = nbt.method_10550("cz");
        this.rimY = nbt.method_10550("rim_y");
        this.decorSeed = nbt.method_10537("decor_seed");
    }

    public static ChimeraPlatformPiece fromNbt(class_6625 ctx, class_2487 nbt) {
        return new ChimeraPlatformPiece(nbt);
    }

    /**
     * These keys must match the ones read in the NBT constructor.
     */
    @Override
    protected void method_14943(class_6625 ctx, class_2487 nbt) {
        nbt.method_10582("kind", kind.name());
        nbt.method_10549("angle", angle);
        nbt.method_10569("cx", centreX);
        nbt.method_10569("cz", centreZ);
        nbt.method_10569("rim_y", rimY);
        nbt.method_10544("decor_seed", decorSeed);
    }

    private static double start(Kind k) {
        return k == Kind.CHAMPION ? 14.0 : 14.5;
    }

    private static double end(Kind k) {
        return k == Kind.CHAMPION ? 28.0 : 20.0;
    }

    private static double half(Kind k) {
        return k == Kind.CHAMPION ? 6.0 : 2.5;
    }

    /**
     * The box is the four corners of the footprint padded by one block before the start, two past
     * the end and one at each side, so it covers the step at up to end + 1.5. Floor and ceil keep
     * part-covered blocks inside. Example: champion, angle 0, centre (0, 0) gives x 13..30 and z
     * -7..7.
     */
    private static class_3341 box(Kind kind, PitLayout layout, double angle) {
        double c = Math.cos(angle);
        double s = Math.sin(angle);
        double u0 = start(kind) - 1, u1 = end(kind) + 2, h = half(kind) + 1;
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, minZ = Integer.MAX_VALUE, maxZ = Integer.MIN_VALUE;
        for (double u : new double[]{u0, u1})
            for (double v : new double[]{-h, h}) {
                double x = layout.centreX() + u * c - v * s;
                double z = layout.centreZ() + u * s + v * c;
                minX = Math.min(minX, (int) Math.floor(x));
                maxX = Math.max(maxX, (int) Math.ceil(x));
                minZ = Math.min(minZ, (int) Math.floor(z));
                maxZ = Math.max(maxZ, (int) Math.ceil(z));
            }
        // Champion boxes reach the pit floor because the boss slot sits at rim_y - 7. Spectator
        // posts go no lower than rim_y - 7. The top at rim_y + 8 clears the skulls at deck + 4 =
        // rim_y + 6.
        int bottom = (kind == Kind.CHAMPION) ? layout.floorY() : layout.rimY() - 8;
        return new class_3341(minX, bottom, minZ, maxX, layout.rimY() + 8, maxZ);
    }

    @Override
    public void method_14931(class_5281 world, class_5138 structureAccessor, class_2794 chunkGenerator,
                             class_5819 random, class_3341 chunkBox, class_1923 chunkPos, class_2338 pivot) {
        // Clamp the scan to the part of the box inside this chunk. With no overlap there is
        // nothing to do.
        int lx1 = Math.max(this.field_15315.method_35415(), chunkBox.method_35415());
        int lx2 = Math.min(this.field_15315.method_35418(), chunkBox.method_35418());
        int lz1 = Math.max(this.field_15315.method_35417(), chunkBox.method_35417());
        int lz2 = Math.min(this.field_15315.method_35420(), chunkBox.method_35420());
        if (lx1 > lx2 || lz1 > lz2) return;
        for (int x = lx1; x <= lx2; x++)
            for (int z = lz1; z <= lz2; z++)
                deckColumn(world, chunkBox, x, z);
        // This runs for every chunk the piece touches, and each call passes only that chunk's box
        // on.
        if (kind == Kind.CHAMPION) placeBossSlot(world, chunkBox);
    }

    private void deckColumn(class_5281 world, class_3341 chunkBox, int x, int z) {
        // Local along/across coordinates of this column.
        double u = along(x, z);
        double v = Math.abs(across(x, z));
        double s = start(kind), e = end(kind), h = half(kind);
        int deck = rimY + 2;
        class_2350 out = cardinal(angle); // nearest cardinal direction of the platform axis

        // Step just past the outer end, one block below the deck.
        if (u >= e && u < e + 1.5 && v < (kind == Kind.CHAMPION ? 1.5 : 0.5)) {
            // The step faces opposite the outward cardinal.
            place(world, chunkBox, x, rimY + 1, z, class_2246.field_10569.method_9564()
                    .method_11657(class_2741.field_12481, out.method_10153()));
            return;
        }
        if (u < s || u > e || v > h) return;

        place(world, chunkBox, x, deck, z, ChimeraPalette.planks(decorSeed, x, deck, z));
        // Edges are one block deep, so for a champion a column with |v| above 5 is a side edge.
        boolean sideEdge = v > h - 1;
        boolean frontEdge = u < s + 1;
        boolean backEdge = u > e - 1;
        boolean edge = sideEdge || frontEdge || backEdge;
        // No rail across the middle of the back edge.
        boolean backGap = backEdge && v < (kind == Kind.CHAMPION ? 1.5 : 0.5);
        // Log posts at the side corners and every fourth block along the sides.
        boolean post = sideEdge && (frontEdge || backEdge || Math.floorMod((int) Math.round(u), 4) == 0);
        if (post) {
            // Posts inside the pit rim reach down to rim_y - 7; the others start just above the rim.
            double r = Math.sqrt((x - centreX) * (x - centreX) + (z - centreZ) * (z - centreZ));
            int base = r < 15.5 ? rimY - 8 + 1 : rimY + 1;
            for (int y = base; y < deck; y++) {
                place(world, chunkBox, x, y, z, ChimeraPalette.log(decorSeed, x, y, z));
            }
        }
        if (edge && !backGap) {
            place(world, chunkBox, x, deck + 1, z, class_2246.field_10020.method_9564());
        }

        // The dressing gets signed across, because the banner columns need both sides and the
        // centre tests need zero.
        if (kind == Kind.CHAMPION) championDressing(world, chunkBox, x, z, u, across(x, z), deck, out);
        else spectatorDressing(world, chunkBox, x, z, u, across(x, z), deck, out);
    }

    private void championDressing(class_5281 world, class_3341 chunkBox, int x, int z,
                                  double u, double v, int deck, class_2350 out) {
        // These repeat start and half for CHAMPION and must stay equal to them.
        double s = 14;
        double h = 6;
        // Facing block on the centre line near the front.
        if (near(u, s + 3) && near(v, 0)) {
            place(world, chunkBox, x, deck + 1, z, class_2246.field_10569.method_9564()
                    .method_11657(class_2741.field_12481, out));
        }
        // Two-high columns either side of the centre line, topped with a banner.
        if (near(u, s + 4) && near(Math.abs(v), 1.5)) {
            place(world, chunkBox, x, deck + 1, z, class_2246.field_10020.method_9564());
            place(world, chunkBox, x, deck + 2, z, class_2246.field_10020.method_9564());
            ChimeraPalette.placeBanner(world, chunkBox, new class_2338(x, deck + 3, z), rotationFacing(-1), decorSeed);
        }
        // Front corner pillars.
        if (near(u, s + 0.5) && near(Math.abs(v), h - 0.5)) {
            for (int y = deck + 1; y <= deck + 3; y++)
                place(world, chunkBox, x, y, z, class_2246.field_10020.method_9564());
            // Skull on top, facing inward.
            place(world, chunkBox, x, deck + 4, z, class_2246.field_10481.method_9564()
                    .method_11657(class_2484.field_11505, rotationFacing(-1)));
        }
    }

    private void spectatorDressing(class_5281 world, class_3341 chunkBox, int x, int z,
                                   double u, double v, int deck, class_2350 out) {
        // Row of facing blocks across the middle of the deck.
        if (u >= 18 && u < 19 && Math.abs(v) <= 1.5) {
            place(world, chunkBox, x, deck + 1, z, class_2246.field_10569.method_9564()
                    .method_11657(class_2741.field_12481, out));
        }
        // Banner on a post, depending on the decor seed.
        if (near(u, 19.5) && near(v, 2) && ChimeraPalette.hash(decorSeed, 0, 1, 0) < 9) {
            place(world, chunkBox, x, deck + 2, z, class_2246.field_10020.method_9564());
            ChimeraPalette.placeBanner(world, chunkBox, new class_2338(x, deck + 3, z), rotationFacing(-1), decorSeed);
        }
    }

    private void placeBossSlot(class_5281 world, class_3341 chunkBox) {
        int f = rimY - 8; // eight below the rim
        int deck = rimY + 2;
        // The slot is laid out in fractional local units, which put rounds to blocks.
        double mid = 22.25;
        put(world, chunkBox, mid, 0, f + 1, class_2246.field_10552.method_9564());
        // Columns hanging down from the deck either side of the slot.
        for (int side : new int[]{-2, 2}) {
            for (int y = f + 5; y < deck; y++) put(world, chunkBox, mid, side, y, class_2246.field_23985.method_9564());
        }
        put(world, chunkBox, mid + 2, -1, f + 1, class_2246.field_10166.method_9564());
        put(world, chunkBox, mid + 2, 1, f + 1, class_2246.field_10166.method_9564());
        // Hanging lantern under the deck.
        put(world, chunkBox, 19, 0, deck - 1, class_2246.field_23985.method_9564());
        put(world, chunkBox, 19, 0, deck - 2, class_2246.field_16541.method_9564()
                .method_11657(class_3749.field_16545, true));
    }

    /** Local u (along the axis, from centre) relative to this platform. */
    private double along(int x, int z) {
        return (x - centreX) * Math.cos(angle) + (z - centreZ) * Math.sin(angle);
    }

    /**
     * At angle 0 along is x - cx and across is z - cz. put applies the inverse of this rotation.
     */
    private double across(int x, int z) {
        return -(x - centreX) * Math.sin(angle) + (z - centreZ) * Math.cos(angle);
    }

    /**
     * Within half a block either way, so a target such as 14.5 matches any u between 14 and 15.
     */
    private static boolean near(double a, double b) {
        return Math.abs(a - b) < 0.5;
    }

    /** Place using fractional local coordinates (rounded). */
    private void put(class_5281 world, class_3341 chunkBox, double u, double v, int y, class_2680 s) {
        int x = (int) Math.round(centreX + u * Math.cos(angle) - v * Math.sin(angle));
        int z = (int) Math.round(centreZ + u * Math.sin(angle) + v * Math.cos(angle));
        place(world, chunkBox, x, y, z, s);
    }

    private static class_2350 cardinal(double a) {
        double c = Math.cos(a), s = Math.sin(a);
        // Ties at 45 degrees go to the x-axis direction.
        if (Math.abs(c) >= Math.abs(s)) return c > 0 ? class_2350.field_11034 : class_2350.field_11039;
        return s > 0 ? class_2350.field_11035 : class_2350.field_11043;
    }

    /** 0-15 rotation whose facing is outward (sign +1) or inward (-1) from centre. */
    private int rotationFacing(int sign) {
        double fx = sign * Math.cos(angle), fz = sign * Math.sin(angle);
        // Yaw 0 faces +z, and each of the 16 steps is 22.5 degrees. Example: angle 0, sign -1
        // gives fx = -1, fz = 0, a yaw of 90 degrees and rotation 4.
        double yaw = Math.toDegrees(Math.atan2(-fx, fz));
        return Math.floorMod((int) Math.round(yaw / 22.5), 16);
    }

    private void place(class_5281 world, class_3341 chunkBox, int x, int y, int z, class_2680 state) {
        PieceBlocks.place(world, chunkBox, x, y, z, state);
    }
}
