/*
 * Builds one decorative feature at one tier of one sector of a ring-shaped shaft, with the feature
 * kind fixed at construction. The public constructor derives the bounds from the grid and wraps
 * the sector index, and the NBT constructor and method_14943 round-trip the same fields;
 * PhoenixShaftPiece reads and writes the grid itself. method_14931 visits each column of the
 * bounds that lies in this chunk and in this sector. It computes the column's distance from the
 * shaft centre and from the sector centreline and passes both to one column routine per kind, and
 * every block goes through PieceBlocks.place with the chunk box.
 */
package com.midadex.guardians.worldgen.piece;

import com.midadex.guardians.registry.ModStructurePieceTypes;
import com.midadex.guardians.worldgen.phoenix.PhoenixPalette;
import com.midadex.guardians.worldgen.phoenix.ShaftGrid;
import com.midadex.guardians.worldgen.phoenix.ShaftLayout;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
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
 * One dressing element in one sector: the {@link ShaftLayout.DressingKind}
 * shapes, materials and palette named by the layout.
 */
public class PhoenixDressingPiece extends class_3443 {
	private final ShaftLayout.DressingKind kind;
	private final PhoenixForgePiece.PaletteKind paletteKind;
	private final long decorSeed;
	private final ShaftGrid grid;
	private final int sector;
	private final int tier;
	/** Which side of the sector a broken stub grows from: negative or positive; 0 places nothing. */
	private final int anchorDir;

	public PhoenixDressingPiece(ShaftLayout.DressingKind kind, ShaftGrid grid, int sector, int tier, int anchorDir,
								PhoenixForgePiece.PaletteKind paletteKind, long decorSeed) {
		// The super call needs the box before any field is set, so box is a static helper working
		// only from the arguments.
		super(ModStructurePieceTypes.PHOENIX_DRESSING_PIECE, 0, box(grid, sector, tier));
		this.method_14926(grid.cardinal(sector));
		this.kind = kind;
		this.grid = grid;
		// Stored wrapped, because method_14931 compares it with grid.sectorOf for each column.
		this.sector = grid.wrap(sector);
		this.tier = tier;
		this.anchorDir = anchorDir;
		this.paletteKind = paletteKind;
		this.decorSeed = decorSeed;
	}

	private PhoenixDressingPiece(class_2487 nbt) {
		super(ModStructurePieceTypes.PHOENIX_DRESSING_PIECE, nbt);
		// valueOf throws on an unknown kind name; only the palette tag has a fallback.
		this.kind = ShaftLayout.DressingKind.valueOf(nbt.method_10558("kind"));
		String ps = nbt.method_10558("palette");
		// missing tag falls back to the standard palette
		this.paletteKind = ps.isEmpty() ? PhoenixForgePiece.PaletteKind.STANDARD : PhoenixForgePiece.PaletteKind.valueOf(ps);
		this.decorSeed = nbt.method_10537("decor_seed");
		this.grid = PhoenixShaftPiece.readGrid(nbt);
		this.sector = nbt.method_10550("sector");
		this.tier = nbt.method_10550("tier");
		this.anchorDir = nbt.method_10550("anchor_dir");
	}

	public static PhoenixDressingPiece fromNbt(class_6625 ctx, class_2487 nbt) {
		return new PhoenixDressingPiece(nbt);
	}

	@Override
	protected void method_14943(class_6625 ctx, class_2487 nbt) {
		nbt.method_10582("kind", kind.name());
		nbt.method_10582("palette", paletteKind.name());
		nbt.method_10544("decor_seed", decorSeed);
		PhoenixShaftPiece.writeGrid(grid, nbt);
		nbt.method_10569("sector", sector);
		nbt.method_10569("tier", tier);
		nbt.method_10569("anchor_dir", anchorDir);
	}

	private static class_3341 box(ShaftGrid grid, int sector, int tier) {
		int y = grid.tierY(tier);
		// The bounds cover the reach of the column routines: for radius 20 and tier height 64 this
		// is the sector's arc from distance 12 to 24 and y 61 to 70.
		return grid.arcBox(sector, grid.radius() - 8, grid.radius() + 4, y - 3, y + 6);
	}

