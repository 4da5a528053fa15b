/*
 * Paints the glow, rings, motes, sparks and glyphs of a casting circle and a badge, plus a contact
 * burst, each as a stateless static call that opens one FxPainter and finishes it before
 * returning. The circle calls share the circle's age, and opening() eases that age into a 0..1
 * factor that scales their glow and conjuring. flash runs instead off its own clamped progress and
 * looks up the rune's manipulation style to pick its debris. The badge calls read a millisecond
 * clock through seconds(), with energy setting their brightness, pace and spark count. Seeds
 * offset phases and indices so separate instances don't move in step.
 */
package dev.solbevan.mo_mana.client.fx;

import dev.solbevan.atlasvfx.FxColor;
import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.atlasvfx.MoteRecipe;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;

import net.minecraft.class_156;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3532;

import org.jetbrains.annotations.Nullable;

/**
 * The effects drawn around the cast circle:
 *
 * <ul>
 *   <li>{@link #behind} - a coloured glow beneath the circle;
 *   <li>{@link #over} - the conjuring itself: rings, inward-spiralling motes, orbiting sparks and rotating glyphs;
 *   <li>{@link #flash} - the contact burst.
 * </ul>
 *
 * Holding the pen down makes the glow stronger and the motes and sparks busier.
 */
public final class HudCircleFx {
	private static final FxSprite GLITTER = FxSprite.particleRun("glitter", 8);
	private static final FxSprite SPARK = FxSprite.particleRun("spark", 8);
	private static final FxSprite GLYPHS = FxSprite.particleSet(new String[]{
			"sga_a", "sga_c", "sga_e", "sga_h", "sga_k", "sga_m", "sga_o", "sga_r", "sga_u", "sga_x"});
	private static final int WHITE = 0xFFFFFF;
	private static final int SIDES = 48;
	/**
	 * Length of the expanding ring in over; it differs from the 0.55 s ease in opening(), so the
	 * ring keeps spreading after the rest has faded in.
	 */
	private static final float OPENING_SECONDS = 0.8f;

	private HudCircleFx() {
	}

	/** A coloured glow beneath everything that strengthens as the circle opens. */
	public static void behind(class_332 graphics, int cx, int cy, int r, int rgb, float opacity, float ageSeconds, boolean penDown) {
		float open = opening(ageSeconds);
		float breath = 0.5f + 0.5f * class_3532.method_15374(ageSeconds * 2.2f);
		// The pen adds a flat 0.14 to the 0.16 to 0.26 breathing base, so pen down at full breath
		// gives 0.40; opening and opacity then scale it, and at age 0 it is zero.
		float strength = (0.16f + 0.10f * breath + (penDown ? 0.14f : 0.0f)) * open * opacity;
		FxPainter painter = FxPainter.screen(graphics);
		painter.glow(cx, cy, r * 0.58f, rgb, strength);
		painter.glow(cx, cy, r * 0.14f, FxColor.mix(rgb, WHITE, 0.5f), strength * 1.4f);
		painter.finish();
	}

