package dev.solbevan.mo_mana.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.client.fx.HudCircleFx;
import dev.solbevan.mo_mana.client.render.CircleGloss;

import java.util.List;

import net.minecraft.class_156;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

/**
 * Draws the magic circles behind the rune canvas and badges. Every texture is a 256-pixel square
 * sheet that gets scaled and rotated around its own centre.
 */
public final class MagicCircleRenderer {

	private static final List<class_2960> CIRCLES = List.of(
		circle("ancient_256"), circle("astral_256"), circle("graph_256"),
		circle("grate_256"), circle("tech_256")
	);

	private static final int TEXTURE_SIZE = 256;

	private static final float IDLE_SPIN = 6.0f;

	private static final float INNER_SPIN = -11.0f;

	public static final float INTRO_SECONDS = 0.55f;

	private static final float INTRO_SWEEP = 150.0f;

	private static final float INTRO_SCALE = 1.7f;

	private MagicCircleRenderer() {
	}

	private static class_2960 circle(String name) {
		return MoMana.id("textures/gui/magic_circles/" + name + ".png");
	}

	public static class_2960 pick(long seed) {
		// floorMod keeps the index in 0..size-1 even when the mixed value is negative, so the same
		// seed always selects the same sheet.
		int index = (int) Math.floorMod(mix(seed), (long) CIRCLES.size());
		return CIRCLES.get(index);
	}

	public static class_2960 pickInner(long seed) {
		// The seed is transformed before mixing so the inner pick is independent of the outer one.
		// The same seed still always gives the same inner sheet.
		int index = (int) Math.floorMod(mix(seed * 31L + 17L), (long) CIRCLES.size());
		class_2960 inner = CIRCLES.get(index);
		// If the inner circle lands on the same sheet as the outer, step it to
		// the next one so the pair always reads as two distinct rings.
		return inner.equals(pick(seed)) ? CIRCLES.get((index + 1) % CIRCLES.size()) : inner;
	}

	/**
	 * Renders the outer + inner circles centered at ({@code centerX},
	 * {@code centerY}). {@code rgb} tints the plate, {@code opacity}
	 * scales the fade. The outer circle spins one way, the inner circle the
	 * other, and the whole assembly runs a 0.55s intro (starting enlarged with
	 * a sweeping rotation, easing down to permanent size).
	 *
	 * <p>Each ring is a tinted body plus a gloss layer and sliced glints
	 * (see {@link CircleGloss}).</p>
	 *
	 * @param ageSeconds seconds since the circle appeared (for intro + spin).
	 */
	public static void render(
		class_332 context, long seed, int centerX, int centerY, int size, int rgb, float opacity, float ageSeconds
	) {
		// Intro progress is clamped to 0..1. With INTRO_SECONDS = 0.55, an age of 0.275s gives
		// 0.5.
		float intro = class_3532.method_15363(ageSeconds / INTRO_SECONDS, 0.0f, 1.0f);
		// Cubic ease-out: progress 0.5 becomes 1 - 0.125 = 0.875, so most of the shrink and sweep
		// happens early.
		float eased = 1.0f - (1.0f - intro) * (1.0f - intro) * (1.0f - intro);
		float fade = eased * opacity;
		// Nearly invisible frames are skipped, including the very first frame at age 0, where
		// eased is 0.
		if (fade <= 0.005f) {
			return;
		}

		// Scale goes from 1.7 down to 1.0. At eased 0.875 it is about 1.0875.
		float scale = class_3532.method_16439(eased, INTRO_SCALE, 1.0f);
		// The extra rotation starts at 150 degrees and decays to 0, so after the intro only the
		// idle spin remains.
		float settle = (1.0f - eased) * INTRO_SWEEP;

		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		// Both rings read one timestamp so their gloss and glints stay in phase within a frame.
		long timeMs = class_156.method_658();
		ring(context, pick(seed), centerX, centerY, size, rgb, fade, scale,
			ageSeconds * IDLE_SPIN + settle, timeMs, seed);
		// The inner ring is 62% of the outer size and 65% of its alpha. It spins the opposite way
		// and subtracts the sweep.
		ring(context, pickInner(seed), centerX, centerY, (int) (size * 0.62f), rgb, fade * 0.65f, scale,
			ageSeconds * INNER_SPIN - settle, timeMs, seed);
		// The shader colour is reset to opaque white; otherwise the last tint would leak into
		// whatever is drawn next.
		context.method_51422(1.0f, 1.0f, 1.0f, 1.0f);
		RenderSystem.disableBlend();
	}

	/** A single outer ring at full scale and the given rotation. */
	public static void flash(
		class_332 context, long seed, int centerX, int centerY, int size, int rgb, float alpha, float degrees
	) {
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		ring(context, pick(seed), centerX, centerY, size, rgb, alpha, 1.0f, degrees, class_156.method_658(), seed);
		context.method_51422(1.0f, 1.0f, 1.0f, 1.0f);
		RenderSystem.disableBlend();
	}

	/** The fixed circle sheet used behind every badge. */
	public static class_2960 badgeCircle() {
		return circle("ancient_256");
	}

	/** Renders a badge with no extra energy. */
	public static void badge(
		class_332 context, int centerX, int centerY, int size, int rgb, float alpha, float degrees
	) {
		badge(context, centerX, centerY, size, rgb, alpha, degrees, 0.0f);
	}

