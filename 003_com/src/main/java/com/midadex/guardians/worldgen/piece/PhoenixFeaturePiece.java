/*
 * Builds one feature of the phoenix shaft per instance, with the Kind chosen at construction
 * deciding which column routine fills each x/z column of the piece's box that also lies inside the
 * chunk box being generated. The piece keeps the ShaftGrid, a wrapped sector index, a tier, a
 * palette kind and a decor seed, and writes all of them to NBT so that a piece read back places
 * the same blocks. Callers size pieces with the static box helpers. The column routines then test
 * each column against the same grid geometry (distance from centre, sector, along and
 * perpendicular offsets) to decide what to place. Every write goes through PieceBlocks.place, so
 * blocks outside the chunk box are dropped.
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
 * Feature pieces of the phoenix shaft: catwalks, stairwells, doors, the causeway and the boss
 * platform.
 */
public class PhoenixFeaturePiece extends class_3443 {

	/**
	 * Depth of the catwalk and rim band inward from the shaft radius, the number of blocks cleared
	 * above each deck, and the vertical margin in the box helpers.
	 */
	private static final int HEADROOM = 4;

	public enum Kind { CATWALK, STAIRWELL, DOOR, CAUSEWAY, BOSS_PLATFORM }

	private final Kind kind;
	private final PhoenixForgePiece.PaletteKind paletteKind;
	private final long decorSeed;
	private final ShaftGrid grid;
	private final int sector;
	/**
	 * Index into grid.tierY; stairwells also read tier + 1 as their lower level.
	 */
	private final int tier;

	public PhoenixFeaturePiece(Kind kind, class_3341 box, ShaftGrid grid, int sector, int tier,
							   PhoenixForgePiece.PaletteKind paletteKind, long decorSeed) {
		super(ModStructurePieceTypes.PHOENIX_FEATURE_PIECE, 0, box);
		// Uses the grid parameter because this.grid is not assigned yet.
		this.method_14926(grid.cardinal(sector));
		this.kind = kind;
		this.grid = grid;
		// Normalised through grid.wrap so the equality tests against grid.sectorOf in the column
		// routines compare wrapped values.
		this.sector = grid.wrap(sector);
		this.tier = tier;
		this.paletteKind = paletteKind;
		this.decorSeed = decorSeed;
	}

	private PhoenixFeaturePiece(class_2487 nbt) {
		super(ModStructurePieceTypes.PHOENIX_FEATURE_PIECE, nbt);
		// Kind has no fallback, so a missing or unknown name makes valueOf throw.
		this.kind = Kind.valueOf(nbt.method_10558("kind"));
		String ps = nbt.method_10558("palette");
		// An empty palette string falls back to STANDARD, because valueOf would throw on it.
		this.paletteKind = ps.isEmpty() ? PhoenixForgePiece.PaletteKind.STANDARD : PhoenixForgePiece.PaletteKind.valueOf(ps);
		this.decorSeed = nbt.method_10537("decor_seed");
		// Shares the grid encoding with PhoenixShaftPiece, so the keys written by writeGrid must
		// match what readGrid reads.
		this.grid = PhoenixShaftPiece.readGrid(nbt);
		this.sector = nbt.method_10550("sector");
		this.tier = nbt.method_10550("tier");
	}

	public static PhoenixFeaturePiece fromNbt(class_6625 ctx, class_2487 nbt) {
		return new PhoenixFeaturePiece(nbt);
	}

	@Override
	protected void method_14943(class_6625 ctx, class_2487 nbt) {
		nbt.method_10582("kind", this.kind.name());
		nbt.method_10582("palette", this.paletteKind.name());
		nbt.method_10544("decor_seed", this.decorSeed);
		PhoenixShaftPiece.writeGrid(this.grid, nbt);
		nbt.method_10569("sector", this.sector);
		nbt.method_10569("tier", this.tier);
	}

	/** Bounds of an encirclement catwalk. */
	public static class_3341 catwalkBox(ShaftGrid grid, int sector, int tier) {
		int y = grid.tierY(tier);
		// Vertical range y-3 to y+HEADROOM covers the deepest brackets and the cleared headroom.
		// For example, tierY 70 gives 67..74.
		return grid.arcBox(sector, grid.radius() - HEADROOM, grid.radius(), y - 3, y + HEADROOM);
	}

