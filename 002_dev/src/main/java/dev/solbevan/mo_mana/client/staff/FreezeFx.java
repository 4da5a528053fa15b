/*
 * Keeps one orbiting frost glint per caster in a static map keyed by caster id, driven by effect
 * packets. RETARGET replaces the caster's mote with a new one on the first target and adds it to
 * the FX world. PULSE sets its goal charge, FIRE jumps it to full, and END only drops the map
 * entry. StaffFx tracks the handle returned on RETARGET and releases it on END or RETARGET, which
 * starts the mote's fade. Each tick a mote eases its shown charge toward the goal, and draw blends
 * the last two values.
 */
package dev.solbevan.mo_mana.client.staff;

import dev.solbevan.atlasvfx.FxBlend;
import dev.solbevan.atlasvfx.FxHandle;
import dev.solbevan.atlasvfx.FxLife;
import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxShape;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.atlasvfx.FxWorld;
import dev.solbevan.mo_mana.client.fx.MoManaFx;
import dev.solbevan.mo_mana.network.StaffFxS2CPayload;
import dev.solbevan.mo_mana.staff.Freeze;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_638;

import org.jetbrains.annotations.Nullable;

/**
 * A frost glint orbiting the freeze staff's current target, kept per caster. RETARGET starts a new
 * mote, PULSE sets its charge, FIRE snaps it to full and END drops it.
 */
public final class FreezeFx {

	private static final int ICE = 0x9FE3FF;
	private static final FxSprite GLINT = FxSprite.particle("glint");
	private static final Map<Integer, Mote> MOTES = new HashMap<>();

	private FreezeFx() {}

	public static void register() {
		StaffFx.register(Freeze.ID, FreezeFx::play);
	}

	@SuppressWarnings("UnusedReturnValue")
	private static @Nullable FxHandle play(final StaffFxS2CPayload payload, final class_638 world) {
		// Purges motes whose done check has fired, so finished glints never linger in the map or
		// receive later pulses.
		MOTES.values().removeIf(candidate -> candidate.gone);
		final int caster = payload.casterId();
		switch (payload.phase()) {
			case RETARGET -> {
				// The old entry is removed before the empty check, so a retarget with no targets
				// leaves the caster without a mote.
				MOTES.remove(caster);
				if (payload.targets().length == 0) {
					return null;
				}
				final Mote mote = new Mote(payload.targets()[0], payload.seed());
				MOTES.put(caster, mote);
				return FxWorld.get().add(mote, MoManaFx.DENSITY);
			}
			case PULSE -> {
				final Mote mote = MOTES.get(caster);
				if (mote != null) {
					// Clamps the charge, so a magnitude of 1.4 becomes 1 and -0.2 becomes 0.
					mote.goal = class_3532.method_15363(payload.magnitude(), 0.0f, 1.0f);
				}
			}
			case FIRE -> {
				final Mote mote = MOTES.get(caster);
				if (mote != null) {
					// Setting shown as well as goal makes the glint jump to full at once instead
					// of easing toward it.
					mote.goal = mote.shown = 1;
				}
			}
			case END -> MOTES.remove(caster);
			default -> {
			}
		}
		return null;
	}

	/** A glint orbiting a target, drawing closer, larger and brighter as its charge rises. */
	private static final class Mote implements FxShape {

		private static final int FADE_TICKS = 8;

		private final int targetId;
		private final long seed;
		private float goal;
		private float shown;
		private float previous;
		private boolean gone;

		Mote(final int targetId, final long seed) {
			this.targetId = targetId;
			this.seed = seed;
		}

		@Override
		public boolean done(final FxLife life) {
			// Finishes 8 ticks after release, or after 2400 ticks of age even when never released.
			final boolean done = life.released() && life.sinceRelease(0) >= FADE_TICKS
					|| life.age() > 2400;
			// The flag is sticky, so play's purge removes this mote once it has reported done.
			gone |= done;
			return done;
		}

		@Override
		public void tick(final FxWorld world, final FxLife life, final float density) {
			previous = shown;
			// Eases 30% of the remaining gap per tick: from 0 toward 1 it reads 0.3, 0.51, then
			// 0.657.
			shown += (goal - shown) * 0.3f;
		}

		@Override
		public void draw(final FxPainter painter, final @Nullable class_638 world, final FxLife life,
				final float tickDelta) {
			if (world == null) {
				return;
			}
			final class_1297 target = world.method_8469(targetId);
			if (target == null) {
				return;
			}
			final float p = class_3532.method_16439(tickDelta, previous, shown);
			// Linear fade after release: 4 ticks after release the alpha is halved.
			final float fade = life.released() ? Math.max(0, 1 - life.sinceRelease(tickDelta) / FADE_TICKS) : 1;
			final float age = life.age() + tickDelta;

			final class_243 body = target.method_30950(tickDelta).method_1031(0, target.method_17682() * 0.55, 0);
			final float sway = age * (0.18f + 0.22f * p) + (seed & 0xFFL) * 0.1f;
			// For a target 0.6 wide, the orbit is 1.25 at charge 0 and shrinks to 0.55 at full
			// charge.
			final double orbit = target.method_17681() * 0.5 + 0.25 + (1 - p) * 0.7;
			final class_243 centre = body.method_1031(Math.cos(sway) * orbit, Math.sin(sway * 0.5f) * 0.2,
					Math.sin(sway) * orbit);
			final float alpha = (0.45f + 0.5f * p) * fade;

			painter.glow(centre, 0.16f + 0.22f * p, ICE, alpha * 0.8f);
			painter.sprite(FxBlend.EMISSIVE, GLINT, 0, (int) seed, false, centre,
					0.22f + 0.18f * p, age * 0.1f, ICE, alpha, 15728880, false);
		}
	}
}
