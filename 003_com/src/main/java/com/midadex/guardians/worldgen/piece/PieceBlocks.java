package com.midadex.guardians.worldgen.piece;

import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2354;
import net.minecraft.class_2389;
import net.minecraft.class_2544;
import net.minecraft.class_2680;
import net.minecraft.class_3341;
import net.minecraft.class_5281;

/**
 * Direct block placement for structure pieces, clipped to the chunk box being generated.
 */
public final class PieceBlocks {

	private PieceBlocks() {
	}

	public static void place(class_5281 world, class_3341 chunkBox, int x, int y, int z, class_2680 state) {
		class_2338 pos = new class_2338(x, y, z);
		// Positions outside chunkBox are skipped, so callers can loop over their whole box on
		// every chunk.
		if (!chunkBox.method_14662(pos)) return;
		// Flag 2 only, so no neighbour updates; connecting blocks are marked for post-processing.
		world.method_8652(pos, state, 2);
		if (needsPostProcessing(state)) {
			world.method_22350(pos).method_12039(pos);
		}
	}

	/**
	 * Connecting block types need their shape fixed after generation, since no neighbour updates
	 * run.
	 */
	public static boolean needsPostProcessing(class_2680 state) {
		class_2248 b = state.method_26204();
		return b instanceof class_2354 || b instanceof class_2544 || b instanceof class_2389;
	}
}