	/** Bounds of the high causeway: radial strip across the pit plus the sector rim under it. */
	public static class_3341 causewayBox(ShaftGrid grid, int sector) {
		double a = grid.sectorAngle(sector);
		int y = grid.floorY();
		class_3341 rim = grid.arcBox(sector, grid.radius() - HEADROOM, grid.radius(), grid.pitFloorY(), y + HEADROOM);
		// Inner end of the strip, matching the along >= 11 test in causewayColumn.
		double r0 = 11;
		double r1 = grid.radius();
		// Pads the radial segment from r0 to r1 by 3 on each side. For example, angle 0, centreX 0
		// and radius 20 give x 8..23 and z -3..3, which is then merged with the rim box.
		int minX = (int) Math.floor(grid.centreX() + Math.min(r0 * Math.cos(a), r1 * Math.cos(a))) - 3;
		int maxX = (int) Math.ceil(grid.centreX() + Math.max(r0 * Math.cos(a), r1 * Math.cos(a))) + 3;
		int minZ = (int) Math.floor(grid.centreZ() + Math.min(r0 * Math.sin(a), r1 * Math.sin(a))) - 3;
		int maxZ = (int) Math.ceil(grid.centreZ() + Math.max(r0 * Math.sin(a), r1 * Math.sin(a))) + 3;
		return new class_3341(Math.min(minX, rim.method_35415()), grid.pitFloorY(),
				Math.min(minZ, rim.method_35417()), Math.max(maxX, rim.method_35418()),
				y + HEADROOM, Math.max(maxZ, rim.method_35420()));
	}

	/** Bounds of the boss platform over the pit. */
	public static class_3341 bossBox(ShaftGrid grid) {
		// Half-width radius + 2 reaches the cannon openings, which placeCannons sets at about
		// radius + 1 from the centre. The height reaches floorY + 12.
		int r = grid.radius() + 2;
		return new class_3341(grid.centreX() - r, grid.pitFloorY(), grid.centreZ() - r,
				grid.centreX() + r, grid.floorY() + 12, grid.centreZ() + r);
	}

	@Override
	public void method_14931(class_5281 world, class_5138 structureAccessor, class_2794 chunkGenerator,
							 class_5819 random, class_3341 chunkBox, class_1923 chunkPos, class_2338 pivot) {
		int lx1 = Math.max(this.field_15315.method_35415(), chunkBox.method_35415());
		int lx2 = Math.min(this.field_15315.method_35418(), chunkBox.method_35418());
		int lz1 = Math.max(this.field_15315.method_35417(), chunkBox.method_35417());
		int lz2 = Math.min(this.field_15315.method_35420(), chunkBox.method_35420());
		// The piece's box and the chunk box do not overlap on x/z, so this chunk has nothing to
		// place.
		if (lx1 > lx2 || lz1 > lz2) return;

		for (int x = lx1; x <= lx2; x++) {
			for (int z = lz1; z <= lz2; z++) {
				switch (this.kind) {
					case CATWALK -> catwalkColumn(world, chunkBox, x, z);
					case STAIRWELL -> stairwellColumn(world, chunkBox, x, z);
					case DOOR -> doorColumn(world, chunkBox, x, z);
					case CAUSEWAY -> causewayColumn(world, chunkBox, x, z);
					case BOSS_PLATFORM -> platformColumn(world, chunkBox, x, z);
				}
			}
		}

		// Cannons and the spawner run once per chunk call, after the columns. Both receive
		// chunkBox, so each chunk writes only its own share.
		if (this.kind == Kind.BOSS_PLATFORM) {
			placeCannons(world, chunkBox);
			PhoenixForgePiece.placeBossTrialSpawner(world, chunkBox, this.grid.centreX(),
					this.grid.floorY() + 1, this.grid.centreZ(), "trial_guardians:phoenix");
		}
	}

