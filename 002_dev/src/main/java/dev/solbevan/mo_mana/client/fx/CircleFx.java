package dev.solbevan.mo_mana.client.fx;

import dev.solbevan.atlasvfx.FxBlend;
import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxPass;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.atlasvfx.MoteRecipe;
import dev.solbevan.atlasvfx.WorldRenderHook;
import dev.solbevan.mo_mana.casting.CastStage;
import dev.solbevan.mo_mana.casting.CastingPose;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;

import java.util.List;

import net.minecraft.class_243;
import net.minecraft.class_3532;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Draws casting circles: glowing rings, sparks turning on the rim, and either rising streaks (underfoot)
 * or stage-specific effects.
 */
public final class CircleFx {
	/** A subset of the SGA glyph sprites, written around the rim while drawing. */
	private static final FxSprite GLYPHS = FxSprite.particleSet(new String[]{
		"sga_a", "sga_c", "sga_e", "sga_h", "sga_k", "sga_m", "sga_o", "sga_r", "sga_u", "sga_x"});

	private static final int WHITE = 0xFFFFFF;

	/**
	 * @param centre world position of the circle's centre
	 * @param plane  the circle's orientation
	 * @param size   diameter of the circle
	 */
	public record Circle(class_243 centre, Quaternionf plane, float size, int rgb,
		float spin, float age, CastingPose pose, int id) {
	}

	private CircleFx() {
	}

	public static void render(WorldRenderHook.Context context, List<Circle> circles) {
		// Nothing is drawn without a consumer source and matrix stack, and an empty list skips
		// building a painter at all.
		if (circles.isEmpty() || context.consumers() == null || context.matrices() == null) {
			return;
		}
		FxPainter painter = FxPainter.world(
			context.consumers(),
			context.matrices().method_23760().method_23761(),
			new Quaternionf(context.camera().method_23767()),
			context.camera().method_19326()
		);
		// Every circle is drawn once per pass, in pass order, so blend layers stack the same way
		// across all circles rather than circle by circle.
		for (FxPass pass : FxPass.ordered()) {
			painter.begin(pass);
			for (Circle circle : circles) {
				dress(painter, circle);
			}
		}
		painter.finish();
	}

	private static void dress(FxPainter painter, Circle c) {
		CastFxStyle style = style(c.pose());
		float half = c.size() * 0.5f;
		int level = c.pose().tier().ordinal();
		// One shared pulse for the whole figure.
		float pulse = 0.75f + 0.25f * class_3532.method_15374(c.age() * 0.18f);
		boolean underfoot = c.pose().underfoot();

		// Base glow, rim ring (thicker with tier) and a thin hot inner line.
		painter.glow(c.centre(), c.plane(), half * 1.25f, c.rgb(), 0.22f * pulse);
		painter.ring(c.centre(), c.plane(), half * 0.98f, 0.06f + 0.02f * level, c.rgb(), 0.65f * pulse);
		painter.ring(c.centre(), c.plane(), half * 0.98f, 0.02f, style.hot(), 0.55f * pulse);

		// Tier 1 and up: an inner ring pulsing opposite to the rim.
		if (level >= 1) {
			float counterPulse = 0.75f + 0.25f * class_3532.method_15374(c.age() * 0.18f + (float) Math.PI);
			painter.ring(c.centre(), c.plane(), half * 0.66f, 0.04f, c.rgb(), 0.5f * counterPulse);
		}
		// Tier 2 and up: an outer ring.
		if (level >= 2) {
			painter.ring(c.centre(), c.plane(), half * 1.18f, 0.03f, style.hot(), 0.3f * pulse);
		}

		sparks(painter, c, style, half, level);
		if (underfoot) {
			rising(painter, c, style, half, level);
		} else {
			stage(painter, c, style, half);
		}
	}

	/** Beads turning on the circle's edge, each with a short trailing beam. */
	private static void sparks(FxPainter painter, Circle c, CastFxStyle style, float half, int level) {
		int count = 4 + 2 * level;
		// The rim beads turn 1.6 times faster than the circle's spin, while the drawing glyphs
		// turn against it.
		float turn = (float) Math.toRadians(c.spin()) * 1.6f;
		MoteRecipe debris = style.debris();
		for (int i = 0; i < count; i++) {
			float angle = turn + i * (float) (Math.PI * 2.0) / count;
			class_243 at = onRim(c, angle, half * 0.98f);
			// The tail sits 0.35 radians behind the bead, so each trailing beam is a short chord
			// along the rim.
			class_243 tail = onRim(c, angle - 0.35f, half * 0.98f);
			painter.beam(tail, at, 0.05f, c.rgb(), 0.6f);
			// Lit recipes are skipped because the rim sprites are always drawn emissive at full
			// light; a lit sprite drawn this way would lose its shading.
			if (debris.sprite() != null && debris.blend() != FxBlend.LIT) {
				// The frame index runs 0 to 1 over about 20 ticks (0.05 per tick) and is offset by
				// 0.17 per bead, so neighbouring beads do not show the same frame.
				painter.sprite(FxBlend.EMISSIVE, debris.sprite(), (c.age() * 0.05f + i * 0.17f) % 1.0f, c.id() + i, debris.flips(), at, 0.16f + 0.03f * level, angle, debris.tint(), 0.9f, 0xF000F0, false);
			}
			painter.glow(at, 0.09f, style.hot(), 0.9f);
		}
	}

