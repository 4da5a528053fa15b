package com.midadex.guardians.worldgen.piece;

import com.midadex.guardians.registry.ModStructurePieceTypes;
import com.midadex.guardians.worldgen.hydra.HydraPalette;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2315;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2482;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2586;
import net.minecraft.class_2621;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2771;
import net.minecraft.class_2794;
import net.minecraft.class_2960;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_3749;
import net.minecraft.class_5138;
import net.minecraft.class_52;
import net.minecraft.class_5281;
import net.minecraft.class_5321;
import net.minecraft.class_5689;
import net.minecraft.class_5691;
import net.minecraft.class_5819;
import net.minecraft.class_6625;
import net.minecraft.class_7924;

/**
 * One room, hall, bridge or island of a hydra lair. Each piece builds only
 * inside its own bounding box; enclosed rooms are hollow cave shells over a
 * water pit, open rooms are platforms raised on a plinth.
 */
public class HydraLairPiece extends class_3443 {

	public enum RoomKind {
		START, CORRIDOR, ARENA, BRANCH_CORRIDOR, BRANCH_CAP, BOSS_ARENA, WAYPOINT, BRIDGE
	}

	/** Which lair zone a room belongs to - selects the palette materials. */
	public enum PaletteKind {
		STANDARD, DEEP, ANCIENT
	}

	private static final class_5321<class_52> LOOT_RARE = class_5321.method_29179(class_7924.field_50079, class_2960.method_60655("trial_guardians", "chests/hydra_lair_rare"));
	private static final class_5321<class_52> LOOT_SUPPLY = class_5321.method_29179(class_7924.field_50079, class_2960.method_60655("trial_guardians", "chests/hydra_lair_supply"));

	/** Depth of the water pit under every enclosed room floor. */
	public static final int WATER_PIT_DEPTH = 8;

	/** {@link #connectionMask} bits - one per horizontal side. */
	public static final int NORTH_BIT = 0b0001;
	public static final int SOUTH_BIT = 0b0010;
	public static final int EAST_BIT = 0b0100;
	public static final int WEST_BIT = 0b1000;

	/** Platform inset from the walls of the open boss arena. */
	public static final int BOSS_PLATFORM_INSET = 4;

	private final RoomKind kind;
	/** Seeds every decoration choice, so a room looks the same each time it is generated. */
	private final long decorSeed;
	private final int connectionMask;
	private final PaletteKind paletteKind;
	/** When true the room is an open-air island rather than an enclosed cave room. */
	private final boolean open;
	/** Along-axis coordinate of the entry opening (open rooms only):
	 *  world x for a north/south entry, world z for east/west. */
	private final int entryAlong;

	private static final int ARENA_PIT_W = 2;
	/** A branch-cap chest is guarded by a spawner when its position hash is below this. */
	private static final int GUARDED_LOOT_CHANCE = 10;
	private static final String LOOT_NORMAL = "minecraft:chests/trial_chambers/reward";
	private static final String LOOT_OMINOUS = "minecraft:chests/trial_chambers/reward_ominous";

	public HydraLairPiece(RoomKind kind, class_3341 box, class_2350 facing, long decorSeed, int connectionMask, PaletteKind paletteKind) {
		// Closed room; entryAlong is read only by open rooms.
		this(kind, box, facing, decorSeed, connectionMask, paletteKind, false, 0);
	}

	public HydraLairPiece(RoomKind kind, class_3341 box, class_2350 facing, long decorSeed, int connectionMask, PaletteKind paletteKind, boolean open, int entryAlong) {
		super(ModStructurePieceTypes.HYDRA_LAIR_PIECE, 0, box);
		this.method_14926(facing);
		this.kind = kind;
		this.decorSeed = decorSeed;
		this.connectionMask = connectionMask;
		this.paletteKind = paletteKind;
		this.open = open;
		this.entryAlong = entryAlong;
	}

	private HydraLairPiece(class_2487 nbt) {
		super(ModStructurePieceTypes.HYDRA_LAIR_PIECE, nbt);
		// Enum constant names are stored as strings, so renaming a RoomKind or PaletteKind makes
		// valueOf throw when an already saved piece loads.
		this.kind = RoomKind.valueOf(nbt.method_10558("kind"));
		this.decorSeed = nbt.method_10537("decor_seed");
		this.connectionMask = nbt.method_10550("connections");
		String ps = nbt.method_10558("palette");
		// An empty palette string falls back to STANDARD instead of failing in valueOf.
		this.paletteKind = ps.isEmpty() ? PaletteKind.STANDARD : PaletteKind.valueOf(ps);
		this.open = nbt.method_10577("open");
		this.entryAlong = nbt.method_10550("entry_along");
	}

	public static int bitFor(class_2350 face) {
		return switch (face) {
			case field_11043 -> NORTH_BIT;
			case field_11035 -> SOUTH_BIT;
			case field_11034 -> EAST_BIT;
			case field_11039 -> WEST_BIT;
			// Up and down map to 0, so they never match a connection.
			default -> 0;
		};
	}

	public static HydraLairPiece fromNbt(class_6625 context, class_2487 nbt) {
		return new HydraLairPiece(nbt);
	}

	@Override
	protected void method_14943(class_6625 context, class_2487 nbt) {
		// These keys must match the ones read by the NBT constructor exactly.
		nbt.method_10582("kind", kind.name());
		nbt.method_10544("decor_seed", decorSeed);
		nbt.method_10569("connections", connectionMask);
		nbt.method_10582("palette", paletteKind.name());
		nbt.method_10556("open", open);
		nbt.method_10569("entry_along", entryAlong);
	}

	@Override
	public void method_14931(class_5281 world, class_5138 structureAccessor, class_2794 chunkGenerator, class_5819 random, class_3341 chunkBox, class_1923 chunkPos, class_2338 pivot) {
		// Deterministic per room, independent of chunk re-entry and of the
		// shared chunk-generation RNG.
		class_5819 decorRng = class_5819.method_43049(decorSeed);
		// The same decorRng sequence is replayed for every chunk the room spans, and place()
		// discards out-of-chunk blocks only after each choice is made. A draw that is skipped or
		// added depending on chunkBox would shift every later choice and tear the room apart at
		// chunk borders.
		if (open) {
			switch (kind) {
				// All other open kinds become islands.
				case BOSS_ARENA -> generateOpenBossArena(world, chunkBox, decorRng);
				case BRIDGE -> generateBridge(world, chunkBox);
				default -> generateOpenIsland(world, chunkBox, decorRng);
			}
			return;
		}
		if (kind == RoomKind.BOSS_ARENA) {
			generateBossArena(world, chunkBox, decorRng);
		} else {
			generateStandardRoom(world, chunkBox, decorRng);
		}
	}

	// ---- coordinate helpers -------------------------------------------------

	/** Places a block at absolute world coords, masked to the chunk box. */
	private void place(class_5281 world, class_3341 chunkBox, int x, int y, int z, class_2680 state) {
		PieceBlocks.place(world, chunkBox, x, y, z, state);
	}

	private void fillRect(class_5281 world, class_3341 chunkBox, int x1, int y1, int z1, int x2, int y2, int z2, class_2680 state) {
		for (int x = x1; x <= x2; x++) {
			for (int y = y1; y <= y2; y++) {
				for (int z = z1; z <= z2; z++) {
					place(world, chunkBox, x, y, z, state);
				}
			}
		}
	}

	/** Walls in the pit under a room with cave blocks: the four sides, plus
	 *  a floor one block below the pit. */
	private void enclosePitWalls(class_5281 world, class_3341 chunkBox, int x1, int y1, int z1, int x2, int z2, int pitDepth) {
		// Wall columns cover the pit, y1 - pitDepth..y1 - 1. The floor goes one block lower, under
		// the pit.
		for (int y = y1 - pitDepth; y <= y1 - 1; y++) {
			for (int z = z1; z <= z2; z++) {
				place(world, chunkBox, x1, y, z, caveBlock(x1, y, z));
				place(world, chunkBox, x2, y, z, caveBlock(x2, y, z));
			}
			for (int x = x1 + 1; x <= x2 - 1; x++) {
				place(world, chunkBox, x, y, z1, caveBlock(x, y, z1));
				place(world, chunkBox, x, y, z2, caveBlock(x, y, z2));
			}
		}
		int floorY = y1 - pitDepth - 1;
		for (int x = x1; x <= x2; x++) {
			for (int z = z1; z <= z2; z++) {
				place(world, chunkBox, x, floorY, z, caveBlock(x, floorY, z));
			}
		}
	}

