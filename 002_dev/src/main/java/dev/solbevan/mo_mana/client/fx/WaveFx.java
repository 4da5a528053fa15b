/*
 * Draws a water-wave spell projectile as a curling wall and throws spray off it. `render` builds a
 * grid face in a level frame aimed along the wave's heading and writes each quad double-sided into
 * a buffer on the block atlas. It then paints foam beams and splash sprites along the lip and
 * froth at the foot, and finally calls `spray`. `point` defines the single shape that the face,
 * foam and spray all use. Spray runs at most once per tick per entity id through `LAST_SPRAY`,
 * which drops ids missing from the world once it holds more than 64.
 */
package dev.solbevan.mo_mana.client.fx;

import dev.solbevan.atlasvfx.AtlasRef;
import dev.solbevan.atlasvfx.FxBlend;
import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxPass;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.atlasvfx.MoteRecipe;
import dev.solbevan.atlasvfx.Motion;
import dev.solbevan.mo_mana.entity.SpellProjectileEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.class_1058;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The wall of water: a curling crest that rises over its first ticks, with
 * foam along the lip and spray thrown off it.
 *
 * <p>The face is a grid built in the wave's own frame and drawn straight into
 * the block-atlas buffer through the pose stack.
 */
public final class WaveFx {

	private static final FxSprite WATER = FxSprite.blocks("water_still");
	private static final FxSprite SPLASH = FxSprite.particleRun("splash", 4);
	private static final FxSprite FROTH = FxSprite.particleRun("bubble_pop", 5);

	/** Vanilla's water tint, mixed with the spell colour. */
	private static final int WATER_TINT = 0x3F76E4;
	/** The crest catches the light: near-white with just a hint of blue. */
	private static final int FOAM = 0xE2F4FF;

	/**
	 * The face loop runs j from 0 to ROWS inclusive, giving five quad rows; the last one joins row
	 * 4 to the curled lip, which `point` produces for j above ROWS.
	 */
	private static final int ROWS = 4;

	private static final MoteRecipe SPRAY = new MoteRecipe(SPLASH, FxBlend.EMISSIVE, Motion.EMIT, 0xCFEBFF,
			0.14F, 16, 1.0F, 0.10F, 0.0F, 0.035F, 0.10F, true, false);

	/**
	 * Maps entity id to the age tick of its last spray; `put` returning the previous value lets
	 * the check and the record happen in one step.
	 */
	private static final Map<Integer, Integer> LAST_SPRAY = new HashMap<>();
	private static final Random RANDOM = new Random();

	private WaveFx() {
	}

	public static void render(SpellProjectileEntity wave, float tickDelta,
			class_4587 matrices, class_4597 consumers,
			int lightCoords, Quaternionf cameraOrientation) {
		float width = wave.waveWidth();
		if (width <= 0F) return;

		float life = wave.field_6012 + tickDelta;
		// The crest grows over the first five ticks: at life 2.5 rise is 0.5, so a width-8 wave
		// has crest 1.8 instead of 3.6.
		float rise = Math.min(1.0F, life / 5.0F);
		float crest = width * 0.45F * rise;
		Frame frame = Frame.of(wave);
		// Width 8 gives round(12) = 12 columns, width 2 gives 3 and is raised to 6, and width 20
		// gives 30 and is capped at 24.
		int columns = class_3532.method_15340(Math.round(width * 1.5F), 6, 24);

		int tint = mix(WATER_TINT, wave.color(), 0.4F);
		class_4587.class_4665 entry = matrices.method_23760();
		class_4588 body = consumers.getBuffer(
				class_1921.method_23689(AtlasRef.BLOCK.texture()));
		// If the sprite lookup yields null, the face is skipped, but the foam and spray are still
		// drawn.
		class_1058 water = WATER.frame(0.0F, 0, false);

		if (water != null) {
			for (int i = 0; i < columns; i++) {
				for (int j = 0; j <= ROWS; j++) {
					Vector3f a = frame.at(point(i, j, columns, width, crest, life));
					Vector3f b = frame.at(point(i + 1, j, columns, width, crest, life));
					Vector3f c = frame.at(point(i + 1, j + 1, columns, width, crest, life));
					Vector3f d = frame.at(point(i, j + 1, columns, width, crest, life));

					// Each corner gets its own alpha, so transparency blends smoothly across
					// quads; rowAlpha caps at 0.85 for the lip row.
					float lower = rowAlpha(j) * edgeAlpha(i, columns);
					float upper = rowAlpha(j + 1) * edgeAlpha(i, columns);
					float lowerNext = rowAlpha(j) * edgeAlpha(i + 1, columns);
					float upperNext = rowAlpha(j + 1) * edgeAlpha(i + 1, columns);

					// Rows whiten toward the top: the bottom edge gets no white and the lip edge
					// (j + 1 = 5) gets 30% white.
					int low = mix(tint, 0xFFFFFF, (j / 5.0F) * 0.30F);
					int high = mix(tint, 0xFFFFFF, ((j + 1) / 5.0F) * 0.30F);
					// The alpha order lower, lowerNext, upperNext, upper matches the corners
					// a(i,j), b(i+1,j), c(i+1,j+1), d(i,j+1).
					quad(body, entry, a, b, c, d, water,
							low, high, lower, lowerNext, upperNext, upper, lightCoords);
				}
			}
		}

		FxPainter painter = FxPainter.world(consumers, entry.method_23761(), cameraOrientation,
				class_243.field_1353);
		// The same crest geometry is drawn twice, once with the emissive particle-atlas pass and
		// once with the glow pass.
		for (FxPass pass : new FxPass[] { FxPass.emissive(AtlasRef.PARTICLE), FxPass.GLOW }) {
			painter.begin(pass);
			class_243 previous = null;
			for (int i = 0; i <= columns; i++) {
				float shoulder = shoulder(i, columns);
				// top is the lip point; foot is the base point pushed 0.15 blocks ahead so the
				// froth sits in front of the face.
				class_243 top = vec(frame.at(point(i, ROWS + 1, columns, width, crest, life)));
				class_243 foot = vec(frame.at(point(i, 0, columns, width, crest, life))).method_1019(frame.forward(0.15D));
				// Beams join consecutive lip points, so columns + 1 points give columns beams.
				// previous is reset in each pass so the passes don't link to each other.
				if (previous != null) {
					painter.beam(previous, top, 0.45F * shoulder, FOAM, 0.45F * rise);
					painter.beam(previous, top,
							0.14F * shoulder, 0xFFFFFF, 0.60F * rise);
				}
				previous = top;

				// A phase in [0,1) that picks the animation frame, offset per column so the
				// sprites don't cycle in step.
				float churn = (float) ((life * 0.09D + i * 0.37D) % 1.0D);
				painter.sprite(FxBlend.EMISSIVE, SPLASH, churn, i, true,
						top,
						(0.6F + 0.35F * shoulder) * rise,
						(i * 1.7F + life * 0.05F), FOAM, 0.75F * rise, 0xF000F0, false);

				float froth = (float) ((life * 0.07D + i * 0.53D) % 1.0D);
				painter.sprite(FxBlend.EMISSIVE, FROTH, froth, i,
						true, foot, 0.5F * rise, i * 2.3F, FOAM, 0.5F * rise, 0xF000F0, false);
			}
		}
		painter.finish();

		spray(wave, frame, columns, width, crest, life);
	}