	@Override
	public void method_14931(class_5281 world, class_5138 structureAccessor, class_2794 chunkGenerator, class_5819 random, class_3341 chunkBox, class_1923 chunkPos, class_2338 pivot) {
		int lx1 = Math.max(this.field_15315.method_35415(), chunkBox.method_35415());
		int lx2 = Math.min(this.field_15315.method_35418(), chunkBox.method_35418());
		int lz1 = Math.max(this.field_15315.method_35417(), chunkBox.method_35417());
		int lz2 = Math.min(this.field_15315.method_35420(), chunkBox.method_35420());
		// Returns when the piece's x or z range does not overlap this chunk.
		if (lx1 > lx2 || lz1 > lz2) return;
		for (int x = lx1; x <= lx2; x++) {
			for (int z = lz1; z <= lz2; z++) {
				// The bounds are a rectangle around an arc, so columns of neighbouring sectors are
				// skipped here.
				if (grid.sectorOf(x, z) != sector) continue;
				double d = grid.distance(x, z);
				double p = perpendicular(x, z);
				switch (kind) {
					case ROOST -> roostColumn(world, chunkBox, x, z, d, p);
					case LAVA_CHANNEL -> channelColumn(world, chunkBox, x, z, d, p);
					case BROKEN_STUB -> stubColumn(world, chunkBox, x, z, d);
					case CRUCIBLE -> crucibleColumn(world, chunkBox, x, z, d, p);
					case SPILL -> spillColumn(world, chunkBox, x, z, d, p);
				}
			}
		}
	}

	private void roostColumn(class_5281 world, class_3341 chunkBox, int x, int z, double d, double p) {
		int r = grid.radius();
		int y = grid.tierY(tier);
		// Keeps only columns within 1.5 of the centreline, a strip about three blocks wide.
		if (p > 1.5) return;
		if (d >= r - 1 && d < r) { // ledge ground
			place(world, chunkBox, x, y, z, class_2246.field_23874.method_9564());
			return;
		}
		if (d < r || d >= r + 3) return; // only the strip just outside the wall
		// Fills h 1 to 4 with one state first, so the middle-column blocks placed afterwards
		// replace it.
		for (int h = 1; h <= 4; h++) place(world, chunkBox, x, y + h, z, class_2246.field_10124.method_9564());
		place(world, chunkBox, x, y, z, class_2246.field_23873.method_9564());
		place(world, chunkBox, x, y + 5, z, class_2246.field_23876.method_9564());
		// For r = 20, the middle is the centreline column with d in [20, 22); the side columns
		// there get one block at y+2, and the ring [22, 23) gets only the floor and y+5.
		boolean middle = p < 0.5 && d < r + 2;
		if (middle) {
			place(world, chunkBox, x, y + 1, z, class_2246.field_23879.method_9564());
			place(world, chunkBox, x, y + 2, z, class_2246.field_23876.method_9564());
			place(world, chunkBox, x, y + 3, z, class_2246.field_23880.method_9564());
			place(world, chunkBox, x, y + 4, z, class_2246.field_23985.method_9564());
		} else if (d < r + 2) {
			place(world, chunkBox, x, y + 2, z, class_2246.field_10576.method_9564());
		}
	}

	private void channelColumn(class_5281 world, class_3341 chunkBox, int x, int z, double d, double p) {
		int r = grid.radius();
		int y = grid.tierY(tier);
		// Covers one ring inside the wall and three outside, d from r-1 to r+3.
		if (p > 1.5 || d < r - 1 || d >= r + 3) return;
		boolean groove = p < 0.5 && d >= r && d < r + 1.5; // the lava run itself
		boolean bars = p < 0.5 && d >= r - 1 && d < r;      // bars in front of the run
		// At each height the groove wins, then the bars, then the palette wall for any other
		// column at or outside the radius. inRun spans h -2 to 5, so h -3 and 6 give the groove a
		// wall block above and below, and columns inside the radius that are not bars are left
		// untouched.
		for (int h = -3; h <= 6; h++) {
			int py = y + h;
			boolean inRun = h >= -2 && h <= 5;
			class_2680 s;
			if (groove && inRun) s = class_2246.field_10164.method_9564();
			else if (bars && inRun) s = class_2246.field_10576.method_9564();
			else if (d >= r) s = forgeBlock(x, py, z);
			else continue;
			place(world, chunkBox, x, py, z, s);
		}
	}

	private void stubColumn(class_5281 world, class_3341 chunkBox, int x, int z, double d) {
		int r = grid.radius();
		// Stubs occupy the four rings just inside the radius; anchorDir 0 places nothing.
		if (d < r - 4 || d >= r || anchorDir == 0) return;
		int y = grid.tierY(tier);
		double step = 2 * Math.PI / grid.sectors();
		double angle = Math.atan2(z - grid.centreZ(), x - grid.centreX());
		// With 8 sectors the step is pi/4, so a column 0.1 rad past the sector angle gives rel =
		// 0.1 / 0.785 + 0.5, about 0.63.
		double rel = wrapAngle(angle - grid.sectorAngle(sector)) / step + 0.5; // 0..1 across the sector
		double fromAnchor = anchorDir < 0 ? rel : 1.0 - rel;
		// The hash uses fixed coordinates, so reach is one value for the whole piece: a hash of 0
		// gives 0.35 and 15 gives 0.65.
		double reach = 0.35 + PhoenixPalette.hash(decorSeed, 0, 0, 0) / 15.0 * 0.3;
		if (fromAnchor > reach) return;     // past the broken end
		// 1.5 / (step * d) turns 1.5 blocks of arc at distance d into a fraction of the sector, so
		// the ragged strip stays about 1.5 blocks wide at any radius; with step pi/4 and d 18 it
		// is about 0.106.
		boolean ragged = fromAnchor > reach - 1.5 / (step * d); // outermost strip: jagged break
		// Columns in the ragged strip whose hash is below 6 are dropped, leaving gaps.
		if (ragged && PhoenixPalette.hash(decorSeed, x, 2, z) < 6) return;
		place(world, chunkBox, x, y, z, PhoenixPalette.deck(decorSeed, x, y, z));
		if (d >= r - 2) place(world, chunkBox, x, y - 1, z, class_2246.field_23874.method_9564());
		boolean innerRail = d < r - 4 + 1;                 // one rail along the sector's inner edge
		// Uses one block of arc, narrower than the ragged strip, so the rail follows the broken
		// end.
		boolean endRail = fromAnchor > reach - 1.0 / (step * d);
		if (innerRail || endRail) place(world, chunkBox, x, y + 1, z, class_2246.field_10364.method_9564());
	}

