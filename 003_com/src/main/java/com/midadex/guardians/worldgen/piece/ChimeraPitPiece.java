package com.midadex.guardians.worldgen.piece;

import com.midadex.guardians.registry.ModStructurePieceTypes;
import com.midadex.guardians.worldgen.chimera.ChimeraPalette;
import com.midadex.guardians.worldgen.chimera.PitLayout;
import com.midadex.guardians.worldgen.chimera.PitShape;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2484;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2794;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_3481;
import net.minecraft.class_5138;
import net.minecraft.class_5281;
import net.minecraft.class_5819;
import net.minecraft.class_6625;

/**
 * Terrain piece for the chimera pit: the pit floor with its ramp, the ring around
 * it with the gate, den tunnels and palisades, and a skirt that blends the rim
 * back into the natural terrain.
 */
public class ChimeraPitPiece extends class_3443 {
	/**
	 * Height above the rim that is cleared; it is also the top of the bounding box.
	 */
	private static final int CLEAR = 30;
	private final PitLayout layout;
	private final PitShape shape;
	private final long decorSeed;

	public ChimeraPitPiece(PitLayout layout, long decorSeed) {
		super(ModStructurePieceTypes.CHIMERA_PIT_PIECE, 0, box(layout));
		this.method_14926(class_2350.field_11035);
		this.layout = layout;
		this.shape = new PitShape(layout);
		this.decorSeed = decorSeed;
	}

	private ChimeraPitPiece(class_2487 nbt) {
		super(ModStructurePieceTypes.CHIMERA_PIT_PIECE, nbt);
		this.layout = readLayout(nbt);
		this.shape = new PitShape(layout);
		this.decorSeed = nbt.method_10537("decor_seed");
	}

	public static ChimeraPitPiece fromNbt(class_6625 ctx, class_2487 nbt) {
		return new ChimeraPitPiece(nbt);
	}

	@Override
	protected void method_14943(class_6625 ctx, class_2487 nbt) {
		// Key names must stay in step with readLayout.
		writeLayout(layout, nbt);
		nbt.method_10544("decor_seed", decorSeed);
	}

	static void writeLayout(PitLayout layout, class_2487 nbt) {
		nbt.method_10569("cx", layout.centreX());
		nbt.method_10569("cz", layout.centreZ());
		nbt.method_10569("rim_y", layout.rimY());
		nbt.method_10549("ramp_angle", layout.rampAngle());
		class_2499 tunnels = new class_2499();
		for (PitLayout.Tunnel t : layout.tunnels()) {
			class_2487 n = new class_2487();
			n.method_10549("angle", t.angle());
			n.method_10556("live", t.live());
			tunnels.add(n);
		}
		nbt.method_10566("tunnels", tunnels);
		class_2499 platforms = new class_2499();
		for (double angle : layout.platforms()) {
			class_2487 n = new class_2487();
			n.method_10549("angle", angle);
			platforms.add(n);
		}
		nbt.method_10566("platforms", platforms);
	}

	static PitLayout readLayout(class_2487 nbt) {
		List<PitLayout.Tunnel> tunnels = new ArrayList<>();
		// Type 10 is the NBT compound tag; entries of any other type are not returned.
		for (var el : nbt.method_10554("tunnels", 10)) {
			class_2487 n = (class_2487) el;
			tunnels.add(new PitLayout.Tunnel(n.method_10574("angle"), n.method_10577("live")));
		}
		List<Double> platforms = new ArrayList<>();
		for (var el : nbt.method_10554("platforms", 10)) {
			platforms.add(((class_2487) el).method_10574("angle"));
		}
		// The last component is never saved, so a reloaded layout always has an empty list there.
		return new PitLayout(nbt.method_10550("cx"), nbt.method_10550("cz"), nbt.method_10550("rim_y"),
				nbt.method_10574("ramp_angle"), tunnels, platforms, List.of());
	}

	public static class_3341 box(PitLayout layout) {
		// 46 is one block past the outer skirt edge of 45, so every column the bands can touch
		// lies inside the box.
		int r = 46;
		return new class_3341(layout.centreX() - r, layout.floorY() - 4, layout.centreZ() - r,
				layout.centreX() + r, layout.rimY() + CLEAR, layout.centreZ() + r);
	}