	/** Lair floor material keyed to absolute world position. */
	private class_2680 floorBlock(int x, int z) {
		// The decision is made per 5-block pattern *cell* (keyed to the
		// room-centre origin), so the floor reads as stamped tiles rather
		// than per-block scatter.
		int cx = (field_15315.method_35415() + field_15315.method_35418()) / 2;
		int cz = (field_15315.method_35417() + field_15315.method_35420()) / 2;
		// Cells are 5 blocks wide and centred on the room centre: cell 0 covers cx - 2..cx + 2,
		// and x = cx + 3 gives floorDiv(5, 5) = 1.
		int px = Math.floorDiv(x - cx + 2, 5);
		int pz = Math.floorDiv(z - cz + 2, 5);
		// Because 3 and 8 share no factor, along one row of cells the group runs through all eight
		// values every eight cells.
		int group = Math.floorMod(px * 3 + pz * 5, 8);
		// slot ranges over 0..15, so the thresholds below split the slots 10 / 3 / 2 / 1 between
		// the four states.
		int slot = group * 2 + (posHash(px, 0, pz) & 1);
		if (slot < 10) return class_2246.field_10056.method_9564();
		if (slot < 13) return class_2246.field_10065.method_9564();
		if (slot < 15) return class_2246.field_10297.method_9564();
		return class_2246.field_10416.method_9564();
	}

	/** Seeded position hash. */
	private int posHash(int cx, int cy, int cz) {
		return HydraPalette.hash(decorSeed, cx, cy, cz);
	}

	/** Cave shell material, picked by the palette from the position and the room centre. */
	private class_2680 caveBlock(int x, int y, int z) {
		int cx = (field_15315.method_35415() + field_15315.method_35418()) / 2;
		int cy = (field_15315.method_35416() + field_15315.method_35419()) / 2;
		int cz = (field_15315.method_35417() + field_15315.method_35420()) / 2;
		return HydraPalette.caveBlock(paletteKind, decorSeed, x, y, z, cx, cy, cz);
	}

	/**
	 * Lowers the ceiling by one or two blocks in seeded 4x4 patches, so the
	 * roof isn't flat, but never below {@code y1 + 5}. Halls stay flat.
	 */
	private void addCeilingDepth(class_5281 world, class_3341 chunkBox, int x1, int y1, int z1, int x2, int y2, int z2) {
		// Halls keep a flat ceiling.
		if (kind == RoomKind.CORRIDOR || kind == RoomKind.BRANCH_CORRIDOR) return;
		// Outside the boss arena this bound is y2 - 1, so every patch drops exactly one block;
		// only the boss arena can drop two. The y1 + 5 floor means rooms with y2 <= y1 + 5 get no
		// drops at all.
		int depthFloor = Math.max(y2 - (kind == RoomKind.BOSS_ARENA ? 2 : 1), y1 + 5);
		for (int x = x1 + 1; x <= x2 - 1; x++) {
			for (int z = z1 + 1; z <= z2 - 1; z++) {
				// x >> 2 floors, including for negative x, so the 4x4 patches line up with world
				// multiples of 4, not with the room.
				int zone = posHash(x >> 2, 0, z >> 2);
				if (zone < 9) continue; // low hashes keep the flat ceiling
				int bottom = zone < 14 ? y2 - 1 : y2 - 2; // the rest drops 1-2 blocks
				bottom = Math.max(bottom, depthFloor);
				for (int y = y2 - 1; y >= bottom; y--) {
					place(world, chunkBox, x, y, z, caveBlock(x, y, z));
				}
			}
		}
	}

	// ---- standard rooms (start / corridor / arena / branch lanes) ----------

	private void generateStandardRoom(class_5281 world, class_3341 chunkBox, class_5819 rng) {
		int x1 = field_15315.method_35415(), x2 = field_15315.method_35418();
		int y1 = field_15315.method_35416(), y2 = field_15315.method_35419();
		int z1 = field_15315.method_35417(), z2 = field_15315.method_35420();

		// Water goes in first, then enclosePitWalls overwrites the pit's outer columns, leaving
		// water only inside the rock.
		fillRect(world, chunkBox, x1, y1 - WATER_PIT_DEPTH, z1, x2, y1 - 1, z2, class_2246.field_10382.method_9564());
		enclosePitWalls(world, chunkBox, x1, y1, z1, x2, z2, WATER_PIT_DEPTH);

		// Solid shell of cave blocks, then carve the interior - a real,
		// hollow room inside a wall of rock.
		for (int x = x1; x <= x2; x++) {
			for (int z = z1; z <= z2; z++) {
				for (int y = y1; y <= y2; y++) {
					// The y1 layer is shell only at the walls and is air inside, so apart from the
					// platform, walkways and apron the room floor is open onto the pit.
					boolean isShell = x == x1 || x == x2 || z == z1 || z == z2 || y == y2;
					place(world, chunkBox, x, y, z, isShell ? caveBlock(x, y, z) : class_2246.field_10124.method_9564());
				}
			}
		}

		// Varied ceiling height, then the platform floor inset from the
		// walls over the water pit.
		addCeilingDepth(world, chunkBox, x1, y1, z1, x2, y2, z2);
		placePlatformFloor(world, chunkBox, x1, y1, z1, x2, z2, rng);
		if (kind == RoomKind.ARENA || kind == RoomKind.BRANCH_CAP) {
			addConnectionWalkways(world, chunkBox, x1, y1, z1, x2, z2);
		}
		// Openings are carved before the trim. The trim leaves its gaps at the same centre and the
		// same ±1 span, so a change to one must be made to the other.
		carveOpenings(world, chunkBox, x1, y1, z1, x2, z2);
		addHydraFloorBorder(world, chunkBox, x1, y1, z1, x2, z2);
		addHydraWallTrim(world, chunkBox, x1, y1, z1, x2, y2, z2);
		addCeilingDetails(world, chunkBox, x1, y1, z1, x2, y2, z2, rng);
		addHydraCeilingRibs(world, chunkBox, x1, y1, z1, x2, y2, z2);
		// This runs after the walkways, so across a doorway the walkway row next to the platform
		// is replaced by the apron slab.
		addPitDetails(world, chunkBox, x1, y1, z1, x2, z2);
		addPlatformProps(world, chunkBox, x1, y1, z1, x2, z2, rng);
		addLanterns(world, chunkBox, x1, y1, z1, x2, y2, z2);
		placeArenaSpawnersAndChest(world, chunkBox, x1, y1, z1, x2, z2);
		addHydraDecorations(world, chunkBox, rng, x1, y1, z1, x2, z2);
	}

	/** Three drowned trial spawners on arena platforms; a rare-loot chest,
	 *  sometimes guarded by a spawner, in the centre of branch caps. */
	private void placeArenaSpawnersAndChest(class_5281 world, class_3341 chunkBox, int x1, int y1, int z1, int x2, int z2) {
		if (kind == RoomKind.ARENA) {
			int[] bounds = platformBounds(x1, z1, x2, z2);
			int px1 = bounds[0], pz1 = bounds[1], px2 = bounds[2], pz2 = bounds[3];
			int midX = (x1 + x2) / 2;
			// Quarter points of the platform. A platform spanning x 3..19 gives qX1 = 7 and qX2 =
			// 15, so the spawners form a triangle.
			int qX1 = px1 + (px2 - px1) / 4;
			int qX2 = px2 - (px2 - px1) / 4;
			int qZ1 = pz1 + (pz2 - pz1) / 4;
			int qZ2 = pz2 - (pz2 - pz1) / 4;
			placeTrialSpawner(world, chunkBox, midX, y1 + 1, qZ1, "minecraft:drowned");
			placeTrialSpawner(world, chunkBox, qX1, y1 + 1, qZ2, "minecraft:drowned");
			placeTrialSpawner(world, chunkBox, qX2, y1 + 1, qZ2, "minecraft:drowned");
		}
		if (kind == RoomKind.BRANCH_CAP) {
			int cx = (x1 + x2) / 2, cz = (z1 + z2) / 2;
			placeContainerWithLoot(world, chunkBox, cx, y1 + 1, cz, class_2246.field_10034.method_9564(), LOOT_RARE);
			// The hash is keyed on the chest position, so whether the chest is guarded is fixed
			// per room.
			if (HydraPalette.hash(decorSeed, cx, 41, cz) < GUARDED_LOOT_CHANCE) {
				// Two blocks toward z1, the north side.
				placeTrialSpawner(world, chunkBox, cx, y1 + 1, cz - 2, "minecraft:drowned");
			}
		}
	}

