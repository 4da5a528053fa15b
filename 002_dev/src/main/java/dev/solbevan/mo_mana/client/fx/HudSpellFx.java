package dev.solbevan.mo_mana.client.fx;

import dev.solbevan.atlasvfx.FxBlend;
import dev.solbevan.atlasvfx.FxColor;
import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.atlasvfx.MoteRecipe;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.rune.RuneDefinition;

import net.minecraft.class_156;
import net.minecraft.class_332;
import net.minecraft.class_3532;

import org.jetbrains.annotations.Nullable;

/**
 * The spell readout effects: {@link #behind} gives a glow under the rune name, {@link #over} the emblem beside it
 * in the style of the rune's manipulation.
 *
 * <p>The shown spell is tracked by an identity hash and queue count. When either changes (identity differs or the
 * queue shrinks), or when {@link #absent} is called, the last emblem is released - a scatter burst where the mark
 * stood, fading out - and the new one reopens through the appear animation.
 */
public final class HudSpellFx {
	private static final FxSprite SPARK = FxSprite.particleRun("spark", 8);
	private static final FxSprite GLITTER = FxSprite.particleRun("glitter", 8);
	private static final int WHITE = 0xFFFFFF;
	private static final int GOLD = 0xFFC94A;
	private static final int WARNING = 0xFF4040;
	private static final long APPEAR_MS = 550L;
	private static final long RELEASE_MS = 500L;
	// Base size of the emblem, in pixels.
	private static final float EMBLEM = 14.0f;

	/**
	 * Shared tracking state. One spell readout is assumed per frame, and behind must run before
	 * over so that shownSinceMs is current.
	 */
	@Nullable
	private static RuneDefinition shownRune;
	private static long shownIdentity;
	private static int shownQueued;
	private static long shownSinceMs;
	private static float lastX;
	private static float lastY;
	private static int lastRgb;
	@Nullable
	private static CastFxStyle lastStyle;
	/**
	 * -1 means no dissolve is running. While it is running, the stored mark is frozen.
	 */
	private static long releasedAtMs = -1L;

	private HudSpellFx() {
	}

	/** A hash of rune, form, committed amount and chain, so distinct spells read as distinct. */
	public static long identity(RuneDefinition rune, Object form, double committed, int chain) {
		// Combined with multiplier 31, as in List.hashCode. Collisions only cost a missed reopen
		// animation.
		long hash = (long) rune.id().hashCode();
		hash = hash * 31L + form.hashCode();
		hash = hash * 31L + Double.hashCode(committed);
		return hash * 31L + chain;
	}

	/** The glow under the rune name. Also tracks the shown spell and releases the old emblem when it changes. */
	public static void behind(
		class_332 graphics,
		int x,
		int y,
		int nameWidth,
		RuneDefinition rune,
		int rgb,
		long identity,
		int queued
	) {
		long now = class_156.method_658();
		// The first spell after absence only starts the appear timer. Its release was already
		// triggered by absent.
		if (shownRune == null) {
			shownSinceMs = now;
		} else if (identity != shownIdentity || queued < shownQueued) {
			releasedAtMs = now; // A different spell: dissolve the old mark and reopen.
			shownSinceMs = now;
		}
		shownRune = rune;
		shownIdentity = identity;
		shownQueued = queued;

		float t = seconds(now);
		float breath = 0.75f + 0.25f * class_3532.method_15374(t * 2.0f);
		FxPainter painter = FxPainter.screen(graphics);
		painter.beam(x - 3, y + 4, x + nameWidth + 3, y + 4, 13.0f, rgb, 0.20f * breath);
		painter.finish();
		// Called after tracking, so a release triggered on this same frame draws starting at p =
		// 0.
		release(graphics, now); // Keeps any dissolve still finishing on screen.
	}