	private static void spray(SpellProjectileEntity wave, Frame frame, int columns,
			float width, float crest, float life) {
		Integer last = LAST_SPRAY.put(wave.method_5628(), wave.field_6012);
		// Several frames can render within one tick; only the first frame of a tick spawns spray.
		if (last != null && last == wave.field_6012) return;
		if (LAST_SPRAY.size() > 64) {
			LAST_SPRAY.keySet().removeIf(id -> wave.method_37908().method_8469(id) == null);
		}

		// Spray lives in world space, so the local offsets are added to the entity position,
		// whereas render draws relative to the pose.
		class_243 origin = wave.method_19538();
		class_243 motion = wave.method_18798();
		// For example, 12 columns at density 1 gives 6 motes per tick.
		int count = Math.round(columns * 0.5F * MoManaFx.density());
		for (int n = 0; n < count; n++) {
			int i = RANDOM.nextInt(columns + 1);
			class_243 top = origin.method_1019(vec(frame.at(point(i, ROWS + 1, columns, width, crest, life))));
			// The throw is 60% of the wave's velocity, plus a forward push of 0.05 to 0.13, a lift
			// of 0.08 to 0.18 and a sideways jitter of up to ±0.04.
			class_243 throwOff = motion.method_1021(0.6D)
					.method_1019(frame.forward(0.05D + RANDOM.nextDouble() * 0.08D))
					.method_1031((RANDOM.nextDouble() - 0.5D) * 0.08D,
							0.08D + RANDOM.nextDouble() * 0.10D,
							(RANDOM.nextDouble() - 0.5D) * 0.08D);
			WorldFx.spawn(SPRAY, top, throwOff, 1.0F + RANDOM.nextFloat() * 0.6F);
		}
	}

	/** The wave's own axes, level along its heading. */
	private record Frame(Vector3f right, Vector3f up, Vector3f ahead) {

		static Frame of(SpellProjectileEntity wave) {
			class_243 heading = wave.method_18798();
			// A near-stationary wave uses its facing instead; if that has no horizontal part, the
			// frame falls back to +z.
			if (heading.method_37268() < 1.0E-6D) heading = wave.facing();
			Vector3f ahead = new Vector3f((float) heading.field_1352, 0.0F, (float) heading.field_1350);
			if (ahead.lengthSquared() < 1.0E-6F) ahead.set(0.0F, 0.0F, 1.0F);
			ahead.normalize();
			Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);
			// up × ahead with a horizontal unit ahead gives a horizontal unit right, so the three
			// axes are orthonormal.
			Vector3f right = new Vector3f(up).cross(ahead).normalize();
			return new Frame(right, up, ahead);
		}

