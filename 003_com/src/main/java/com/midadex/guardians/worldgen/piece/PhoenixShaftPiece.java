/*
 * Builds the shaft body column by column for the part of the shaft box inside the chunk box.
 * Columns past the wall thickness are skipped. Wall columns are filled from the pit floor to just
 * above the dome base with bands, ledges and pilasters. Pit columns get a floor block, lava up to
 * floorY, open space above, and a two-block roof that rises toward the centre. The class also owns
 * the NBT encoding of ShaftGrid that PhoenixFeaturePiece reuses. The palette kind and decor seed
 * are saved so that rebuilt chunks match.
 */
package com.midadex.guardians.worldgen.piece;

import com.midadex.guardians.registry.ModStructurePieceTypes;
import com.midadex.guardians.worldgen.phoenix.PhoenixPalette;
import com.midadex.guardians.worldgen.phoenix.ShaftGrid;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_2794;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_5138;
import net.minecraft.class_5281;
import net.minecraft.class_5819;
import net.minecraft.class_6625;

/**
 * The circular shaft: a solid wall shell around a pit with lava below the floor level, open air
 * above it and a domed roof.
 */
public class PhoenixShaftPiece extends class_3443 {

	private final PhoenixForgePiece.PaletteKind paletteKind;
	private final long decorSeed;
	private final ShaftGrid grid;

	public PhoenixShaftPiece(ShaftGrid grid, PhoenixForgePiece.PaletteKind paletteKind, long decorSeed) {
		super(ModStructurePieceTypes.PHOENIX_SHAFT_PIECE, 0, grid.shaftBox());
		// Fixed facing, whatever the grid's layout.
		this.method_14926(class_2350.field_11035);
		this.grid = grid;
		this.paletteKind = paletteKind;
		this.decorSeed = decorSeed;
	}

	private PhoenixShaftPiece(class_2487 nbt) {
		super(ModStructurePieceTypes.PHOENIX_SHAFT_PIECE, nbt);
		String ps = nbt.method_10558("palette");
		// An empty palette string falls back to STANDARD instead of letting valueOf throw.
		this.paletteKind = ps.isEmpty() ? PhoenixForgePiece.PaletteKind.STANDARD : PhoenixForgePiece.PaletteKind.valueOf(ps);
		this.decorSeed = nbt.method_10537("decor_seed");
		this.grid = readGrid(nbt);
	}

	public static PhoenixShaftPiece fromNbt(class_6625 ctx, class_2487 nbt) {
		return new PhoenixShaftPiece(nbt);
	}

	@Override
	protected void method_14943(class_6625 ctx, class_2487 nbt) {
		nbt.method_10582("palette", this.paletteKind.name());
		nbt.method_10544("decor_seed", this.decorSeed);
		writeGrid(this.grid, nbt);
	}

	/**
	 * Seven ints under fixed keys. readGrid must pass them to the ShaftGrid constructor in the
	 * matching order.
	 */
	static void writeGrid(ShaftGrid grid, class_2487 nbt) {
		nbt.method_10569("cx", grid.centreX());
		nbt.method_10569("cz", grid.centreZ());
		nbt.method_10569("floor_y", grid.floorY());
		nbt.method_10569("radius", grid.radius());
		nbt.method_10569("sectors", grid.sectors());
		nbt.method_10569("tiers", grid.tiers());
		nbt.method_10569("tier_spacing", grid.tierSpacing());
	}

	static ShaftGrid readGrid(class_2487 nbt) {
		return new ShaftGrid(
				nbt.method_10550("cx"), nbt.method_10550("cz"), nbt.method_10550("floor_y"),
				nbt.method_10550("radius"), nbt.method_10550("sectors"), nbt.method_10550("tiers"),
				nbt.method_10550("tier_spacing"));
	}