	@Override
	public void method_14931(class_5281 world, class_5138 structureAccessor,
			class_2794 chunkGenerator, class_5819 random, class_3341 chunkBox, class_1923 chunkPos,
			class_2338 pivot) {
		// Work only on the overlap of the piece box and this chunk; an empty overlap returns
		// before dens and the spawner too.
		int lx1 = Math.max(this.field_15315.method_35415(), chunkBox.method_35415());
		int lx2 = Math.min(this.field_15315.method_35418(), chunkBox.method_35418());
		int lz1 = Math.max(this.field_15315.method_35417(), chunkBox.method_35417());
		int lz2 = Math.min(this.field_15315.method_35420(), chunkBox.method_35420());
		if (lx1 > lx2 || lz1 > lz2) {
			return;
		}
		for (int x = lx1; x <= lx2; x++) {
			for (int z = lz1; z <= lz2; z++) {
				double d = layout.distance(x, z);
				// Bands by distance from the centre: pit below 15.5, ring from 15.5 to below 39,
				// skirt from 39 to below 45, and nothing beyond.
				if (d < PitShape.PIT_RADIUS) {
					pitColumn(world, chunkBox, x, z);
				} else if (d < PitShape.RING_RADIUS) {
					ringColumn(world, chunkBox, x, z, d);
				} else if (d < 45.0) {
					skirtColumn(world, chunkBox, x, z, d);
				}
			}
		}
		// Dens and the boss spawner go in after all columns, because the column pass carves
		// tunnels to air at floor + 1 to floor + 4 and clears above the pit floor, which would
		// erase them.
		placeDens(world, chunkBox);
		PhoenixForgePiece.placeBossTrialSpawner(world, chunkBox, layout.centreX(),
				layout.floorY() + 1, layout.centreZ(), "trial_guardians:chimera");
	}

	/**
	 * The pit: a shallow dirt fill under the floor, the ramp, and scattered bones.
	 * Distance < 15.5 bounds this.
	 */
	private void pitColumn(class_5281 world, class_3341 chunkBox, int x, int z) {
		int floor = layout.floorY();
		int rim = layout.rimY();
		// Dirt fill under the pit floor.
		for (int y = floor - 3; y < floor; y++) {
			place(world, chunkBox, x, y, z, class_2246.field_10566.method_9564());
		}
		place(world, chunkBox, x, floor, z, ChimeraPalette.pitFloor(decorSeed, x, z));
		// ramp
		int top = shape.rampTop(x, z);
		int cleared = floor + 1;
		// Integer.MIN_VALUE means this column has no ramp.
		if (top != Integer.MIN_VALUE) {
			for (int y = floor + 1; y < top; y++) {
				place(world, chunkBox, x, y, z, ChimeraPalette.stone(decorSeed, x, y, z));
			}
			place(world, chunkBox, x, top, z, class_2246.field_10253.method_9564());
			cleared = top + 1;
			if (shape.rampRail(x, z)) {
				place(world, chunkBox, x, cleared, z, class_2246.field_10020.method_9564());
				cleared++;
			}
		} else if (ChimeraPalette.hash(decorSeed, x, 3, z) == 0
				&& ChimeraPalette.hash(decorSeed, x, 4, z) < 2) {
			// scattered bones, lying along X or Z
			place(world, chunkBox, x, cleared, z, class_2246.field_10166.method_9564()
					.method_11657(class_2741.field_12496,
							ChimeraPalette.hash(decorSeed, x, 5, z) < 8 ? class_2350.class_2351.field_11048
									: class_2350.class_2351.field_11051));
			cleared++;
		}
		clearAbove(world, chunkBox, x, z, cleared, rim + CLEAR);
	}