	/**
	 * Renders a badge: a tinted, glossed plate rotated by {@code degrees},
	 * with effect layers behind and over it driven by {@code energy}.
	 */
	public static void badge(
		class_332 context,
		int centerX,
		int centerY,
		int size,
		int rgb,
		float alpha,
		float degrees,
		float energy
	) {
		// Atmosphere sits beneath the plate; the over pass rides on top.
		HudCircleFx.badgeBehind(context, centerX, centerY, size, rgb, alpha, energy);
		plateBadge(context, centerX, centerY, size, rgb, alpha, degrees);
		// The over pass takes a seed derived from position, so badges at different spots vary
		// while staying stable frame to frame.
		HudCircleFx.badgeOver(context, centerX, centerY, size, rgb, alpha, energy, centerX * 31L + centerY);
	}

	private static void plateBadge(
		class_332 context, int centerX, int centerY, int size, int rgb, float alpha, float degrees
	) {
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		class_2960 texture = badgeCircle();
		class_4587 matrices = context.method_51448();
		matrices.method_22903();
		place(matrices, centerX, centerY, size, 1.0f, degrees);
		tint(context, rgb, alpha);
		plate(context, texture);
		// The gloss layer uses seed 0, so all badges pulse in unison.
		tint(context, CircleGloss.tint(rgb, 0.65f), alpha * CircleGloss.pulse(class_156.method_658(), 0L));
		plate(context, texture);
		// The pop must pair with the push above, or later draws inherit this rotation and scale.
		matrices.method_22909();
		context.method_51422(1.0f, 1.0f, 1.0f, 1.0f);
		RenderSystem.disableBlend();
	}

	private static void place(
		class_4587 matrices, int centerX, int centerY, int size, float scale, float degrees
	) {
		// The order matters: move to the centre, rotate, scale, then shift by half the texture.
		// This makes the sheet spin about its own centre rather than its corner.
		matrices.method_46416(centerX, centerY, 0.0f);
		matrices.method_22907(class_7833.field_40718.rotationDegrees(degrees));
		// Scaling maps the 256-pixel sheet to the requested size. For example, size 128 at scale 1
		// gives 0.5.
		float shrink = (size / (float) TEXTURE_SIZE) * scale;
		matrices.method_22905(shrink, shrink, 1.0f);
		matrices.method_46416(-TEXTURE_SIZE / 2.0f, -TEXTURE_SIZE / 2.0f, 0.0f);
	}

	private static void plate(class_332 context, class_2960 texture) {
		context.method_25290(texture, 0, 0, 0.0f, 0.0f,
			TEXTURE_SIZE, TEXTURE_SIZE, TEXTURE_SIZE, TEXTURE_SIZE);
	}

	private static void tint(class_332 context, int rgb, float alpha) {
		// The top byte of rgb is ignored. Alpha comes only from the clamped argument.
		context.method_51422(
			((rgb >> 16) & 0xFF) / 255.0f,
			((rgb >> 8) & 0xFF) / 255.0f,
			(rgb & 0xFF) / 255.0f,
			class_3532.method_15363(alpha, 0.0f, 1.0f)
		);
	}

	private static void ring(
		class_332 context,
		class_2960 texture,
		int centerX,
		int centerY,
		int size,
		int rgb,
		float alpha,
		float scale,
		float degrees,
		long timeMs,
		long seed
	) {
		class_4587 matrices = context.method_51448();
		matrices.method_22903();
		place(matrices, centerX, centerY, size, scale, degrees);

		// Tinted body, then the gloss layer over it.
		tint(context, rgb, alpha);
		plate(context, texture);

		int highlight = CircleGloss.tint(rgb, 0.65f);
		tint(context, highlight, alpha * CircleGloss.pulse(timeMs, seed));
		plate(context, texture);

		// The sheet is cut into 24 vertical strips, each with its own glint strength, so a
		// highlight can sweep across it.
		int slices = 24;
		for (int i = 0; i < slices; i++) {
			// Each strip is sampled at its centre. Strip 0 uses 0.5/24.
			float glint = CircleGloss.sweep((i + 0.5f) / slices, timeMs, seed);
			if (glint <= 0.005f) {
				continue;
			}
			// Integer division keeps strip edges contiguous with no gaps. 256/24 is not whole, so
			// strips are 10 or 11 pixels wide.
			int left = i * TEXTURE_SIZE / slices;
			int right = (i + 1) * TEXTURE_SIZE / slices;
			tint(context, highlight, alpha * glint);
			// The UV offset matches the strip position, so each strip draws exactly its own part
			// of the texture.
			context.method_25290(texture, left, 0, left, 0.0f, right - left, TEXTURE_SIZE, TEXTURE_SIZE, TEXTURE_SIZE);
		}

		matrices.method_22909();
	}

	private static long mix(long value) {
		// A multiply/xorshift mixer that spreads nearby seeds, such as consecutive ones, into
		// unrelated values before the modulo.
		long mixed = value * 0x9E3779B97F4A7C15L;
		mixed ^= mixed >>> 29;
		mixed *= 0xBF58476D1CE4E5B9L;
		return mixed ^ (mixed >>> 32);
	}
}