	@Override
	public void method_14931(class_5281 world, class_5138 structureAccessor, class_2794 chunkGenerator,
							 class_5819 random, class_3341 chunkBox, class_1923 chunkPos, class_2338 pivot) {
		int lx1 = Math.max(this.field_15315.method_35415(), chunkBox.method_35415());
		int lx2 = Math.min(this.field_15315.method_35418(), chunkBox.method_35418());
		int lz1 = Math.max(this.field_15315.method_35417(), chunkBox.method_35417());
		int lz2 = Math.min(this.field_15315.method_35420(), chunkBox.method_35420());
		if (lx1 > lx2 || lz1 > lz2) return;

		int r = this.grid.radius();
		int floorY = this.grid.floorY();
		int pitFloor = this.grid.pitFloorY();
		// Wall top: 48 blocks above the floor level, plus one.
		int wallTop = floorY + ShaftGrid.DOME_BASE + 1;

		for (int x = lx1; x <= lx2; x++) {
			for (int z = lz1; z <= lz2; z++) {
				double d = this.grid.distance(x, z);
				// Columns beyond radius + WALL_THICKNESS are skipped, which leaves the box corners
				// outside the ring untouched.
				if (d >= r + ShaftGrid.WALL_THICKNESS) continue;

				if (d >= r) {
					// Wall shell, solid from pitFloor to wallTop.
					boolean pilaster = onSectorBoundary(x, z, d);
					for (int y = pitFloor; y <= wallTop; y++) {
						place(world, chunkBox, x, y, z, wallBlock(x, y, z, pilaster));
					}
					continue;
				}

				// Pit column: roof domed higher toward the centre.
				double f = d / r;
				// Parabolic dome: f = 0 at the centre adds DOME_RISE, f = 1 at the wall adds
				// nothing, and f = 0.5 adds 0.75 * DOME_RISE rounded.
				int ceil = floorY + ShaftGrid.DOME_BASE + (int) Math.round(ShaftGrid.DOME_RISE * (1 - f * f));
				// Runs to ceil + 1, so the roof is two blocks thick.
				for (int y = pitFloor; y <= ceil + 1; y++) {
					class_2680 s;
					if (y == pitFloor || y >= ceil) {
						s = forgeBlock(x, y, z); // floor / roof
					} else if (y < floorY) {
						s = class_2246.field_10164.method_9564(); // lava below the floor level
					} else {
						s = class_2246.field_10124.method_9564();
					}
					place(world, chunkBox, x, y, z, s);
				}
			}
		}
	}

	/** Wall block: a band above the floor level, ledges under each tier, pilasters on sector boundaries. */
	private class_2680 wallBlock(int x, int y, int z, boolean pilaster) {
		// Precedence: the band at floorY + 1, then a ledge one block below each tier's y, then
		// pilasters above floorY, then the palette block.
		if (y == this.grid.floorY() + 1) return class_2246.field_23880.method_9564();
		for (int t = 0; t < this.grid.tiers(); t++) {
			if (y == this.grid.tierY(t) - 1) return class_2246.field_23874.method_9564();
		}
		if (pilaster && y > this.grid.floorY()) return class_2246.field_23151.method_9564();
		return forgeBlock(x, y, z);
	}

	private boolean onSectorBoundary(int x, int z, double d) {
		double angle = Math.atan2(z - this.grid.centreZ(), x - this.grid.centreX());
		double step = Math.PI * 2 / this.grid.sectors();
		double fromBoundary = (angle - step / 2.0) / step;
		double frac = fromBoundary - Math.floor(fromBoundary);
		double gap = Math.min(frac, 1.0 - frac) * step * d;
		// Same arc-distance test as PhoenixFeaturePiece.gapToSectorEdge, with a 0.6-block
		// threshold, so each boundary yields a thin vertical strip.
		return gap < 0.6;
	}

	private class_2680 forgeBlock(int x, int y, int z) {
		return PhoenixPalette.forgeBlock(this.paletteKind, this.decorSeed, x, y, z, 0, 0, 0);
	}

	private void place(class_5281 world, class_3341 chunkBox, int x, int y, int z, class_2680 state) {
		PieceBlocks.place(world, chunkBox, x, y, z, state);
	}
}