	private void catwalkColumn(class_5281 world, class_3341 chunkBox, int x, int z) {
		int r = this.grid.radius();
		double d = this.grid.distance(x, z);
		// Keeps only the band radius-HEADROOM <= d < radius. With radius 20 that is 16 <= d < 20.
		if (d < r - HEADROOM || d >= r) return;
		if (this.grid.sectorOf(x, z) != this.sector) return;
		int y = this.grid.tierY(this.tier);

		// Floor + carved headroom.
		place(world, chunkBox, x, y, z, PhoenixPalette.deck(this.decorSeed, x, y, z));
		// The deck goes in first, then the HEADROOM blocks above it are cleared.
		for (int h = 1; h <= HEADROOM; h++) place(world, chunkBox, x, y + h, z, class_2246.field_10124.method_9564());

		// Rail on the pit-side edge, with a lantern post on the sector's centre line.
		if (d < r - HEADROOM + 1) {
			place(world, chunkBox, x, y + 1, z, class_2246.field_10364.method_9564());
			// Within half a block of the radial line through the sector's angle.
			if (perpendicular(x, z, this.sector) < 0.5) {
				place(world, chunkBox, x, y + 2, z, class_2246.field_10364.method_9564());
				place(world, chunkBox, x, y + 3, z, lantern());
			}
		}

		// Brackets anchoring the deck to the pit wall, deeper at the sector edges.
		class_2680 bracket = class_2246.field_23874.method_9564();
		// Only the two outermost rings get brackets. Where the arc distance to a sector boundary
		// is under a block they go down to y-2, and the outermost ring goes down to y-3.
		if (d >= r - 2) {
			place(world, chunkBox, x, y - 1, z, bracket);
			if (gapToSectorEdge(x, z, d) < 1.0) {
				place(world, chunkBox, x, y - 2, z, bracket);
				if (d >= r - 1) place(world, chunkBox, x, y - 3, z, bracket);
			}
		}
	}

	private void stairwellColumn(class_5281 world, class_3341 chunkBox, int x, int z) {
		int u = localU(x, z);
		int v = localV(x, z);
		int top = this.grid.tierY(this.tier);
		// In local axes u grows away from the pit and v runs across the sector. Pit-side lanes sit
		// at top and bottom.
		int bottom = this.grid.tierY(this.tier + 1);
		int minY = this.field_15315.method_35416();
		int maxY = this.field_15315.method_35419();

		if (u < 0) {
			// Pit side: cleared lanes at the upper and lower tier.
			if (v <= -1 && v >= -3) clearLane(world, chunkBox, x, z, top);
			else if (v >= 1 && v <= 3) clearLane(world, chunkBox, x, z, bottom);
			return;
		}

		// The interior is v -3..3 and u 0..11; everything else is solid shell. Columns with u >= 9
		// form the landing.
		boolean shell = Math.abs(v) >= 4 || u >= 12;
		boolean landing = u >= 9;
		// Solid wall at v == 0 that separates the descending lane (v < 0) from the return lane (v
		// > 0), up to the landing.
		boolean divider = v == 0 && !landing;
		// Flight floor: upper then treads down to the landing.
		int floor = landing || v > 0 ? bottom : top - u;

		for (int y = minY; y <= maxY; y++) {
			class_2680 s;
			// Solid below the floor, above the headroom, and in the box's top row, so every flight
			// is enclosed.
			if (shell || divider || y == maxY || y < floor || y > floor + HEADROOM) {
				s = forgeBlock(x, y, z);
			} else if (y == floor) {
				s = PhoenixPalette.deck(this.decorSeed, x, y, z);
			} else {
				s = class_2246.field_10124.method_9564();
			}
			place(world, chunkBox, x, y, z, s);
		}

		// Marks on the divider.
		if (divider && u == 4) {
			place(world, chunkBox, x, bottom + 3, z, class_2246.field_22122.method_9564());
			place(world, chunkBox, x, bottom + 6, z, class_2246.field_22122.method_9564());
		}
		// Lanterns at the two far corners of the landing.
		if (u == 11 && Math.abs(v) == 3) {
			place(world, chunkBox, x, bottom + 1, z, lantern());
		}
	}

	private void clearLane(class_5281 world, class_3341 chunkBox, int x, int z, int floor) {
		// Deck at floor, then HEADROOM blocks cleared above it.
		place(world, chunkBox, x, floor, z, PhoenixPalette.deck(this.decorSeed, x, floor, z));
		for (int h = 1; h <= HEADROOM; h++) place(world, chunkBox, x, floor + h, z, class_2246.field_10124.method_9564());
	}

	private void doorColumn(class_5281 world, class_3341 chunkBox, int x, int z) {
		int v = localV(x, z);
		// Doors work from the bottom of the piece's box rather than from a tier height.
		int y = this.field_15315.method_35416();
		boolean inShaft = this.grid.distance(x, z) < this.grid.radius();
		// Three-wide passage (|v| <= 1). Outside the shaft radius it gets a lintel at y + HEADROOM
		// + 1.
		if (Math.abs(v) <= 1) {
			clearLane(world, chunkBox, x, z, y);
			if (!inShaft) place(world, chunkBox, x, y + HEADROOM + 1, z, class_2246.field_23876.method_9564());
			return;
		}
		if (inShaft) return; // shaft-side slots stay open
		// Outside the shaft, the columns flanking the passage are filled six blocks high (y..y+5).
		for (int h = 0; h <= 5; h++) place(world, chunkBox, x, y + h, z, class_2246.field_23874.method_9564());
	}