	/** The conjuring itself: rings, motes, sparks and glyphs. */
	public static void over(class_332 graphics, int cx, int cy, int r, int rgb,
	                        float opacity, float ageSeconds, boolean penDown, long seed) {
		float open = opening(ageSeconds);
		float alpha = open * opacity;
		// At age 0 opening() returns 0, so the first frame draws nothing and no painter is
		// created.
		if (alpha <= 0.005f) {
			return;
		}
		float t = ageSeconds;
		int pale = FxColor.mix(rgb, WHITE, 0.35f);
		FxPainter painter = FxPainter.screen(graphics);

		// Rings breathing in counter-phase around the pale path.
		float pulse = 0.7f + 0.3f * class_3532.method_15374(t * 3.0f);
		float counter = 0.7f + 0.3f * class_3532.method_15374(t * 3.0f + 3.1415927f);
		painter.ring(cx, cy, r * 0.47f, Math.max(1.5f, r * 0.016f), rgb, 0.55f * pulse * alpha);
		painter.ring(cx, cy, r * 0.47f, Math.max(0.8f, r * 0.005f), pale, 0.60f * pulse * alpha);
		painter.ring(cx, cy, r * 0.30f, Math.max(1.2f, r * 0.011f), rgb, 0.45f * counter * alpha);

		// An expanding ring while the circle opens.
		if (t < OPENING_SECONDS) {
			float run = t / OPENING_SECONDS;
			// Uses opacity rather than alpha, so the opening ease does not hold it back; at t =
			// 0.4 s, run = 0.5 gives radius r*0.35, width max(2, r*0.02) and strength 0.4*opacity.
			painter.ring(cx, cy, r * (0.10f + 0.50f * run), Math.max(2.0f, r * 0.04f * (1.0f - run)), pale, 0.8f * (1.0f - run) * opacity);
		}

		// Motes spiralling in toward the centre.
		int motes = penDown ? 22 : 12;
		float period = penDown ? 1.2f : 2.4f;
		for (int i = 0; i < motes; i++) {
			// Multiples of 0.618 mod 1 spread the start points: i = 1, 2, 3 start at 0.618, 0.236
			// and 0.854.
			float phase = (i * 0.618f) % 1.0f;
			float f = ((t / period + phase) % 1.0f);
			// f runs 0 to 1 each period, carrying a mote from radius r*0.5 to the centre; at f =
			// 0.5 the 0.8 exponent leaves it at 0.57 of the rim radius rather than 0.5.
			float rr = r * 0.5f * (float) Math.pow(1.0f - f, 0.8);
			float angle = i * 2.4f + f * 2.6f + t * 0.3f;
			float x = cx + class_3532.method_15362(angle) * rr;
			float y = cy + class_3532.method_15374(angle) * rr;
			// Alpha follows the half-wave of f, zero at f = 0 and 1, so a mote fades at the centre
			// and reappears at the rim without a jump when f wraps.
			painter.sprite(GLITTER, f, i, true, x, y, Math.max(3.0f, r * 0.035f) * (1.0f - 0.5f * f),
					angle, pale, class_3532.method_15374(f * 3.1415927f) * 0.9f * alpha);
		}

		// Sparks streaking around the ring; faster with the pen down.
		int sparks = 6;
		float turn = t * (penDown ? 1.6f : 0.9f);
		for (int i = 0; i < sparks; i++) {
			float base = turn + i * 6.2831855f / sparks;
			for (int tail = 0; tail < 4; tail++) {
				// Each of the six heads is a sixth of a turn apart and trails three more copies
				// 0.08 rad apart; fade 1, 0.75, 0.5 and 0.25 scales both size and alpha.
				float angle = base - tail * 0.08f;
				float fade = 1.0f - tail * 0.25f;
				float x = cx + class_3532.method_15362(angle) * r * 0.47f;
				float y = cy + class_3532.method_15374(angle) * r * 0.47f;
				painter.sprite(SPARK, ((t * 0.5f + i * 0.17f) % 1.0f), i, true, x, y,
						Math.max(3.0f, r * 0.05f) * fade, angle, pale, 0.85f * fade * alpha);
			}
		}

		// Counter-rotating, flickering glyphs on the inner ring.
		int glyphs = 8;
		for (int i = 0; i < glyphs; i++) {
			float angle = (i * 6.2831855f / glyphs) - t * 0.25f;
			// Negative wave values clamp to 0, so each glyph is dark for half its cycle; the 1.7
			// per-index shift and the seed keep glyphs out of step.
			float flicker = Math.max(0.0f, class_3532.method_15374(t * 2.6f + i * 1.7f + seed));
			float x = cx + class_3532.method_15362(angle) * r * 0.385f;
			float y = cy + class_3532.method_15374(angle) * r * 0.385f;
			painter.sprite(GLYPHS, 0.0f, (int) seed + i, false, x, y, Math.max(4.0f, r * 0.045f),
					0.0f, pale, 0.8f * flicker * alpha);
		}

		painter.finish();
	}

	/**
	 * A glow behind a badge, brighter and breathing faster as {@code energy} (clamped to 0..1) rises.
	 */
	public static void badgeBehind(class_332 graphics, int cx, int cy, int r, int rgb, float alpha, float energy) {
		float t = seconds();
		float e = class_3532.method_15363(energy, 0.0f, 1.0f);
		float breath = 0.75f + 0.25f * class_3532.method_15374(t * (1.6f + 4.0f * e));
		FxPainter painter = FxPainter.screen(graphics);
		painter.glow(cx, cy, r * 0.78f, rgb, (0.22f + 0.30f * e) * breath * alpha);
		painter.finish();
	}