	/** The ring: wall, gate, tunnels, palisades. */
	private void ringColumn(class_5281 world, class_3341 chunkBox, int x, int z, double d) {
		int floor = layout.floorY();
		int rim = layout.rimY();
		// The inner band, 15.5 to 17.5, uses palette stone; farther out it is plain stone, with
		// the last three layers below the rim in dirt.
		boolean innerWallBand = d < PitShape.INNER_WALL;
		boolean hall = shape.gateHall(x, z);
		boolean hallShell = shape.gateHallShell(x, z);
		boolean gate = shape.gateOpening(x, z);
		PitLayout.Tunnel tunnel = shape.tunnelAt(x, z);
		boolean tunnelShell = shape.tunnelShell(x, z);
		// Buttresses: radial log ribs in the inner part of the wall band.
		boolean buttress = innerWallBand && d < 16.5 && onButtress(x, z);

		// Solid ground up to the rim.
		for (int y = floor - 3; y < rim; y++) {
			class_2680 state;
			if (innerWallBand) {
				state = buttress && y > floor
						? ChimeraPalette.log(decorSeed, x, y, z)
						: ChimeraPalette.stone(decorSeed, x, y, z);
			} else if (y < rim - 3) {
				state = class_2246.field_10340.method_9564();
			} else {
				state = class_2246.field_10566.method_9564();
			}
			place(world, chunkBox, x, y, z, state);
		}
		class_2680 top = innerWallBand ? ChimeraPalette.stone(decorSeed, x, rim, z)
				: shape.onPath(x, z) ? class_2246.field_10194.method_9564()
				: ChimeraPalette.campGround(decorSeed, x, z);
		place(world, chunkBox, x, rim, z, top);
		// Clearing happens before carving and palisades, so later blocks above the rim are not
		// wiped.
		clearAbove(world, chunkBox, x, z, rim + 1, rim + CLEAR);

		// Gate passage: cleared nine blocks above the floor, barred close to the pit.
		if (gate || hall) {
			place(world, chunkBox, x, floor, z, class_2246.field_10253.method_9564());
			for (int y = floor + 1; y <= floor + 9; y++) {
				boolean bars = gate && d < 16.5;
				place(world, chunkBox, x, y, z, bars ? class_2246.field_10576.method_9564()
						: class_2246.field_10124.method_9564());
			}
		} else if (hallShell) {
			for (int y = floor; y <= rim + 1; y++) { // solid wall around the hall
				place(world, chunkBox, x, y, z, ChimeraPalette.stone(decorSeed, x, y, z));
			}
		}

		// Den tunnels: four blocks high. Mouths of slain dens are barred fully,
		// those of live dens only in the upper half.
		if (tunnel != null) {
			boolean mouth = shape.tunnelMouth(x, z);
			place(world, chunkBox, x, floor, z, class_2246.field_10253.method_9564());
			for (int h = 1; h <= 4; h++) {
				// Slain dens are barred at all four heights, live dens only at heights 3 and 4,
				// leaving 1 and 2 open.
				boolean bars = mouth && (!tunnel.live() || h >= 3);
				place(world, chunkBox, x, floor + h, z,
						bars ? class_2246.field_10576.method_9564() : class_2246.field_10124.method_9564());
			}
			place(world, chunkBox, x, floor + 4 + 1, z,
					ChimeraPalette.stone(decorSeed, x, floor + 5, z)); // ceiling
		} else if (tunnelShell && !gate && !hall && !hallShell) {
			for (int y = floor - 1; y <= floor + 4 + 1; y++) {
				place(world, chunkBox, x, y, z, ChimeraPalette.stone(decorSeed, x, y, z));
			}
		}

		// Inner palisade: short log stakes of uneven height. Outer palisade:
		// taller stakes, some of them capped.
		if (shape.innerPalisade(x, z)) {
			// x >> 1 and z >> 1 make 2x2 cells share one height; x = 10 and 11 both use 5. With a
			// non-negative hash the height is 1 to 3.
			int height = 1 + ChimeraPalette.hash(decorSeed, x >> 1, 7, z >> 1) % 3;
			for (int y = rim + 1; y <= rim + height; y++) {
				place(world, chunkBox, x, y, z, ChimeraPalette.log(decorSeed, x, y, z));
			}
		} else if (shape.outerPalisade(x, z)) {
			// With a non-negative hash the height is 3 or 4.
			int height = 3 + ChimeraPalette.hash(decorSeed, x >> 1, 8, z >> 1) % 2;
			for (int y = rim + 1; y <= rim + height; y++) {
				place(world, chunkBox, x, y, z, ChimeraPalette.log(decorSeed, x, y, z));
			}
			if (ChimeraPalette.hash(decorSeed, x, 9, z) < 7) {
				place(world, chunkBox, x, rim + height + 1, z, class_2246.field_10020.method_9564());
			}
			// Gate posts rise to rim + 5 and carry a banner on top.
			if (gatePost(x, z)) {
				// Starts where the optional cap sits, so on a post the cap is overwritten by log
				// up to rim + 5, with the banner at rim + 6.
				for (int y = rim + height + 1; y <= rim + 5; y++) {
					place(world, chunkBox, x, y, z, ChimeraPalette.log(decorSeed, x, y, z));
				}
				ChimeraPalette.placeBanner(world, chunkBox, new class_2338(x, rim + 6, z),
						bannerRotationToward(x, z), decorSeed);
			}
		} else if (shape.campGate(x, z)) {
			// Lintel over the camp gate, laid across the entry direction.
			place(world, chunkBox, x, rim + 5, z, class_2246.field_10436.method_9564()
					.method_11657(class_2741.field_12496,
							Math.abs(Math.cos(shape.entryAngle())) > Math.abs(Math.sin(shape.entryAngle()))
									? class_2350.class_2351.field_11051 : class_2350.class_2351.field_11048));
		}
	}