	// ---- open-air rooms -----------------------------------------------------

	/**
	 * Open-air island: the box is cleared to air above the floor, the
	 * platform stands on a cave-block plinth and is edged by a slab rim with
	 * landings at the connections, then trim, props, lamp posts, spawners
	 * and decorations.
	 */
	private void generateOpenIsland(class_5281 world, class_3341 chunkBox, class_5819 rng) {
		int x1 = field_15315.method_35415(), x2 = field_15315.method_35418();
		int y1 = field_15315.method_35416(), y2 = field_15315.method_35419();
		int z1 = field_15315.method_35417(), z2 = field_15315.method_35420();
		int[] bounds = platformBounds(x1, z1, x2, z2);
		// Only the space above the floor is cleared; under the platform the plinth fills y1 -
		// 8..y1 - 1.
		fillRect(world, chunkBox, x1, y1 + 1, z1, x2, y2, z2, class_2246.field_10124.method_9564());
		fillPlinth(world, chunkBox, bounds[0], y1, bounds[1], bounds[2], bounds[3]);
		placePlatformFloor(world, chunkBox, x1, y1, z1, x2, z2, rng);
		addOpenRim(world, chunkBox, x1, y1, z1, x2, z2, (x1 + x2) / 2, (z1 + z2) / 2);
		addHydraFloorBorder(world, chunkBox, x1, y1, z1, x2, z2);
		addPlatformProps(world, chunkBox, x1, y1, z1, x2, z2, rng);
		// Waypoints get posts on only two diagonal corners.
		addLampPosts(world, chunkBox, bounds, y1, kind == RoomKind.WAYPOINT);
		placeArenaSpawnersAndChest(world, chunkBox, x1, y1, z1, x2, z2);
		addHydraDecorations(world, chunkBox, rng, x1, y1, z1, x2, z2);
	}

	/** Solid cave-block plinth under the platform, down to the pit depth. */
	private void fillPlinth(class_5281 world, class_3341 chunkBox, int px1, int y1, int pz1, int px2, int pz2) {
		for (int x = px1; x <= px2; x++) {
			for (int z = pz1; z <= pz2; z++) {
				for (int y = y1 - WATER_PIT_DEPTH; y <= y1 - 1; y++) {
					place(world, chunkBox, x, y, z, caveBlock(x, y, z));
				}
			}
		}
	}

	/**
	 * Waterlogged slab rim one block outside the platform; 3-wide landings
	 * replace it at the doors of connected sides.
	 */
	private void addOpenRim(class_5281 world, class_3341 chunkBox, int x1, int y1, int z1, int x2, int z2, int doorX, int doorZ) {
		int[] bounds = platformBounds(x1, z1, x2, z2);
		// The rim sits one block outside the platform. For open islands (inset 1) that puts it on
		// the box edge.
		int rx1 = bounds[0] - 1, rz1 = bounds[1] - 1, rx2 = bounds[2] + 1, rz2 = bounds[3] + 1;
		class_2680 wetSlab = class_2246.field_10131.method_9564()
				.method_11657(class_2482.field_11501, class_2771.field_12681)
				.method_11657(class_2741.field_12508, true);
		class_2680 landing = class_2246.field_10056.method_9564();
		// North (z = rz1) and south (z = rz2) run along x.
		for (int x = rx1; x <= rx2; x++) {
			// Doors are 3 wide: doorX - 1..doorX + 1.
			boolean door = Math.abs(x - doorX) <= 1;
			place(world, chunkBox, x, y1, rz1, door && (connectionMask & NORTH_BIT) != 0 ? landing : wetSlab);
			place(world, chunkBox, x, y1, rz2, door && (connectionMask & SOUTH_BIT) != 0 ? landing : wetSlab);
		}
		// West (x = rx1) and east (x = rx2) run along z, likewise.
		for (int z = rz1 + 1; z <= rz2 - 1; z++) {
			boolean door = Math.abs(z - doorZ) <= 1;
			place(world, chunkBox, rx1, y1, z, door && (connectionMask & WEST_BIT) != 0 ? landing : wetSlab);
			place(world, chunkBox, rx2, y1, z, door && (connectionMask & EAST_BIT) != 0 ? landing : wetSlab);
		}
	}

	/** Lamp posts (two posts and a lantern) on two opposite or all four platform corners. */
	private void addLampPosts(class_5281 world, class_3341 chunkBox, int[] bounds, int y1, boolean twoOnly) {
		int[][] corners = twoOnly
				? new int[][] {{bounds[0], bounds[1]}, {bounds[2], bounds[3]}}
				: new int[][] {{bounds[0], bounds[1]}, {bounds[2], bounds[1]}, {bounds[0], bounds[3]}, {bounds[2], bounds[3]}};
		class_2680 post = class_2246.field_10252.method_9564();
		class_2680 lantern = class_2246.field_22110.method_9564().method_11657(class_3749.field_16545, false);
		for (int[] corner : corners) {
			place(world, chunkBox, corner[0], y1 + 1, corner[1], post);
			place(world, chunkBox, corner[0], y1 + 2, corner[1], post);
			place(world, chunkBox, corner[0], y1 + 3, corner[1], lantern);
		}
	}

	// ---- bridges ------------------------------------------------------------

	/**
	 * A masonry deck along the piece's facing axis with air above it, a
	 * sparse parapet on both edges, a lantern post at mid-span and piers
	 * under the deck every five blocks.
	 */
	private void generateBridge(class_5281 world, class_3341 chunkBox) {
		int x1 = field_15315.method_35415(), x2 = field_15315.method_35418();
		int y1 = field_15315.method_35416(), y2 = field_15315.method_35419();
		int z1 = field_15315.method_35417(), z2 = field_15315.method_35420();
		// A null facing, or one not on this axis, lays the deck along z.
		boolean alongX = method_14934() != null && method_14934().method_10166() == class_2350.class_2351.field_11048;
		int length = alongX ? (x2 - x1 + 1) : (z2 - z1 + 1);
		int width = alongX ? (z2 - z1 + 1) : (x2 - x1 + 1);
		// mid = length / 2, so a 10-long bridge has its lantern posts at the sixth block.
		int mid = length / 2;
		fillRect(world, chunkBox, x1, y1 + 1, z1, x2, y2, z2, class_2246.field_10124.method_9564());
		class_2680 parapet = class_2246.field_10252.method_9564();
		class_2680 lantern = class_2246.field_22110.method_9564().method_11657(class_3749.field_16545, false);
		for (int along = 0; along < length; along++) {
			for (int across = 0; across < width; across++) {
				int x = alongX ? x1 + along : x1 + across;
				int z = alongX ? z1 + across : z1 + along;
				boolean edge = across == 0 || across == width - 1;
				place(world, chunkBox, x, y1, z, HydraPalette.masonry(decorSeed, x, y1, z));
				if (edge) {
					// Sparse seeded parapet, always posted at mid-span
					// under the lantern.
					boolean lanternPost = along == mid;
					// Edge blocks get a post only when their hash is 4 or more, except at
					// mid-span, which is always posted.
					if (lanternPost || posHash(x, 1, z) >= 4) {
						place(world, chunkBox, x, y1 + 1, z, parapet);
					}
					if (lanternPost) {
						place(world, chunkBox, x, y1 + 2, z, parapet);
						place(world, chunkBox, x, y1 + 3, z, lantern);
					}
				}
				// Piers under the inner deck every five blocks.
				boolean pier = length >= 5 && along % 5 == 2 && !edge;
				if (pier) {
					for (int y = y1 - WATER_PIT_DEPTH; y <= y1 - 1; y++) {
						place(world, chunkBox, x, y, z, HydraPalette.masonry(decorSeed, x, y, z));
					}
				}
			}
		}
	}