	/** The emblem beside the rune name. */
	public static void over(
		class_332 graphics,
		int x,
		int y,
		int nameWidth,
		RuneDefinition rune,
		ManipulationTier tier,
		int rgb,
		boolean overdraw,
		int chain,
		int queued
	) {
		long now = class_156.method_658();
		float t = seconds(now);
		// The difference is divided as a float and clamped, so a start time in the future still
		// gives 0.
		float appear = class_3532.method_15363((now - shownSinceMs) / (float) APPEAR_MS, 0.0f, 1.0f);
		CastFxStyle style = CastFxStyles.of(rune.manipulation());

		float ex = x + nameWidth + 12.0f;
		float ey = y + 4.0f;
		// Under overdraw the colour swings between the rune colour and red about 1.4 times a
		// second.
		int colour = overdraw ? lerpColour(rgb, WARNING, 0.5f + 0.5f * class_3532.method_15374(t * 9.0f)) : rgb;
		// Remember the mark for a later dissolve, unless a dissolve is already running.
		if (releasedAtMs < 0L) {
			lastX = ex;
			lastY = ey;
			lastRgb = colour;
			lastStyle = style;
		}

		FxPainter painter = FxPainter.screen(graphics);

		// A white streak sweeps across the name while the emblem appears.
		if (appear < 1.0f) {
			float sx = x - 4 + (nameWidth + 8) * appear;
			painter.beam(sx - 3.0f, y - 1, sx + 3.0f, y + 9, 5.0f, WHITE,
				0.8f * class_3532.method_15374(appear * 3.1415927f));
		}

		float grow = 1.0f - (1.0f - appear) * (1.0f - appear);
		float pulse = 1.0f + 0.08f * class_3532.method_15374(t * (overdraw ? 8.0f : 2.5f));
		float size = EMBLEM * grow * pulse;
		float flare = 1.0f - appear;
		painter.glow(ex, ey, size * (0.9f + flare * 1.2f), colour, 0.45f + 0.5f * flare);

		// The manipulation's own core layers, scaled into a glyph.
		for (CastFxStyle.CoreLayer layer : style.core()) {
			// Converts seconds to ticks at 20 per second. A cycle of zero or less holds frame 0
			// and disables the flip.
			float life = layer.cycleTicks() > 0.0f ? (t * 20.0f / layer.cycleTicks()) % 1.0f : 0.0f;
			FxBlend blend = layer.blend() == FxBlend.LIT
				? FxBlend.LIT : FxBlend.EMISSIVE;
			painter.sprite(blend, layer.sprite(), life, 0, layer.cycleTicks() > 0.0f, ex, ey,
				size * layer.size() * 3.0f, t * 20.0f * layer.spinPerTick(),
				layer.blend() == FxBlend.LIT ? layer.tint() : (overdraw ? colour : layer.tint()),
				layer.alpha());
		}
		// Core light in the manipulation's own hot colour, never tinted by overdraw.
		painter.glow(ex, ey, size * 0.30f, style.hot(), 0.9f);

		// Power, read as rings: one per escalation tier.
		for (int i = 0; i <= tier.ordinal(); i++) {
			float ring = size * (0.62f + i * 0.20f);
			painter.ring(ex, ey, ring, 1.4f, colour, (0.65f - i * 0.12f) * grow);
		}
		// Chain hops: up to five gold sparks orbiting the emblem.
		if (chain > 0) {
			int sparks = Math.min(5, chain);
			for (int i = 0; i < sparks; i++) {
				float angle = t * 2.2f + i * 6.2831855f / sparks;
				float r = size * 0.95f;
				painter.sprite(SPARK, (t + i * 0.2f) % 1.0f, i, true,
					ex + class_3532.method_15362(angle) * r, ey + class_3532.method_15374(angle) * r, 5.0f, angle, GOLD, 0.9f * grow);
			}
		}
		// An orbiting dot per queued bolt.
		for (int i = 0; i < queued; i++) {
			// The Math.max guard only matters when queued is 0, when the loop does not run anyway.
			float angle = -t * 0.9f + i * 6.2831855f / Math.max(1, queued);
			float r = size * 1.25f;
			painter.glow(ex + class_3532.method_15362(angle) * r, ey + class_3532.method_15374(angle) * r, 3.0f, colour, 0.9f);
		}
		// Overdraw warning: a flickering glint at the top right.
		if (overdraw) {
			float flick = (float) Math.pow(Math.max(0.0f, class_3532.method_15374(t * 13.0f)), 4.0);
			painter.sprite(GLITTER, (t * 2.0f) % 1.0f, 0, true,
				ex + size * 0.5f, ey - size * 0.5f, 6.0f, 0.0f, WARNING, flick);
		}
		painter.finish();
	}

	/** No spell is shown: releases the last mark, which dissolves where it stood. */
	public static void absent(class_332 graphics) {
		long now = class_156.method_658();
		if (shownRune != null) {
			shownRune = null;
			releasedAtMs = now;
		}
		release(graphics, now);
	}

	private static void release(class_332 graphics, long now) {
		// Also returns when no mark was ever remembered, such as when absent is called before any
		// over.
		if (releasedAtMs < 0L || lastStyle == null) {
			return;
		}
		float p = (now - releasedAtMs) / (float) RELEASE_MS;
		if (p >= 1.0f) {
			// Clears the marker on completion, so over resumes recording the current mark.
			releasedAtMs = -1L;
			return;
		}
		float fade = 1.0f - p;
		FxPainter painter = FxPainter.screen(graphics);
		painter.glow(lastX, lastY, EMBLEM * (1.0f + p), lastRgb, 0.6f * fade);
		painter.ring(lastX, lastY, EMBLEM * (0.5f + 1.8f * p), 2.0f * fade + 0.5f, lastStyle.hot(), 0.9f * fade);
		MoteRecipe debris = lastStyle.debris();
		FxSprite sprite = debris.sprite() != null ? debris.sprite() : SPARK;
		for (int i = 0; i < 10; i++) {
			float angle = i * 6.2831855f / 10 + 0.3f;
			float r = EMBLEM * (0.4f + 2.2f * p);
			painter.sprite(sprite, p, i, debris.flips(),
				lastX + class_3532.method_15362(angle) * r, lastY + class_3532.method_15374(angle) * r, 6.0f * (1.0f - 0.4f * p),
				angle, lastRgb, fade);
		}
		painter.finish();
	}

	private static float seconds(long now) {
		return (now % 3_600_000L) / 1000.0f;
	}

	private static int lerpColour(int from, int to, float t) {
		return FxColor.mix(from, to, class_3532.method_15363(t, 0.0f, 1.0f));
	}
}