	/** Buttress ribs every 15 degrees around the centre, skipping the gate and tunnels. */
	private boolean onButtress(int x, int z) {
		double theta = shape.theta(x, z);
		double step = Math.toRadians(15.0);
		// The remainder lies within half a step of zero, and times the distance it gives the
		// offset in blocks. At d = 16, an offset of 0.02 rad gives 0.32, which is under 0.5 and so
		// on a rib.
		double offset = Math.IEEEremainder(theta, step); // radians from nearest rib line
		return Math.abs(offset) * layout.distance(x, z) < 0.5 && !shape.gateOpening(x, z)
				&& shape.tunnelAt(x, z) == null;
	}

	/** Gate posts: 2.5 to 3.5 blocks either side of the entry axis, on its forward side. */
	private boolean gatePost(int x, int z) {
		double theta = shape.entryAngle();
		double across = Math.abs(layout.across(x, z, theta));
		return layout.along(x, z, theta) > 0 && across > 2.5 && across <= 3.5;
	}

	/** Standing-banner rotation (16-point compass) derived from the entry angle. */
	private int bannerRotationToward(int x, int z) {
		double theta = shape.entryAngle();
		double yaw = Math.toDegrees(Math.atan2(-Math.cos(theta), Math.sin(theta)));
		// floorMod keeps negative yaw in 0..15. Entry angle 0 gives yaw -90, so -4, so rotation
		// 12.
		return Math.floorMod((int) Math.round(yaw / 22.5), 16);
	}

	// --- skirt ----------------------------------------------------------------
	private void skirtColumn(class_5281 world, class_3341 chunkBox, int x, int z, double d) {
		int rim = layout.rimY();
		// Scans from the box top down to the pit floor; if no ground is found the column is left
		// as it is.
		int natural = naturalGround(world, x, z, rim + CLEAR, layout.floorY());
		if (natural == Integer.MIN_VALUE) {
			return;
		}
		// Lerp rim -> natural over the band, grass on top.
		double t = (d - PitShape.RING_RADIUS) / 6.0;
		int target = (int) Math.round(rim + (natural - rim) * t);
		if (target == natural) {
			return;
		}
		// When natural ground is above the rim, target is below natural, so this places nothing
		// and the clear above cuts the terrain down to target.
		for (int y = natural + 1; y < target; y++) {
			place(world, chunkBox, x, y, z, class_2246.field_10566.method_9564());
		}
		place(world, chunkBox, x, target, z, class_2246.field_10219.method_9564());
		clearAbove(world, chunkBox, x, z, target + 1, rim + CLEAR);
	}