		/**
		 * Returns only an offset along the frame's axes with no translation; callers add the
		 * origin themselves.
		 */
		Vector3f at(Vector3f local) {
			return new Vector3f(right).mul(local.x)
					.add(new Vector3f(up).mul(local.y))
					.add(new Vector3f(ahead).mul(local.z));
		}

		class_243 forward(double by) {
			return new class_243(ahead.x * by, ahead.y * by, ahead.z * by);
		}
	}

	/**
	 * Local coords: x across, y up, z forward. The column is a parabola and
	 * the crest curls: the lip (j 4 -> 5) projects past the face.
	 */
	static Vector3f point(int i, int j, int columns, float width, float crest, float life) {
		// across runs from -1 at i = 0 to 1 at i = columns.
		float across = (float) i / columns * 2.0F - 1.0F;
		// shoulder is 1 at the centre and 0.45 at the flanks, so the flanks stand at 45% of the
		// height and sit further ahead because of lead.
		float shoulder = 1.0F - across * across * 0.55F;
		float height = crest * shoulder;
		float lead = (1.0F - shoulder) * width * 0.22F;
		float ripple = (float) Math.sin(life * 0.55D + i * 0.9D) * height * 0.08F;
		if (j > ROWS) {
			// The lip sits lower than the face top (0.9 × height) but further forward. For width 8
			// and crest 3.6 at the centre, it is at y 3.24 and z 2.23, against a top row at z
			// 1.51.
			return new Vector3f(across * width * 0.5F, height * 0.9F + ripple, lead + height * 0.62F);
		}
		float v = j / (float) ROWS;
		// The exponent 1.8 keeps the base nearly upright and tips the upper face forward.
		float lean = (float) Math.pow(v, 1.8D) * height * 0.42F;
		return new Vector3f(across * width * 0.5F, v * height + ripple * v, lead + lean);
	}

	private static float shoulder(int i, int columns) {
		float across = (float) i / columns * 2.0F - 1.0F;
		return 1.0F - across * across * 0.55F;
	}

	/** The lower rows are the most see-through. */
	static float rowAlpha(int j) {
		return 0.30F + 0.55F * Math.min(1.0F, j / (float) ROWS);
	}

	/** The wave fades into the world at its flanks. */
	static float edgeAlpha(int i, int columns) {
		float across = Math.abs((float) i / columns * 2.0F - 1.0F);
		// A fourth-power falloff: the centre gets 1, halfway to the flank gets 0.9375, and the
		// flanks get 0.
		return 1.0F - across * across * across * across;
	}

	private static void quad(class_4588 out, class_4587.class_4665 entry,
			Vector3f a, Vector3f b, Vector3f c, Vector3f d,
			class_1058 sprite,
			int lowTint, int highTint, float aa, float ba, float ca, float da, int lightCoords) {
		float u0 = sprite.method_4594(), u1 = sprite.method_4577();
		float v0 = sprite.method_4593(), v1 = sprite.method_4575();
		// The bottom corners take v1 and the top corners take v0, so the water texture stands
		// upright on each quad.
		vertex(out, entry, a, u0, v1, lowTint, aa, lightCoords);
		vertex(out, entry, b, u1, v1, lowTint, ba, lightCoords);
		vertex(out, entry, c, u1, v0, highTint, ca, lightCoords);
		vertex(out, entry, d, u0, v0, highTint, da, lightCoords);
		// Back face, so the wall shows from both sides.
		vertex(out, entry, d, u0, v0, highTint, da, lightCoords);
		vertex(out, entry, c, u1, v0, highTint, ca, lightCoords);
		vertex(out, entry, b, u1, v1, lowTint, ba, lightCoords);
		vertex(out, entry, a, u0, v1, lowTint, aa, lightCoords);
	}

	private static void vertex(class_4588 out, class_4587.class_4665 entry,
			Vector3f p, float u, float v, int rgb, float alpha, int lightCoords) {
		// Alpha is clamped to 0..1 before scaling to 0..255. The normal is fixed straight up,
		// whatever the face orientation.
		out.method_56824(entry, p.x, p.y, p.z)
				.method_1336((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF,
						(int) (class_3532.method_15363(alpha, 0.0F, 1.0F) * 255.0F))
				.method_22913(u, v)
				.method_22922(class_4608.field_21444)
				.method_60803(lightCoords)
				.method_60831(entry, 0.0F, 1.0F, 0.0F);
	}

	private static class_243 vec(Vector3f v) {
		return new class_243(v.x, v.y, v.z);
	}

	/**
	 * Each 8-bit channel is blended on its own, so t = 0 returns from; the alpha byte is dropped.
	 */
	private static int mix(int from, int to, float t) {
		int r = class_3532.method_48781(t, (from >> 16) & 0xFF, (to >> 16) & 0xFF);
		int g = class_3532.method_48781(t, (from >> 8) & 0xFF, (to >> 8) & 0xFF);
		int b = class_3532.method_48781(t, from & 0xFF, to & 0xFF);
		return (r << 16) | (g << 8) | b;
	}
}