	public static void badgeOver(class_332 graphics, int cx, int cy, int r, int rgb,
	                             float alpha, float energy, long seed) {
		// The seed's remainder mod 1000 shifts the clock by up to about 13 s so badges drawn
		// together don't pulse in unison; a negative seed shifts it backwards.
		float t = seconds() + (seed % 1000L) * 0.013f;
		float e = class_3532.method_15363(energy, 0.0f, 1.0f);
		int pale = FxColor.mix(rgb, WHITE, 0.4f);
		float pulse = 0.65f + 0.35f * class_3532.method_15374(t * (2.0f + 6.0f * e));
		float radius = r * 0.47f;
		FxPainter painter = FxPainter.screen(graphics);
		painter.ring(cx, cy, radius, Math.max(1.0f, r * 0.07f), rgb, (0.30f + 0.45f * e) * pulse * alpha);

		// Sparks around the ring, more and faster with energy.
		int sparks = 2 + Math.round(3.0f * e);
		float turn = t * (0.8f + 2.6f * e);
		float spark = Math.max(3.0f, r * 0.24f);
		for (int i = 0; i < sparks; i++) {
			float base = turn + i * 6.2831855f / sparks;
			for (int tail = 0; tail < 3; tail++) {
				float angle = base - tail * 0.16f;
				float fade = 1.0f - tail * 0.32f;
				painter.sprite(SPARK, ((t * 0.6f + i * 0.21f) % 1.0f), i, true,
						cx + class_3532.method_15362(angle) * radius, cy + class_3532.method_15374(angle) * radius,
						spark * fade, angle, pale, 0.85f * fade * alpha);
			}
		}

		// A brief white glint near the top right, every few seconds.
		float glint = (float) Math.pow(Math.max(0.0f, class_3532.method_15374(t * 0.9f)), 24.0);
		// The 24th power leaves only a narrow peak at each crest, and values under 0.01 skip the
		// sprite, so the glint is off most of the time.
		if (glint > 0.01f) {
			painter.sprite(GLITTER, (t * 0.4f) % 1.0f, 0, true, cx + radius * 0.45f, cy - radius * 0.45f,
					r * 0.5f, 0.0f, WHITE, glint * alpha);
		}
		painter.finish();
	}

	/**
	 * The contact burst: a bloom and an expanding ring, then debris flung out in the style of the rune's
	 * manipulation.
	 */
	public static void flash(class_332 graphics, int cx, int cy, int r, int rgb,
	                         float alpha, float progress, @Nullable class_2960 rune, long seed) {
		float p = class_3532.method_15363(progress, 0.0f, 1.0f);
		float fade = alpha * (1.0f - p);
		if (fade <= 0.005f) {
			return;
		}
		int pale = FxColor.mix(rgb, WHITE, 0.45f);
		FxPainter painter = FxPainter.screen(graphics);
		painter.glow(cx, cy, r * 0.45f * (0.6f + 0.6f * p), rgb, 0.22f * fade);
		painter.glow(cx, cy, r * 0.08f, WHITE, 0.18f * fade);
		painter.ring(cx, cy, r * (0.15f + 0.40f * p), Math.max(2.0f, r * 0.03f * (1.0f - p)), pale, 0.55f * fade);

		MoteRecipe debris = styleOf(rune).debris();
		// Debris without its own sprite uses the glitter run, but its tint and flips still come
		// from the recipe.
		FxSprite sprite = debris.sprite() != null ? debris.sprite() : GLITTER;
		// Ease-out, so p = 0.5 gives out = 0.75 and debris covers most of its travel early.
		float out = 1.0f - (1.0f - p) * (1.0f - p);
		int count = 16;
		for (int i = 0; i < count; i++) {
			float angle = (i * 6.2831855f / count) + (seed % 100L) * 0.03f;
			// (i*7)%5 steps through all of 0..4 as i rises, giving a radius factor from 0.8 to
			// 1.0; i = 1 gives 2 and a factor of 0.9.
			float rr = r * (0.08f + 0.42f * out) * (0.8f + 0.2f * ((i * 7) % 5) / 4.0f);
			float x = cx + class_3532.method_15362(angle) * rr;
			float y = cy + class_3532.method_15374(angle) * rr;
			// White debris takes the pale rune colour outright, and any other tint moves 40
			// percent toward it.
			int tint = debris.tint() == WHITE ? pale : FxColor.mix(debris.tint(), pale, 0.4f);
			painter.sprite(sprite, p, i, debris.flips(), x, y, Math.max(4.0f, r * 0.05f), angle, tint, 0.65f * fade);
		}
		painter.finish();
	}

	private static float seconds() {
		// The millisecond clock taken mod one hour keeps the float under 3600 for precise wave
		// inputs, and it wraps back to 0 each hour.
		return (class_156.method_658() % 3_600_000L) / 1000.0f;
	}

	private static float opening(float ageSeconds) {
		float t = class_3532.method_15363(ageSeconds / 0.55f, 0.0f, 1.0f);
		// Cubic ease-out over 0.55 s: age 0.275 s gives t = 0.5 and 1 - 0.125 = 0.875; later ages
		// stay at 1, and negative ages clamp to 0.
		return 1.0f - (1.0f - t) * (1.0f - t) * (1.0f - t);
	}

	private static CastFxStyle styleOf(@Nullable class_2960 rune) {
		// A null id, or a lookup that yields null, passes a null manipulation to CastFxStyles.of.
		RuneDefinition definition = rune == null ? null : RuneDefinitionRegistry.get(rune);
		return CastFxStyles.of(definition == null ? null : definition.manipulation());
	}
}