	private void crucibleColumn(class_5281 world, class_3341 chunkBox, int x, int z, double d, double p) {
		int r = grid.radius();
		int y = grid.tierY(tier);
		// For r = 20 the beam runs from d 12.5 to 20 at y+5, the chains sit at d 12.5 to 13.5 at
		// y+3 and y+4, and the dish spans d 11.5 to 14.5, up to 1.5 either side of the centreline,
		// at y+1 and y+2.
		double hangAt = r - 7;
		if (p < 0.5 && d >= hangAt - 0.5 && d < r) { // beam out from the wall
			place(world, chunkBox, x, y + 5, z, class_2246.field_23874.method_9564());
		}
		if (p < 0.5 && Math.abs(d - hangAt) < 0.5) { // chains down from the beam
			place(world, chunkBox, x, y + 4, z, class_2246.field_23985.method_9564());
			place(world, chunkBox, x, y + 3, z, class_2246.field_23985.method_9564());
		}
		if (p < 1.5 && Math.abs(d - hangAt) < 1.5) { // dish, with lava in the middle
			boolean centre = p < 0.5 && Math.abs(d - hangAt) < 0.5;
			place(world, chunkBox, x, y + 1, z, class_2246.field_23873.method_9564());
			place(world, chunkBox, x, y + 2, z, centre ? class_2246.field_10164.method_9564() : class_2246.field_23874.method_9564());
		}
	}

	private void spillColumn(class_5281 world, class_3341 chunkBox, int x, int z, double d, double p) {
		int r = grid.radius();
		int y = grid.tierY(tier);
		// Spills cover the two rings just inside the radius, up to 3.5 either side of the
		// centreline.
		if (d < r - 2 || d >= r || p > 3.5) return;
		boolean bulge = d < r - 1; // inner strip: sparse and narrow
		for (int h = -2; h <= 5; h++) {
			int py = y + h;
			int keep = PhoenixPalette.hash(decorSeed, x, py, z);
			// At h 1 and 2 the width is 3.3; at h -2 and 5 it is 3.5 - 1.4 = 2.1.
			double width = 3.5 - Math.abs(h - 1.5) * 0.4; // narrowest at the top and bottom
			if (p > width) continue;
			// The inner ring keeps only columns within 1.5 of the centreline whose hash is at
			// least 11.
			if (bulge && (keep < 11 || p > 1.5)) continue;
			// Remainders 3 and 4 both take the default state.
			class_2680 s = switch (keep % 5) {
				case 0 -> class_2246.field_22423.method_9564();
				case 1 -> class_2246.field_10092.method_9564();
				case 2 -> class_2246.field_23869.method_9564();
				default -> class_2246.field_10540.method_9564();
			};
			place(world, chunkBox, x, py, z, s);
		}
	}

	/** Perpendicular distance from the sector's centreline. */
	private double perpendicular(int x, int z) {
		double a = grid.sectorAngle(sector);
		double dx = x - grid.centreX();
		double dz = z - grid.centreZ();
		// Rotates the offset by the sector angle and keeps the component across the sector
		// direction; at angle 0 this is |dz|.
		return Math.abs(-dx * Math.sin(a) + dz * Math.cos(a));
	}

	/** Wraps an angle into -pi..pi. */
	private static double wrapAngle(double a) {
		while (a > Math.PI) a -= 2 * Math.PI;
		while (a < -Math.PI) a += 2 * Math.PI;
		return a;
	}

	/** Palette wall block for this position. */
	private class_2680 forgeBlock(int x, int y, int z) {
		return PhoenixPalette.forgeBlock(paletteKind, decorSeed, x, y, z, 0, 0, 0);
	}

	private void place(class_5281 world, class_3341 chunkBox, int x, int y, int z, class_2680 state) {
		PieceBlocks.place(world, chunkBox, x, y, z, state);
	}
}