	// ---- open-air boss arena ------------------------------------------------

	private void generateOpenBossArena(class_5281 world, class_3341 chunkBox, class_5819 rng) {
		int x1 = field_15315.method_35415(), x2 = field_15315.method_35418();
		int y1 = field_15315.method_35416(), y2 = field_15315.method_35419();
		int z1 = field_15315.method_35417(), z2 = field_15315.method_35420();
		int[] bounds = platformBounds(x1, z1, x2, z2);
		int cx = (bounds[0] + bounds[2]) / 2;
		int cz = (bounds[1] + bounds[3]) / 2;
		// The door on the entry side sits at entryAlong; the other axis uses
		// the platform centre.
		boolean entryNS = (connectionMask & (NORTH_BIT | SOUTH_BIT)) != 0;
		int doorX = entryNS ? entryAlong : cx;
		int doorZ = entryNS ? cz : entryAlong;
		fillPlinth(world, chunkBox, bounds[0], y1, bounds[1], bounds[2], bounds[3]);
		// Platform floor with seven blocks of headroom.
		for (int x = bounds[0]; x <= bounds[2]; x++) {
			for (int z = bounds[1]; z <= bounds[3]; z++) {
				place(world, chunkBox, x, y1, z, floorBlock(x, z));
				// Air above the floor, y1 + 1..y1 + 7.
				for (int y = y1 + 1; y <= y1 + 7; y++) {
					place(world, chunkBox, x, y, z, class_2246.field_10124.method_9564());
				}
			}
		}
		addOpenRim(world, chunkBox, x1, y1, z1, x2, z2, doorX, doorZ);
		addBossPlatformBorder(world, chunkBox, bounds, y1, doorX, doorZ);
		// Ruined ring wall, two blocks thick, around the edge of the box;
		// the corner columns are left to the pylons.
		for (int x = x1; x <= x2; x++) {
			for (int z = z1; z <= z2; z++) {
				// Two columns thick: the outer ring at x1/x2/z1/z2 and the inner ring one block
				// in.
				boolean ring = x <= x1 + 1 || x >= x2 - 1 || z <= z1 + 1 || z >= z2 - 1;
				// isPylonColumn covers the 3x3 corner squares, exactly the footprints placePylon
				// fills, so the two never overwrite each other.
				if (!ring || isPylonColumn(x, z, x1, z1, x2, z2)) continue;
				int top = ruinedWallTop(x, z, x1, z1, x2, z2, y1);
				for (int y = y1 - WATER_PIT_DEPTH; y <= top; y++) {
					place(world, chunkBox, x, y, z, caveBlock(x, y, z));
				}
				// A sunk top (below y1) leaves whatever is above it untouched.
				if (top >= y1) { // wall above the floor: clear above it up to y1 + 10
					for (int y = top + 1; y <= y1 + 10; y++) {
						place(world, chunkBox, x, y, z, class_2246.field_10124.method_9564());
					}
				}
			}
		}
		// Corner pylons, each cannon facing along a wall.
		placePylon(world, chunkBox, x1, z1, y1, y2, class_2350.field_11035);
		placePylon(world, chunkBox, x2 - 2, z1, y1, y2, class_2350.field_11039);
		placePylon(world, chunkBox, x2 - 2, z2 - 2, y1, y2, class_2350.field_11043);
		placePylon(world, chunkBox, x1, z2 - 2, y1, y2, class_2350.field_11034);
		addLampPosts(world, chunkBox, bounds, y1, false);
		placeBossTrialSpawner(world, chunkBox, cx, y1 + 1, cz, "trial_guardians:hydra");
	}

	/** Trim border around the boss platform, gapped at the doors of connected sides. */
	private void addBossPlatformBorder(class_5281 world, class_3341 chunkBox, int[] bounds, int y1, int doorX, int doorZ) {
		class_2680 trim = class_2246.field_10297.method_9564();
		boolean hasN = (connectionMask & NORTH_BIT) != 0, hasS = (connectionMask & SOUTH_BIT) != 0;
		boolean hasE = (connectionMask & EAST_BIT) != 0, hasW = (connectionMask & WEST_BIT) != 0;
		for (int x = bounds[0]; x <= bounds[2]; x++) {
			if (!hasN || Math.abs(x - doorX) > 1) place(world, chunkBox, x, y1, bounds[1], trim);
			if (!hasS || Math.abs(x - doorX) > 1) place(world, chunkBox, x, y1, bounds[3], trim);
		}
		for (int z = bounds[1] + 1; z <= bounds[3] - 1; z++) {
			if (!hasW || Math.abs(z - doorZ) > 1) place(world, chunkBox, bounds[0], y1, z, trim);
			if (!hasE || Math.abs(z - doorZ) > 1) place(world, chunkBox, bounds[2], y1, z, trim);
		}
	}

	private static boolean isPylonColumn(int x, int z, int x1, int z1, int x2, int z2) {
		boolean nearX = x <= x1 + 2 || x >= x2 - 2;
		boolean nearZ = z <= z1 + 2 || z >= z2 - 2;
		return nearX && nearZ;
	}

	/**
	 * Top of the ruined ring wall at a column: sunk below the floor across
	 * the entry gap, otherwise a seeded height interpolated between 4-block
	 * stations along the wall, one lower on the inner ring.
	 */
	private int ruinedWallTop(int x, int z, int x1, int z1, int x2, int z2, int y1) {
		class_2350 face;
		int along;
		boolean inner;
		if (z <= z1 + 1) { face = class_2350.field_11043; along = x; inner = z == z1 + 1; }
		else if (z >= z2 - 1) { face = class_2350.field_11035; along = x; inner = z == z2 - 1; }
		else if (x <= x1 + 1) { face = class_2350.field_11039; along = z; inner = x == x1 + 1; }
		else { face = class_2350.field_11034; along = z; inner = x == x2 - 1; }
		int submerged = y1 - 2; // wall top sunk below the floor
		// The gate is 7 blocks wide: entryAlong ± 3 on the connected face.
		if ((connectionMask & bitFor(face)) != 0 && Math.abs(along - entryAlong) <= 3) {
			return submerged; // open gate span
		}
		// Stations are every 4 blocks along the wall. For example, along = 9 gives cell 2 and
		// fraction 0.25, a quarter of the way from station 2 to station 3.
		int cell = Math.floorDiv(along, 4);
		double fraction = (along - cell * 4) / 4.0;
		int salt = face.ordinal() * 31;
		// A hash of h maps to h * 11 / 15 - 2, so h = 0 gives -2 and h = 15 gives 9. Each face has
		// its own salt, so facing walls get different profiles.
		double lowEdge = posHash(cell, salt, 17) * 11.0 / 15.0 - 2, highEdge = posHash(cell + 1, salt, 17) * 11.0 / 15.0 - 2;
		int height = (int) Math.round(lowEdge + (highEdge - lowEdge) * fraction) - (inner ? 1 : 0);
		// Heights of 0 or less sink to y1 - 2 rather than sitting flush with the floor.
		return height <= 0 ? submerged : y1 + height;
	}

	/**
	 * A 3x3 pylon from the pit floor up to {@code topY}, banded every six
	 * blocks, with a cannon on its inner corner at {@code y1 + 10}.
	 */
	private void placePylon(class_5281 world, class_3341 chunkBox, int px, int pz, int y1, int topY, class_2350 cannonFacing) {
		for (int x = px; x <= px + 2; x++) {
			for (int z = pz; z <= pz + 2; z++) {
				// Exactly one of x and z is the middle, which gives the four edge centres and
				// leaves out the corners and the core.
				boolean faceCentre = (x == px + 1) != (z == pz + 1); // edge, not corner
				for (int y = y1 - WATER_PIT_DEPTH; y <= topY; y++) {
					class_2680 state;
					// Bands fall every six blocks from y1 (y1 - 6, y1, y1 + 6, ...). At y1 + 12
					// the edge centres take the light block instead.
					if (y == y1 + 12 && faceCentre) state = class_2246.field_10174.method_9564();
					else if (Math.floorMod(y - y1, 6) == 0) state = class_2246.field_10297.method_9564();
					else if (y <= y1) state = caveBlock(x, y, z);
					else state = HydraPalette.masonry(decorSeed, x, y, z);
					place(world, chunkBox, x, y, z, state);
				}
			}
		}
		int innerX = (cannonFacing == class_2350.field_11035 || cannonFacing == class_2350.field_11034) ? px + 2 : px;
		int innerZ = (cannonFacing == class_2350.field_11035 || cannonFacing == class_2350.field_11039) ? pz + 2 : pz;
		// Placed after the column is built, so it replaces that corner block of the pylon.
		place(world, chunkBox, innerX, y1 + 10, innerZ, class_2246.field_10200.method_9564().method_11657(class_2315.field_10918, cannonFacing));
	}