	/**
	 * Topmost ground block in a column, scanning down from fromY (never below toY):
	 * not air, leaves, logs, replaceable or fluid.
	 */
	private static int naturalGround(class_5281 world, int x, int z, int fromY, int toY) {
		class_2338.class_2339 cursor = new class_2338.class_2339();
		for (int y = fromY; y >= toY; y--) {
			cursor.method_10103(x, y, z);
			class_2680 state = world.method_8320(cursor);
			if (!state.method_26215() && !state.method_26164(class_3481.field_15503)
					&& !state.method_26164(class_3481.field_15475)
					&& !state.method_45474() && state.method_26227().method_15769()) {
				return y;
			}
		}
		return Integer.MIN_VALUE;
	}

	// --- dens -----------------------------------------------------------------
	/** Live tunnels get a pair of hoglin spawners; slain ones get a bone block topped with decoration. */
	private static final double DEN_SPAWNER_SPREAD = 1.6;

	private void placeDens(class_5281 world, class_3341 chunkBox) {
		int floor = layout.floorY();
		for (PitLayout.Tunnel tunnel : layout.tunnels()) {
			// Den centre along the tunnel angle.
			double mid = 23.5;
			int x = (int) Math.round(layout.centreX() + mid * Math.cos(tunnel.angle()));
			int z = (int) Math.round(layout.centreZ() + mid * Math.sin(tunnel.angle()));
			if (tunnel.live()) {
				// Two spawners, spread to either side across the tunnel axis.
				double ox = -Math.sin(tunnel.angle()) * DEN_SPAWNER_SPREAD;
				double oz = Math.cos(tunnel.angle()) * DEN_SPAWNER_SPREAD;
				for (int side : new int[] {-1, 1}) {
					class_2338 pos = new class_2338(
							(int) Math.round(layout.centreX() + mid * Math.cos(tunnel.angle()) + side * ox),
							floor + 1,
							(int) Math.round(layout.centreZ() + mid * Math.sin(tunnel.angle()) + side * oz));
					ChimeraPalette.placeHoglinSpawner(world, chunkBox, pos);
				}
			} else {
				place(world, chunkBox, x, floor + 1, z, class_2246.field_10166.method_9564());
				place(world, chunkBox, x, floor + 2, z, class_2246.field_10481.method_9564()
						.method_11657(class_2484.field_11505, ChimeraPalette.hash(decorSeed, x, 6, z)));
				place(world, chunkBox, x, floor + 4, z, class_2246.field_23985.method_9564());
				place(world, chunkBox, x, floor + 3, z, class_2246.field_23985.method_9564());
			}
			// decoration on some diagonal cells inside the tunnel
			for (int[] k : new int[][] {{2, 2}, {-2, 2}, {2, -2}, {-2, -2}}) {
				int hx = x + k[0];
				int hz = z + k[1];
				// Identity comparison: this relies on tunnelAt returning the same Tunnel instance
				// held in the layout, so decoration stays inside this den's tunnel.
				if (shape.tunnelAt(hx, hz) == tunnel && ChimeraPalette.hash(decorSeed, hx, 2, hz) < 10) {
					place(world, chunkBox, hx, floor + 1, hz, class_2246.field_10359.method_9564());
				}
			}
		}
	}

	// --- helpers ------------------------------------------------------------------
	private void clearAbove(class_5281 world, class_3341 chunkBox, int x, int z, int from, int to) {
		class_2338.class_2339 cursor = new class_2338.class_2339();
		for (int y = from; y <= to; y++) {
			cursor.method_10103(x, y, z);
			// Only non-air blocks are written.
			if (!world.method_8320(cursor).method_26215()) {
				place(world, chunkBox, x, y, z, class_2246.field_10124.method_9564());
			}
		}
	}

	private void place(class_5281 world, class_3341 chunkBox, int x, int y, int z, class_2680 state) {
		PieceBlocks.place(world, chunkBox, x, y, z, state);
	}
}
