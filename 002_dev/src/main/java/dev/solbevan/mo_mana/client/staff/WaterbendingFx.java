/*
 * Turns each FIRE packet into a slash trail swept from the caster's eyes. It uses the configured
 * reach, half angle, swing and fade times, and picks the red style on a catastrophe. The trail's
 * handle is returned, so StaffFx keeps it per caster and releases any earlier one. Both styles are
 * built once when the class loads.
 */
package dev.solbevan.mo_mana.client.staff;

import dev.solbevan.atlasvfx.FxBlend;
import dev.solbevan.atlasvfx.FxHandle;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.atlasvfx.FxWorld;
import dev.solbevan.atlasvfx.UvWindow;
import dev.solbevan.atlasvfx.trail.ArcSweep;
import dev.solbevan.atlasvfx.trail.SweepFrameSource;
import dev.solbevan.atlasvfx.trail.Trail;
import dev.solbevan.atlasvfx.trail.TrailStyle;
import dev.solbevan.atlasvfx.trail.TrailStyles;
import dev.solbevan.mo_mana.client.fx.CastFxStyle;
import dev.solbevan.mo_mana.client.fx.MoManaFx;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.network.StaffFxS2CPayload;
import dev.solbevan.mo_mana.staff.Waterbending;

import net.minecraft.class_1297;
import net.minecraft.class_638;

import org.jetbrains.annotations.Nullable;

/**
 * A water slash: a horizontal {@link Trail} sweep from the caster's eyes, built on the common slash
 * style but textured with still water, thicker, and edged with foam. A catastrophe tints it red.
 */
public final class WaterbendingFx {

	private static final int WATER = 0x3FA9F5;
	private static final int FOAM = 0xF2FBFF;
	private static final FxSprite WATER_STILL = FxSprite.blocks("water_still");

	/**
	 * Built at class load from the common slash style, so that style must already be available
	 * then.
	 */
	private static final TrailStyle STYLE = water(WATER);
	private static final TrailStyle CATASTROPHE = water(CastFxStyle.red(WATER));

	private WaterbendingFx() {}

	public static void register() {
		StaffFx.register(Waterbending.ID, WaterbendingFx::play);
	}

	@SuppressWarnings("UnusedReturnValue")
	private static @Nullable FxHandle play(final StaffFxS2CPayload payload, final class_638 world) {
		if (payload.phase() != StaffFxS2CPayload.Phase.FIRE) {
			return null;
		}
		// If the caster is not loaded on this client, nothing is drawn.
		final class_1297 caster = world.method_8469(payload.casterId());
		if (caster == null) {
			return null;
		}
		final MoManaConfig.Waterbending cfg = MoManaConfig.get().staves.waterbending;
		// A negative magnitude mirrors the swing.
		final boolean reverse = payload.magnitude() < 0;
		// Swing and fade ticks are floored at 1, so a configured 0 or negative value still gives a
		// one-tick sweep.
		final Trail trail = Trail.slash(SweepFrameSource.eyes(caster, 0.15f), (float) cfg.reach,
				(float) cfg.halfAngle, reverse, ArcSweep.Plane.HORIZONTAL,
				Math.max(1, cfg.swingTicks), Math.max(1, cfg.fadeTicks),
				payload.catastrophe() ? CATASTROPHE : STYLE, payload.seed());
		final FxHandle handle = FxWorld.get().add(trail, MoManaFx.DENSITY);
		// Flashes the trail when the swing struck at least one target.
		if (payload.targets().length > 0) {
			handle.flash();
		}
		return handle;
	}

	private static TrailStyle water(final int colour) {
		final TrailStyle slash = TrailStyles.slash(colour);
		// Copies every slash field except the sprite, UV window, blend, thickness and FOAM colour.
		// Changes to the common slash style therefore carry over. Thickness is scaled 1.6 times,
		// so 0.1 becomes 0.16.
		return new TrailStyle(slash.layers(), WATER_STILL, UvWindow.FULL, FxBlend.LIT,
				slash.minBlockLight(), slash.thickness() * 1.6f, slash.inner(), slash.tailWidth(),
				slash.alongSegments(), FOAM, slash.flashTicks(), slash.clearance());
	}
}