	private void causewayColumn(class_5281 world, class_3341 chunkBox, int x, int z) {
		int r = this.grid.radius();
		int y = this.grid.floorY();
		double d = this.grid.distance(x, z);
		double p = perpendicular(x, z, this.sector);
		double along = along(x, z, this.sector);

		// rim matches the catwalk band in this sector. causeway is a strip from along 11 to
		// radius-HEADROOM with |p| < 2.5, about five blocks wide.
		boolean rim = d >= r - HEADROOM && d < r && this.grid.sectorOf(x, z) == this.sector;
		boolean causeway = along >= 11 && along < r - HEADROOM && p < 2.5;
		if (!rim && !causeway) return;

		// Supports from above the pit floor up to just below the deck.
		for (int py = this.grid.pitFloorY() + 1; py < y; py++) {
			place(world, chunkBox, x, py, z, forgeBlock(x, py, z));
		}
		place(world, chunkBox, x, y, z, PhoenixPalette.deck(this.decorSeed, x, y, z));

		// The causeway is railed on its two outer edges (|p| >= 1.5). The rim is railed only on
		// its innermost ring and away from the centre line, which leaves a gap where the causeway
		// meets it.
		boolean railed = causeway ? p >= 1.5 : d < r - HEADROOM + 1 && p >= 1.5;
		if (railed) {
			place(world, chunkBox, x, y + 1, z, class_2246.field_10364.method_9564());
			// Lantern posts where the rounded along is a multiple of 5, for example 15 and 20,
			// when those fall inside the strip.
			if (causeway && Math.floorMod((int) Math.round(along), 5) == 0) {
				place(world, chunkBox, x, y + 2, z, class_2246.field_10364.method_9564());
				place(world, chunkBox, x, y + 3, z, lantern());
			}
		}
	}

	private void platformColumn(class_5281 world, class_3341 chunkBox, int x, int z) {
		double d = this.grid.distance(x, z);
		double edge = ShaftGrid.PLATFORM_RADIUS;
		// Disc of radius PLATFORM_RADIUS + 0.5. Columns beyond it are left untouched.
		if (d >= edge + 0.5) return;
		int y = this.grid.floorY();

		// Column from above the pit floor up to just below the platform floor.
		for (int py = this.grid.pitFloorY() + 1; py < y; py++) {
			place(world, chunkBox, x, py, z, forgeBlock(x, py, z));
		}

		class_2680 floor;
		// Precedence: centre (d < 1.5), then the outermost ring, then the six spokes, then the
		// palette floor.
		if (d < 1.5) floor = class_2246.field_23876.method_9564();           // centre
		else if (d >= edge - 0.5) floor = class_2246.field_23874.method_9564();
		else if (onSpoke(x, z)) floor = class_2246.field_23880.method_9564();
		else floor = PhoenixPalette.floorBlock(this.decorSeed, x, z, this.grid.centreX(), this.grid.centreZ());
		place(world, chunkBox, x, y, z, floor);

		// Rim kerb, gapped where the causeway arrives.
		boolean causewayGap = along(x, z, this.sector) > 0 && perpendicular(x, z, this.sector) < 1.5;
		if (d >= edge - 0.5 && !causewayGap) {
			place(world, chunkBox, x, y + 1, z, class_2246.field_10364.method_9564());
		}
	}

	private boolean onSpoke(int x, int z) {
		double dx = x - this.grid.centreX();
		double dz = z - this.grid.centreZ();
		// Six rays 60 degrees apart starting at angle 0, independent of the sector. A column
		// counts when it lies more than 1.5 blocks out along a ray and within half a block of it.
		for (int i = 0; i < 6; i++) {
			double a = i * Math.PI / 3;
			double along = dx * Math.cos(a) + dz * Math.sin(a);
			double perp = Math.abs(-dx * Math.sin(a) + dz * Math.cos(a));
			if (along > 1.5 && perp < 0.5) return true;
		}
		return false;
	}