	/** Platform rectangle {minX, minZ, maxX, maxZ} for this room kind. */
	private int[] platformBounds(int x1, int z1, int x2, int z2) {
		if (open) {
			// Open rooms: platform nearly to the edge; the boss arena keeps
			// room for its ring wall and pylons.
			int inset = kind == RoomKind.BOSS_ARENA ? BOSS_PLATFORM_INSET : 1;
			return new int[]{x1 + inset, z1 + inset, x2 - inset, z2 - inset};
		}
		int cx = (x1 + x2) / 2, cz = (z1 + z2) / 2;
		return switch (kind) {
			// Enclosed insets: START 1, BOSS_ARENA 4, everything else 3. A box spanning x 0..24
			// gives an arena platform of 3..21.
			case START -> new int[]{x1 + 1, z1 + 1, x2 - 1, z2 - 1};
			// CORRIDOR runs along z and BRANCH_CORRIDOR along x; the lantern and pilaster loops
			// assume the same axes.
			case CORRIDOR -> new int[]{cx - 1, z1 + 1, cx + 1, z2 - 1}; // catwalk
			case BRANCH_CORRIDOR -> new int[]{x1 + 1, cz - 1, x2 - 1, cz + 1};
			case BOSS_ARENA -> new int[]{x1 + 1 + 3, z1 + 1 + 3, x2 - 1 - 3, z2 - 1 - 3};
			// ARENA, BRANCH_CAP and every other kind.
			default -> new int[]{x1 + 1 + 2, z1 + 1 + 2, x2 - 1 - 2, z2 - 1 - 2};
		};
	}

	private void placePlatformFloor(class_5281 world, class_3341 chunkBox, int x1, int y1, int z1, int x2, int z2, class_5819 rng) {
		int[] bounds = platformBounds(x1, z1, x2, z2);
		for (int x = bounds[0]; x <= bounds[2]; x++) {
			for (int z = bounds[1]; z <= bounds[3]; z++) {
				place(world, chunkBox, x, y1, z, floorBlock(x, z));
			}
		}
	}

	private void addConnectionWalkways(class_5281 world, class_3341 chunkBox, int x1, int y1, int z1, int x2, int z2) {
		int cx = (x1 + x2) / 2, cz = (z1 + z2) / 2;
		class_2680 stone = class_2246.field_10056.method_9564();
		if ((connectionMask & NORTH_BIT) != 0) {
			for (int x = cx - 1; x <= cx + 1; x++) {
				// Two rows, z1 + 1 and z1 + 2, fill the gap between the wall and a platform inset
				// 3.
				for (int z = z1 + 1; z <= z1 + 2; z++) {
					place(world, chunkBox, x, y1, z, stone);
				}
			}
		}
		if ((connectionMask & SOUTH_BIT) != 0) {
			for (int x = cx - 1; x <= cx + 1; x++) {
				for (int z = z2 - 2; z <= z2 - 1; z++) {
					place(world, chunkBox, x, y1, z, stone);
				}
			}
		}
		if ((connectionMask & EAST_BIT) != 0) {
			for (int z = cz - 1; z <= cz + 1; z++) {
				for (int x = x2 - 2; x <= x2 - 1; x++) {
					place(world, chunkBox, x, y1, z, stone);
				}
			}
		}
		if ((connectionMask & WEST_BIT) != 0) {
			for (int z = cz - 1; z <= cz + 1; z++) {
				for (int x = x1 + 1; x <= x1 + 2; x++) {
					place(world, chunkBox, x, y1, z, stone);
				}
			}
		}
	}

	/** A hanging dripstone column rooted at {@code topY}, growing down. */
	private void placeStalactite(class_5281 world, class_3341 chunkBox, int x, int topY, int z, int length) {
		for (int i = 0; i < length; i++) {
			class_5691 thickness = length == 1 || i == length - 1
					? class_5691.field_28065
					: (i == 0 ? class_5691.field_28068 : class_5691.field_28067);
			place(world, chunkBox, x, topY - i, z, class_2246.field_28048.method_9564()
					.method_11657(class_5689.field_28050, class_2350.field_11033)
					.method_11657(class_5689.field_28051, thickness));
		}
	}

	private void addCeilingDetails(class_5281 world, class_3341 chunkBox, int x1, int y1, int z1, int x2, int y2, int z2, class_5819 rng) {
		// Stalactites hang from the ceiling shell down into the room.
		int maxLen = Math.min(3, y2 - 1 - (y1 + 2));
		if (maxLen >= 1) {
			for (int gx = x1 + 2; gx <= x2 - 2; gx += 5) {
				for (int gz = z1 + 2; gz <= z2 - 2; gz += 5) {
					int jx = gx + rng.method_43048(3) - 1, jz = gz + rng.method_43048(3) - 1;
					// Jittered positions that land on or past a wall are dropped so nothing
					// replaces the shell.
					if (jx <= x1 || jx >= x2 || jz <= z1 || jz >= z2) continue;
					if (rng.method_43057() < 0.28f) placeStalactite(world, chunkBox, jx, y2 - 1, jz, 1 + rng.method_43048(maxLen));
				}
			}
		}
		// Random accents in the four roof corners.
		int[][] corners = {
				{x1 + 1, z1 + 1}, {x1 + 1, z1 + 2}, {x1 + 2, z1 + 1},
				{x2 - 1, z1 + 1}, {x2 - 1, z1 + 2}, {x2 - 2, z1 + 1},
				{x1 + 1, z2 - 1}, {x1 + 1, z2 - 2}, {x1 + 2, z2 - 1},
				{x2 - 1, z2 - 1}, {x2 - 1, z2 - 2}, {x2 - 2, z2 - 1},
		};
		for (int[] corner : corners) {
			if (rng.method_43057() < 0.55f) {
				place(world, chunkBox, corner[0], y2 - 1, corner[1], class_2246.field_10343.method_9564());
			}
		}
		// Hanging soul lanterns along both walls of narrow halls.
		class_2680 chain = class_2246.field_23985.method_9564();
		class_2680 soulLantern = class_2246.field_22110.method_9564().method_11657(class_3749.field_16545, true);
		if (kind == RoomKind.CORRIDOR) {
			for (int z = z1 + 4; z <= z2 - 2; z += 8) {
				place(world, chunkBox, x1 + 1, y2 - 1, z, chain);
				place(world, chunkBox, x1 + 1, y2 - 2, z, soulLantern);
				place(world, chunkBox, x2 - 1, y2 - 1, z, chain);
				place(world, chunkBox, x2 - 1, y2 - 2, z, soulLantern);
			}
		} else if (kind == RoomKind.BRANCH_CORRIDOR) {
			for (int x = x1 + 4; x <= x2 - 2; x += 8) {
				place(world, chunkBox, x, y2 - 1, z1 + 1, chain);
				place(world, chunkBox, x, y2 - 2, z1 + 1, soulLantern);
				place(world, chunkBox, x, y2 - 1, z2 - 1, chain);
				place(world, chunkBox, x, y2 - 2, z2 - 1, soulLantern);
			}
		}
	}

	/** Waterlogged slab apron around the platform of arenas, branch caps
	 *  and the boss arena. */
	private void addPitDetails(class_5281 world, class_3341 chunkBox, int x1, int y1, int z1, int x2, int z2) {
		if (kind != RoomKind.ARENA && kind != RoomKind.BRANCH_CAP && kind != RoomKind.BOSS_ARENA) return;
		int[] bounds = platformBounds(x1, z1, x2, z2);
		int px1 = bounds[0], pz1 = bounds[1], px2 = bounds[2], pz2 = bounds[3];
		class_2680 wetSlab = class_2246.field_10131.method_9564()
				.method_11657(class_2482.field_11501, class_2771.field_12681)
				.method_11657(class_2741.field_12508, true);
		// One-block apron just outside the platform edge.
		for (int x = px1; x <= px2; x++) {
			place(world, chunkBox, x, y1, pz1 - 1, wetSlab);
			place(world, chunkBox, x, y1, pz2 + 1, wetSlab);
		}
		for (int z = pz1; z <= pz2; z++) {
			place(world, chunkBox, px1 - 1, y1, z, wetSlab);
			place(world, chunkBox, px2 + 1, y1, z, wetSlab);
		}
	}

