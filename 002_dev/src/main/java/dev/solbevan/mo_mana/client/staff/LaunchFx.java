/*
 * Plays a one-shot cone effect when a FIRE packet arrives and returns null, so StaffFx tracks
 * nothing for the caster.
 */
package dev.solbevan.mo_mana.client.staff;

import dev.solbevan.atlasvfx.FxHandle;
import dev.solbevan.atlasvfx.FxShapes;
import dev.solbevan.atlasvfx.FxWorld;
import dev.solbevan.mo_mana.client.fx.CastFxStyles;
import dev.solbevan.mo_mana.client.fx.MoManaFx;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.network.StaffFxS2CPayload;
import dev.solbevan.mo_mana.staff.Launch;

import net.minecraft.class_638;

import org.jetbrains.annotations.Nullable;

/** Plays a "mobilize" cone when the launch staff fires, at a higher tier when it hit something. */
public final class LaunchFx {

	private LaunchFx() {}

	public static void register() {
		StaffFx.register(Launch.ID, LaunchFx::play);
	}

	@SuppressWarnings("UnusedReturnValue")
	private static @Nullable FxHandle play(final StaffFxS2CPayload payload, final class_638 world) {
		if (payload.phase() != StaffFxS2CPayload.Phase.FIRE) {
			return null;
		}
		final float halfAngle = (float) MoManaConfig.get().staves.launch.halfAngle;
		// Draws two rings when the packet names struck targets and one otherwise.
		final int rings = payload.targets().length > 0 ? 2 : 1;
		// The magnitude is floored at 0.5, so a zero or negative value still draws a visible cone.
		FxWorld.get().play(
				FxShapes.cone(CastFxStyles.maybeCatastrophic(CastFxStyles.named("mobilize"), payload.catastrophe()).fx(),
						payload.a(), payload.b(), halfAngle, Math.max(0.5f, payload.magnitude()), rings,
						payload.seed()),
				MoManaFx.DENSITY);
		return null;
	}
}