	/** Four cannons set into the rim every third sector, facing into the shaft. */
	private void placeCannons(class_5281 world, class_3341 chunkBox) {
		int y = this.grid.floorY() + 5;
		for (int k = 0; k < 4; k++) {
			// Sectors sector+1, +4, +7 and +10, wrapped. With 12 sectors and sector 0 these are 1,
			// 4, 7 and 10.
			int s = this.grid.wrap(this.sector + 1 + k * 3);
			double a = this.grid.sectorAngle(s);
			class_2350 out = this.grid.cardinal(s);
			// Just outside the shaft radius, in the wall.
			int nx = (int) Math.round(this.grid.centreX() + (this.grid.radius() + 0.5) * Math.cos(a));
			int nz = (int) Math.round(this.grid.centreZ() + (this.grid.radius() + 0.5) * Math.sin(a));
			// Clear a 3x3 opening in the wall around it.
			for (int t = -1; t <= 1; t++) {
				for (int dy = -1; dy <= 1; dy++) {
					// The 3x3 opening lies in the wall's plane. When the cardinal's axis is
					// field_11048 it spreads along z, otherwise along x.
					int ax = out.method_10166() == class_2350.class_2351.field_11048 ? nx : nx + t;
					int az = out.method_10166() == class_2350.class_2351.field_11048 ? nz + t : nz;
					place(world, chunkBox, ax, y + dy, az, class_2246.field_10124.method_9564());
				}
			}
			// Placed after the opening is cleared, so it overwrites the cleared centre block. It
			// faces opposite to the sector's cardinal direction.
			place(world, chunkBox, nx, y, nz,
					class_2246.field_16333.method_9564().method_11657(class_2741.field_12481, out.method_10153()));
		}
	}

	private double perpendicular(int x, int z, int s) {
		double a = this.grid.sectorAngle(s);
		double dx = x - this.grid.centreX();
		double dz = z - this.grid.centreZ();
		// Absolute offset of the column from the radial line at the sector's angle, found by
		// rotating the offset from the centre.
		return Math.abs(-dx * Math.sin(a) + dz * Math.cos(a));
	}

	private double along(int x, int z, int s) {
		double a = this.grid.sectorAngle(s);
		// Signed projection onto the sector's direction. It is negative on the far side of the
		// centre.
		return (x - this.grid.centreX()) * Math.cos(a) + (z - this.grid.centreZ()) * Math.sin(a);
	}

	private double gapToSectorEdge(int x, int z, double d) {
		double angle = Math.atan2(z - this.grid.centreZ(), x - this.grid.centreX());
		double step = Math.PI * 2 / this.grid.sectors();
		// Shifting by half a step puts boundaries at odd multiples of half a step. min(frac,
		// 1-frac) is the angular distance to the nearest one, and multiplying by d turns it into
		// an approximate arc length. With 12 sectors, a point at 15 degrees gives 0 and a point at
		// 0 degrees gives 0.5 * step * d.
		double f = (angle - step / 2) / step;
		double frac = f - Math.floor(f);
		return Math.min(frac, 1 - frac) * step * d;
	}

	// --- Sector-local axes relative to the sector's wall point: u along the sector's facing, v across it. ---

	private int localU(int x, int z) {
		int px = this.grid.wallX(this.sector);
		int pz = this.grid.wallZ(this.sector);
		// Each case maps the facing onto world axes. For field_11034, u = x - px. The default case
		// covers the remaining direction.
		return switch (this.grid.cardinal(this.sector)) {
			case field_11034 -> x - px;
			case field_11039 -> px - x;
			case field_11035 -> z - pz;
			default -> pz - z;
		};
	}

	private int localV(int x, int z) {
		int px = this.grid.wallX(this.sector);
		int pz = this.grid.wallZ(this.sector);
		return switch (this.grid.cardinal(this.sector)) {
			case field_11034 -> z - pz;
			case field_11039 -> pz - z;
			case field_11035 -> px - x;
			default -> x - px;
		};
	}

	private static class_2680 lantern() {
		// Lantern state with the property method_11657 sets to false.
		return class_2246.field_16541.method_9564().method_11657(class_3749.field_16545, false);
	}

	private class_2680 forgeBlock(int x, int y, int z) {
		// The three trailing offsets are passed as zero.
		return PhoenixPalette.forgeBlock(this.paletteKind, this.decorSeed, x, y, z, 0, 0, 0);
	}

	private void place(class_5281 world, class_3341 chunkBox, int x, int y, int z, class_2680 state) {
		PieceBlocks.place(world, chunkBox, x, y, z, state);
	}
}