	private void addPlatformProps(class_5281 world, class_3341 chunkBox, int x1, int y1, int z1, int x2, int z2, class_5819 rng) {
		if (kind != RoomKind.ARENA && kind != RoomKind.BRANCH_CAP) return;
		int[] bounds = platformBounds(x1, z1, x2, z2);
		int px1 = bounds[0], pz1 = bounds[1], px2 = bounds[2], pz2 = bounds[3];
		int midX = (x1 + x2) / 2;

		// Capped pillars near the four corners of wide platforms, each with
		// a chance of a supply barrel beside it on the side toward the centre.
		if (px2 - px1 < 10) return;
		int[][] pillarCorners = {{px1 + 2, pz1 + 2}, {px2 - 2, pz1 + 2}, {px1 + 2, pz2 - 2}, {px2 - 2, pz2 - 2}};
		class_2680 pillarShaft = class_2246.field_10297.method_9564();
		class_2680 pillarCap = class_2246.field_10135.method_9564();
		for (int[] pillar : pillarCorners) {
			int px = pillar[0], pz = pillar[1];
			place(world, chunkBox, px, y1 + 1, pz, pillarShaft);
			place(world, chunkBox, px, y1 + 2, pz, pillarShaft);
			place(world, chunkBox, px, y1 + 3, pz, pillarCap);
			if (rng.method_43057() < 0.5f) {
				// The barrel is offset toward the centre along x only, using the box midpoint.
				int bx = px + (px < midX ? 1 : -1);
				placeContainerWithLoot(world, chunkBox, bx, y1 + 1, pz, class_2246.field_16328.method_9564(), LOOT_SUPPLY);
			}
		}
	}

	/**
	 * Trim border along the platform edge, leaving a 3-wide gap at the
	 * centre of each connected side. Halls get none.
	 */
	private void addHydraFloorBorder(class_5281 world, class_3341 chunkBox, int x1, int y1, int z1, int x2, int z2) {
		if (kind == RoomKind.CORRIDOR || kind == RoomKind.BRANCH_CORRIDOR) return;
		int[] bounds = platformBounds(x1, z1, x2, z2);
		int px1 = bounds[0], pz1 = bounds[1], px2 = bounds[2], pz2 = bounds[3];
		int cx = (x1 + x2) / 2, cz = (z1 + z2) / 2;
		boolean hasN = (connectionMask & NORTH_BIT) != 0;
		boolean hasS = (connectionMask & SOUTH_BIT) != 0;
		boolean hasE = (connectionMask & EAST_BIT) != 0;
		boolean hasW = (connectionMask & WEST_BIT) != 0;
		class_2680 trim = class_2246.field_10297.method_9564();
		// North / south borders
		for (int x = px1; x <= px2; x++) {
			if (!hasN || Math.abs(x - cx) > 1) place(world, chunkBox, x, y1, pz1, trim);
			if (!hasS || Math.abs(x - cx) > 1) place(world, chunkBox, x, y1, pz2, trim);
		}
		// East / west borders
		for (int z = pz1 + 1; z <= pz2 - 1; z++) {
			if (!hasW || Math.abs(z - cz) > 1) place(world, chunkBox, px1, y1, z, trim);
			if (!hasE || Math.abs(z - cz) > 1) place(world, chunkBox, px2, y1, z, trim);
		}
	}

	/**
	 * Wall trim: a rail one block above the floor, gapped at connections, a
	 * closed rail just under the ceiling, and pilasters along hall walls.
	 */
	private void addHydraWallTrim(class_5281 world, class_3341 chunkBox, int x1, int y1, int z1, int x2, int y2, int z2) {
		class_2680 trim = class_2246.field_10297.method_9564();

		int cx = (x1 + x2) / 2, cz = (z1 + z2) / 2;
		// Openings (per connection side, same convention as the platform
		// border) are the only gaps in the lower rail.
		boolean hasN = (connectionMask & NORTH_BIT) != 0;
		boolean hasS = (connectionMask & SOUTH_BIT) != 0;
		boolean hasE = (connectionMask & EAST_BIT) != 0;
		boolean hasW = (connectionMask & WEST_BIT) != 0;

		for (int x = x1; x <= x2; x++) {
			// The gap matches the doorway, which runs up to y1 + 5. The closed rail at y2 - 1 is
			// placed after carving, so it fills the top of a doorway when y2 - 1 <= y1 + 5.
			if (!hasN || Math.abs(x - cx) > 1) place(world, chunkBox, x, y1 + 1, z1, trim);
			if (!hasS || Math.abs(x - cx) > 1) place(world, chunkBox, x, y1 + 1, z2, trim);
		}
		for (int z = z1 + 1; z <= z2 - 1; z++) {
			if (!hasW || Math.abs(z - cz) > 1) place(world, chunkBox, x1, y1 + 1, z, trim);
			if (!hasE || Math.abs(z - cz) > 1) place(world, chunkBox, x2, y1 + 1, z, trim);
		}

		// Solid border all around the walls just under the ceiling.
		for (int x = x1; x <= x2; x++) {
			place(world, chunkBox, x, y2 - 1, z1, trim);
			place(world, chunkBox, x, y2 - 1, z2, trim);
		}
		for (int z = z1 + 1; z <= z2 - 1; z++) {
			place(world, chunkBox, x1, y2 - 1, z, trim);
			place(world, chunkBox, x2, y2 - 1, z, trim);
		}

		// Halls: pilasters every 6 blocks along both long walls.
		if (kind == RoomKind.CORRIDOR) {
			class_2680 pilaster = class_2246.field_10135.method_9564();
			for (int z = z1 + 4; z <= z2 - 2; z += 6) {
				for (int y = y1 + 2; y <= y2 - 2; y++) {
					place(world, chunkBox, x1, y, z, pilaster);
					place(world, chunkBox, x2, y, z, pilaster);
				}
			}
		} else if (kind == RoomKind.BRANCH_CORRIDOR) {
			class_2680 pilaster = class_2246.field_10135.method_9564();
			for (int x = x1 + 4; x <= x2 - 2; x += 6) {
				for (int y = y1 + 2; y <= y2 - 2; y++) {
					place(world, chunkBox, x, y, z1, pilaster);
					place(world, chunkBox, x, y, z2, pilaster);
				}
			}
		}
	}

	/** Ribs across the ceiling every five blocks along the room's longer axis. */
	private void addHydraCeilingRibs(class_5281 world, class_3341 chunkBox, int x1, int y1, int z1, int x2, int y2, int z2) {
		if (y2 - y1 < 4) return;
		class_2680 rib = class_2246.field_10297.method_9564();
		// On equal spans the ribs cross the z axis.
		boolean longerZ = (z2 - z1) >= (x2 - x1);
		if (longerZ) {
			for (int z = z1 + 4; z <= z2 - 2; z += 5) {
				for (int x = x1 + 1; x <= x2 - 1; x++) {
					place(world, chunkBox, x, y2 - 1, z, rib);
				}
			}
		} else {
			for (int x = x1 + 4; x <= x2 - 2; x += 5) {
				for (int z = z1 + 1; z <= z2 - 1; z++) {
					place(world, chunkBox, x, y2 - 1, z, rib);
				}
			}
		}
	}