	/** Streaks rising from the rim. */
	private static void rising(FxPainter painter, Circle c, CastFxStyle style, float half, int level) {
		int streaks = 6 + 2 * level;
		MoteRecipe wisp = style.wisp();
		for (int i = 0; i < streaks; i++) {
			// Golden-ratio phases stagger the streaks so they never march in a line.
			float phase = (i * 0.618f) % 1.0f;
			float rise = (c.age() * 0.035f + phase) % 1.0f;
			float angle = i * (float) (Math.PI * 2.0) / streaks + phase;
			class_243 foot = onRim(c, angle, half * (0.85f + 0.15f * phase));
			// Fades in and out as it climbs.
			float height = 0.15f + 0.9f * rise;
			class_243 top = foot.method_1031(0.0, height, 0.0);
			// The beam is up to 0.35 long and clamped at the foot, so early in the climb it is
			// shorter than that.
			class_243 bottom = foot.method_1031(0.0, Math.max(0.0, height - 0.35), 0.0);
			// Fade is sin(rise·π): zero at the bottom and top, full at mid-climb, so streaks wrap
			// round without popping.
			float fade = class_3532.method_15374(rise * (float) Math.PI);
			painter.beam(bottom, top, 0.035f, c.rgb(), 0.55f * fade);
			// Only every other streak carries a wisp sprite, to keep the column count of sprites
			// at half the streaks.
			if (i % 2 == 0 && wisp.sprite() != null && wisp.blend() != FxBlend.LIT) {
				painter.sprite(FxBlend.EMISSIVE, wisp.sprite(), rise, c.id() + i, wisp.flips(), top, 0.14f, angle, wisp.tint(), 0.8f * fade, 0xF000F0, false);
			}
		}
	}

	/** Stage-specific effects for a circle that is not underfoot. */
	private static void stage(FxPainter painter, Circle c,
		CastFxStyle style, float half) {
		CastStage stage = c.pose().stage();
		if (stage.isDrawing()) {
			// Ten flickering glyphs around the rim, turning against the spin.
			int letters = 10;
			for (int i = 0; i < letters; i++) {
				float angle = i * (float) (Math.PI * 2.0) / letters - (float) Math.toRadians(c.spin());
				// Negative halves of the sine clamp to zero, so each glyph is hidden about half
				// the time.
				float flicker = Math.max(0.0f, class_3532.method_15374(c.age() * 0.4f + i * 1.7f));
				painter.sprite(FxBlend.EMISSIVE, GLYPHS, 0f, c.id() + i, false, onRim(c, angle, half * 1.12f), 0.17f, 0f, mix(c.rgb(), WHITE, 0.4f), 0.9f * flicker, 0xF000F0, false);
			}
		} else if (stage == CastStage.SELECTING_MANA) {
			// A swelling central glow.
			float swell = 0.6f + 0.4f * class_3532.method_15374(c.age() * 0.25f);
			painter.glow(c.centre(), c.plane(), half * 0.8f * swell, style.hot(), 0.35f);
		} else if (stage == CastStage.PREPARING) {
			// A ring sweeping outward and fading, over and over.
			float sweep = (c.age() * 0.08f) % 1.0f;
			// The ring grows from 0.3 to 1.2 of the half-size while its alpha falls to zero, then
			// restarts each 12.5 ticks.
			painter.ring(c.centre(), c.plane(), half * (0.3f + 0.9f * sweep), 0.08f, WHITE, 0.8f * (1.0f - sweep));
		}
		// Central hub glow.
		painter.glow(c.centre(), 0.22f, style.hot(), 0.6f);
	}

	// -- Helpers ------------------------------------------------------------------------------------

	private static class_243 onRim(Circle c, float angle, float radius) {
		Vector3f local = c.plane().transform(new Vector3f(
			class_3532.method_15362(angle) * radius,
			class_3532.method_15374(angle) * radius,
			0.0f
		));
		return c.centre().method_1031(local.x, local.y, local.z);
	}

	private static CastFxStyle style(CastingPose pose) {
		// A missing rune id or an unregistered rune both yield the PROJECT style via a null
		// manipulation.
		RuneDefinition rune = pose.rune() == null ? null : RuneDefinitionRegistry.get(pose.rune());
		return CastFxStyles.of(rune == null ? null : rune.manipulation());
	}

	private static int mix(int from, int to, float t) {
		// Channels are blended separately from packed 0xRRGGBB; t of 0 gives from and 1 gives to.
		int r = class_3532.method_48781(t, (from >> 16) & 0xFF, (to >> 16) & 0xFF);
		int g = class_3532.method_48781(t, (from >> 8) & 0xFF, (to >> 8) & 0xFF);
		int b = class_3532.method_48781(t, from & 0xFF, to & 0xFF);
		return (r << 16) | (g << 8) | b;
	}
}