	/**
	 * Carves a doorway 3 wide and 5 high, starting one block above the
	 * floor, in the centre of each connected wall.
	 */
	private void carveOpenings(class_5281 world, class_3341 chunkBox, int x1, int y1, int z1, int x2, int z2) {
		int midX = (x1 + x2) / 2, midZ = (z1 + z2) / 2;
		class_2680 air = class_2246.field_10124.method_9564();
		if ((connectionMask & NORTH_BIT) != 0) {
			// Doorways are 3 wide and span y1 + 1..y1 + 5, centred on the box midpoint of the
			// wall.
			for (int x = midX - 1; x <= midX + 1; x++) {
				for (int y = y1 + 1; y <= y1 + 5; y++) {
					place(world, chunkBox, x, y, z1, air);
				}
			}
		}
		if ((connectionMask & SOUTH_BIT) != 0) {
			for (int x = midX - 1; x <= midX + 1; x++) {
				for (int y = y1 + 1; y <= y1 + 5; y++) {
					place(world, chunkBox, x, y, z2, air);
				}
			}
		}
		if ((connectionMask & EAST_BIT) != 0) {
			for (int z = midZ - 1; z <= midZ + 1; z++) {
				for (int y = y1 + 1; y <= y1 + 5; y++) {
					place(world, chunkBox, x2, y, z, air);
				}
			}
		}
		if ((connectionMask & WEST_BIT) != 0) {
			for (int z = midZ - 1; z <= midZ + 1; z++) {
				for (int y = y1 + 1; y <= y1 + 5; y++) {
					place(world, chunkBox, x1, y, z, air);
				}
			}
		}
	}

	/**
	 * Chained soul lanterns on an 8-block ceiling grid; a seeded coin flip
	 * per grid cell keeps it from looking machine-placed.
	 */
	private void addLanterns(class_5281 world, class_3341 chunkBox, int x1, int y1, int z1, int x2, int y2, int z2) {
		class_2680 chain = class_2246.field_23985.method_9564();
		class_2680 soulLantern = class_2246.field_22110.method_9564().method_11657(class_3749.field_16545, true);
		// A separate generator from a salted seed, so these coin flips stay fixed even if earlier
		// steps change how many draws they take from the decor rng.
		class_5819 seeded = class_5819.method_43049(decorSeed ^ 0xABCDEF123L);
		for (int x = x1 + 3; x <= x2 - 2; x += 8) {
			for (int z = z1 + 3; z <= z2 - 2; z += 8) {
				if (!seeded.method_43056()) continue;
				place(world, chunkBox, x, y2 - 1, z, chain);
				place(world, chunkBox, x, y2 - 2, z, soulLantern);
			}
		}
	}

	/**
	 * One platform feature per room, plus sometimes a sea pickle scatter.
	 * Halls and the boss arena get none.
	 */
	private void addHydraDecorations(class_5281 world, class_3341 chunkBox, class_5819 rng, int x1, int y1, int z1, int x2, int z2) {
		if (kind == RoomKind.CORRIDOR || kind == RoomKind.BRANCH_CORRIDOR || kind == RoomKind.BOSS_ARENA) {
			return;
		}
		int[] bounds = platformBounds(x1, z1, x2, z2);
		int px1 = bounds[0], pz1 = bounds[1], px2 = bounds[2], pz2 = bounds[3];
		// One of three feature types, picked by the decor rng.
		switch (rng.method_43048(3)) {
			case 0 -> placeWaterBasin(world, chunkBox, rng, px1, y1, pz1, px2, pz2);
			case 1 -> placeCoralAlcove(world, chunkBox, rng, px1, y1, pz1, px2, pz2);
			case 2 -> placeSerpentTotem(world, chunkBox, rng, px1, y1, pz1, px2, pz2);
		}
		if (rng.method_43057() < 0.55f) {
			placeSeaPickleScatter(world, chunkBox, rng, px1, y1, pz1, px2, pz2);
		}
	}

	/** A single water block ringed by trim near a platform corner. */
	private void placeWaterBasin(class_5281 world, class_3341 chunkBox, class_5819 rng, int px1, int y1, int pz1, int px2, int pz2) {
		// A basin needs a platform at least 5 wide each way, so its rim stays on the platform.
		if (px2 - px1 < 4 || pz2 - pz1 < 4) return;
		int bx = rng.method_43056() ? px1 + 1 : px2 - 1;
		int bz = rng.method_43056() ? pz1 + 1 : pz2 - 1;
		class_2680 rim = class_2246.field_10297.method_9564();
		for (int[] cardinal : new int[][] {{bx + 1, bz}, {bx - 1, bz}, {bx, bz + 1}, {bx, bz - 1}}) {
			place(world, chunkBox, cardinal[0], y1 + 1, cardinal[1], rim);
		}
		place(world, chunkBox, bx, y1 + 1, bz, class_2246.field_10382.method_9564());
	}

	/** A two-block stack on the platform with sea pickles around its base. */
	private void placeCoralAlcove(class_5281 world, class_3341 chunkBox, class_5819 rng, int px1, int y1, int pz1, int px2, int pz2) {
		// Math.max keeps the argument at least 1 on platforms too narrow for an inner range.
		int ax = px1 + 1 + rng.method_43048(Math.max(1, px2 - px1 - 2));
		int az = pz1 + 1 + rng.method_43048(Math.max(1, pz2 - pz1 - 2));
		place(world, chunkBox, ax, y1 + 1, az, class_2246.field_10006.method_9564());
		place(world, chunkBox, ax, y1 + 2, az, class_2246.field_10264.method_9564());
		for (int[] neighbour : new int[][] {{ax + 1, az}, {ax - 1, az}, {ax, az + 1}, {ax, az - 1}}) {
			if (rng.method_43056()) place(world, chunkBox, neighbour[0], y1 + 1, neighbour[1],
					class_2246.field_10476.method_9564().method_11657(class_2741.field_12508, false));
		}
	}

	/** A capped column, 3-4 blocks high, near a platform corner. */
	private void placeSerpentTotem(class_5281 world, class_3341 chunkBox, class_5819 rng, int px1, int y1, int pz1, int px2, int pz2) {
		int tx = rng.method_43056() ? px1 + 1 : px2 - 1;
		int tz = rng.method_43056() ? pz1 + 1 : pz2 - 1;
		int height = 3 + rng.method_43048(2);
		for (int i = 1; i <= height; i++) {
			place(world, chunkBox, tx, y1 + i, tz, class_2246.field_10297.method_9564());
		}
		place(world, chunkBox, tx, y1 + height + 1, tz, class_2246.field_10135.method_9564());
	}

	/** 3-6 non-waterlogged sea pickles scattered on the platform floor. */
	private void placeSeaPickleScatter(class_5281 world, class_3341 chunkBox, class_5819 rng, int px1, int y1, int pz1, int px2, int pz2) {
		int count = 3 + rng.method_43048(4);
		for (int i = 0; i < count; i++) {
			int sx = px1 + rng.method_43048(Math.max(1, px2 - px1));
			int sz = pz1 + rng.method_43048(Math.max(1, pz2 - pz1));
			place(world, chunkBox, sx, y1 + 1, sz, class_2246.field_10476.method_9564().method_11657(class_2741.field_12508, false));
		}
	}

	private void placeContainerWithLoot(class_5281 world, class_3341 chunkBox, int x, int y, int z, class_2680 containerState, class_5321<class_52> lootTable) {
		class_2338 pos = new class_2338(x, y, z);
		// Positions outside this chunk are skipped outright; the pass for the chunk that holds the
		// position places the container.
		if (!chunkBox.method_14662(pos)) return;
		world.method_8652(pos, containerState, 2);
		if (world.method_8321(pos) instanceof class_2621 container) {
			container.method_54867(lootTable, decorSeed ^ pos.method_10063());
		}
	}

	/**
	 * A trial spawner for the given entities, with normal and ominous
	 * configs written straight into its block entity.
	 */
	private void placeTrialSpawner(class_5281 world, class_3341 chunkBox, int x, int y, int z, String... entityIds) {
		class_2338 pos = new class_2338(x, y, z);
		// Same rule as for containers: only the chunk holding the position places the spawner.
		if (!chunkBox.method_14662(pos)) return;
		world.method_8652(pos, class_2246.field_47336.method_9564(), 2);
		if (world.method_8321(pos) instanceof class_2586 tsBE) {
			class_2487 nbt = new class_2487();
			// Normal: 40 ticks between spawns, 6 total, 2 at once, plus 2 total and 1 at once
			// added per player. Ominous doubles the total, halves the delay and adds more per
			// player.
			nbt.method_10566("normal_config", buildTrialConfig(entityIds, new String[]{LOOT_NORMAL}, 40, 6.0f, 2.0f, 2.0f, 1.0f));
			nbt.method_10566("ominous_config", buildTrialConfig(entityIds, new String[]{LOOT_OMINOUS}, 20, 12.0f, 3.0f, 4.0f, 2.0f));
			tsBE.method_11014(nbt, world.method_30349());
		}
	}

	private class_2487 buildTrialConfig(String[] entityIds, String[] lootTableIds, int ticksBetweenSpawn, float totalMobs, float simultaneousMobs, float totalPerPlayer, float simultaneousPerPlayer) {
		class_2499 potentials = new class_2499();
		for (String id : entityIds) {
			class_2487 entity = new class_2487();
			entity.method_10582("id", id);
			class_2487 data = new class_2487();
			data.method_10566("entity", entity);
			data.method_10566("custom_spawn_rules", new class_2487());
			class_2487 entry = new class_2487();
			// Every listed entity has weight 1, so each is equally likely.
			entry.method_10569("weight", 1);
			entry.method_10566("data", data);
			potentials.add(entry);
		}
		class_2499 lootTables = new class_2499();
		for (String lootId : lootTableIds) {
			class_2487 entry = new class_2487();
			entry.method_10582("data", lootId);
			entry.method_10569("weight", 1);
			lootTables.add(entry);
		}
		class_2487 config = new class_2487();
		config.method_10566("spawn_potentials", potentials);
		config.method_10566("loot_tables_to_eject", lootTables);
		config.method_10569("ticks_between_spawn", ticksBetweenSpawn);
		config.method_10548("total_mobs", totalMobs);
		config.method_10548("simultaneous_mobs", simultaneousMobs);
		config.method_10548("total_mobs_added_per_player", totalPerPlayer);
		config.method_10548("simultaneous_mobs_added_per_player", simultaneousPerPlayer);
		return config;
	}

	/** Boss trial spawner: spawns every tick up to a small total, with no
	 *  scaling per player. */
	private void placeBossTrialSpawner(class_5281 world, class_3341 chunkBox, int x, int y, int z, String... entityIds) {
		class_2338 pos = new class_2338(x, y, z);
		if (!chunkBox.method_14662(pos)) return;
		world.method_8652(pos, class_2246.field_47336.method_9564(), 2);
		if (world.method_8321(pos) instanceof class_2586 tsBE) {
			class_2487 nbt = new class_2487();
			// Every tick, a total of 2 (4 when ominous), 2 at once, with nothing added per
			// player.
			nbt.method_10566("normal_config", buildTrialConfig(entityIds, new String[]{LOOT_NORMAL}, 1, 2.0f, 2.0f, 0.0f, 0.0f));
			nbt.method_10566("ominous_config", buildTrialConfig(entityIds, new String[]{LOOT_OMINOUS}, 1, 4.0f, 2.0f, 0.0f, 0.0f));
			tsBE.method_11014(nbt, world.method_30349());
		}
	}

	// ---- boss arena ---------------------------------------------------------

	private void generateBossArena(class_5281 world, class_3341 chunkBox, class_5819 rng) {
		int x1 = field_15315.method_35415(), x2 = field_15315.method_35418();
		int y1 = field_15315.method_35416(), y2 = field_15315.method_35419();
		int z1 = field_15315.method_35417(), z2 = field_15315.method_35420();
		int cx = (x1 + x2) / 2, cz = (z1 + z2) / 2;

		fillRect(world, chunkBox, x1, y1 - WATER_PIT_DEPTH, z1, x2, y1 - 1, z2, class_2246.field_10382.method_9564());
		enclosePitWalls(world, chunkBox, x1, y1, z1, x2, z2, WATER_PIT_DEPTH);

		// Solid shell + carve interior
		for (int x = x1; x <= x2; x++) {
			for (int z = z1; z <= z2; z++) {
				for (int y = y1; y <= y2; y++) {
					boolean isOuter = x == x1 || x == x2 || z == z1 || z == z2 || y == y2;
					place(world, chunkBox, x, y, z, isOuter ? caveBlock(x, y, z) : class_2246.field_10124.method_9564());
				}
			}
		}
		addCeilingDepth(world, chunkBox, x1, y1, z1, x2, y2, z2);

		// 25x25 platform around the room centre.
		int pitW = 3, platHalf = 12, platY = y1;
		for (int x = cx - platHalf; x <= cx + platHalf; x++) {
			for (int z = cz - platHalf; z <= cz + platHalf; z++) {
				place(world, chunkBox, x, platY, z, floorBlock(x, z));
			}
		}
		// Walkways from each connected wall inward
		class_2680 walkStone = class_2246.field_10056.method_9564();
		// Walkways cover the three blocks inside each wall, so they only reach the platform when
		// its edge is at most four blocks from the wall.
		if ((connectionMask & NORTH_BIT) != 0) {
			for (int x = cx - 1; x <= cx + 1; x++) {
				for (int z = z1 + 1; z <= z1 + pitW; z++) place(world, chunkBox, x, platY, z, walkStone);
			}
		}
		if ((connectionMask & SOUTH_BIT) != 0) {
			for (int x = cx - 1; x <= cx + 1; x++) {
				for (int z = z2 - pitW; z <= z2 - 1; z++) place(world, chunkBox, x, platY, z, walkStone);
			}
		}
		if ((connectionMask & EAST_BIT) != 0) {
			for (int z = cz - 1; z <= cz + 1; z++) {
				for (int x = x2 - pitW; x <= x2 - 1; x++) place(world, chunkBox, x, platY, z, walkStone);
			}
		}
		if ((connectionMask & WEST_BIT) != 0) {
			for (int z = cz - 1; z <= cz + 1; z++) {
				for (int x = x1 + 1; x <= x1 + pitW; x++) place(world, chunkBox, x, platY, z, walkStone);
			}
		}

		// Four cannon niches - one in each wall, pointing inward.
		int cannonY = y2 - 4;
		placeCannonNiche(world, chunkBox, cx, cannonY, z1, class_2350.field_11035, rng);
		placeCannonNiche(world, chunkBox, cx, cannonY, z2, class_2350.field_11043, rng);
		placeCannonNiche(world, chunkBox, x2, cannonY, cz, class_2350.field_11039, rng);
		placeCannonNiche(world, chunkBox, x1, cannonY, cz, class_2350.field_11034, rng);

		addCeilingDetails(world, chunkBox, x1, y1, z1, x2, y2, z2, rng);
		addHydraWallTrim(world, chunkBox, x1, y1, z1, x2, y2, z2);
		addHydraCeilingRibs(world, chunkBox, x1, y1, z1, x2, y2, z2);
		// Light blocks on a 5-block grid just under the roof.
		for (int x = x1 + 3; x <= x2 - 2; x += 5) {
			for (int z = z1 + 3; z <= z2 - 2; z += 5) {
				place(world, chunkBox, x, y2 - 1, z, class_2246.field_10174.method_9564());
			}
		}
		addPitDetails(world, chunkBox, x1, y1, z1, x2, z2);

		placeBossTrialSpawner(world, chunkBox, cx, y1 + 1, cz, "trial_guardians:hydra");

		// Carved last, so nothing placed earlier (trim, lights, ceiling drops) can block a
		// doorway.
		carveOpenings(world, chunkBox, x1, y1, z1, x2, z2);
	}

	/** Opens a 3-wide, 4-high hole in a wall and sets a cannon facing into
	 *  the room at its top centre. */
	private void placeCannonNiche(class_5281 world, class_3341 chunkBox, int wx, int wy, int wz, class_2350 facingIn, class_5819 rng) {
		class_2680 air = class_2246.field_10124.method_9564();
		class_2680 cannon = class_2246.field_10200.method_9564().method_11657(class_2315.field_10918, facingIn);
		// The hole runs along the wall's own plane.
		for (int dy = -3; dy <= 0; dy++) {
			for (int offset = -1; offset <= 1; offset++) {
				// The wall is picked by wz: on the min or max z face the hole runs along x,
				// otherwise along z. Callers on the x walls must pass an interior wz.
				if (wz == field_15315.method_35417() || wz == field_15315.method_35420()) {
					place(world, chunkBox, wx + offset, wy + dy, wz, air);
				} else {
					place(world, chunkBox, wx, wy + dy, wz + offset, air);
				}
			}
		}
		place(world, chunkBox, wx, wy, wz, cannon);
	}
}
