package dev.solbevan.mo_mana.client.staff;

import dev.solbevan.atlasvfx.FxHandle;
import dev.solbevan.atlasvfx.FxLife;
import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxShape;
import dev.solbevan.atlasvfx.FxStyle;
import dev.solbevan.atlasvfx.FxWorld;
import dev.solbevan.mo_mana.client.fx.CastFxStyles;
import dev.solbevan.mo_mana.client.fx.MoManaFx;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.network.StaffFxS2CPayload;
import dev.solbevan.mo_mana.staff.Torrent;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_638;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;

public final class TorrentFx {

	private TorrentFx() {}

	public static void register() {
		StaffFx.register(Torrent.ID, TorrentFx::play);
	}

	/**
	 * Always the plain style; catastrophe tinting only applies to pulse particles, not the held
	 * stream.
	 */
	private static FxStyle style() {
		return CastFxStyles.named("project").fx();
	}

	/**
	 * START adds the held stream, which follows the caster's look until released. Each PULSE
	 * flashes the running stream, jets particles from the mouth down the shot and sprays a splash
	 * on every struck entity.
	 */
	@SuppressWarnings("UnusedReturnValue")
	private static @Nullable FxHandle play(final StaffFxS2CPayload payload, final class_638 world) {
		switch (payload.phase()) {
			case START -> {
				return FxWorld.get().add(new Stream(payload.casterId()), MoManaFx.DENSITY);
			}
			case PULSE -> pulse(payload, world);
			default -> {
			}
		}
		return null;
	}

	/** A water volley: gush the muzzle blast down the shot, and splash each struck mob's body. */
	private static void pulse(final StaffFxS2CPayload payload, final class_638 world) {
		final FxHandle running = StaffFx.running(payload.casterId());
		if (running != null) {
			running.flash();
		}
		final FxStyle style =
				CastFxStyles.maybeCatastrophic(CastFxStyles.named("project"), payload.catastrophe()).fx();
		final float half = (float) MoManaConfig.get().staves.torrent.halfAngle;
		// Half a block along the shot, on the assumption that b is the direction and a the start.
		final class_243 mouth = payload.a().method_1019(payload.b().method_1021(0.5));

		final FxWorld fx = FxWorld.get();
		final float density = MoManaFx.density();
		fx.jet(style.debris(), mouth, payload.b(), half * 0.9f,
				Math.max(1, payload.magnitude()), Math.max(1, Math.round(12 * density)));
		for (final int id : payload.targets()) {
			final class_1297 struck = world.method_8469(id);
			if (struck == null) {
				continue;
			}
			// Sprays aim at 55% of the struck entity's height, roughly mid-body.
			final class_243 body = struck.method_19538().method_1031(0, struck.method_17682() * 0.55, 0);
			fx.spray(style.debris(), body, Math.max(0.6f, struck.method_17681()),
					Math.max(1, Math.round(5 * density)));
		}
	}

	/**
	 * The held water stream: a beam with a bright core from the mouth to near full reach, glows at
	 * the mouth, rings rolling down the cone and a shock ring after each flash, plus particle jets
	 * every tick. It is re-read from the caster's look each frame, so it tracks aim, and fades in
	 * over its first ticks.
	 */
	private static final class Stream implements FxShape {

		/** Particle flecks spawned each tick while streaming, scaled by density. */
		private static final int DEBRIS_PER_TICK = 6;
		/** Safety bound for a leaked effect. */
		private static final int MAX_AGE = 1200;
		/** The mouth blooms up over this many ticks so the stream doesn't appear fully grown. */
		private static final float SPAWN_TICKS = 4f;
		/** Travelling spray rings drifting down the stream; each fades in from the muzzle first. */
		private static final int ROLL_RINGS = 3;
		/** Ticks one ring takes to travel the full reach, so rings spread evenly spaced. */
		private static final float ROLL_PERIOD = 12f;
		/** Ticks the shock ring takes to race out after a flash. */
		private static final float SHOCK_TICKS = 5f;

		private final int casterId;

		Stream(final int casterId) {
			this.casterId = casterId;
		}

		@Override
		public boolean done(final FxLife life) {
			return life.released() || life.age() > MAX_AGE;
		}

		@Override
		public void tick(final FxWorld world, final FxLife life, final float density) {
			final class_1297 caster = caster();
			if (caster == null) {
				return;
			}
			final MoManaConfig.Torrent cfg = MoManaConfig.get().staves.torrent;
			final FxStyle style = style();
			// Ticks use full partial tick and eye position, while draw interpolates with
			// tickDelta, so particles spawn on tick boundaries.
			final class_243 look = caster.method_5828(1f);
			final class_243 mouth = Torrent.apex(caster.method_33571(), caster.method_17682())
					.method_1019(look.method_1021(0.5));
			// Slightly narrower than the configured cone; reach matches the configured range.
			final float half = (float) cfg.halfAngle * 0.85f;
			final float reach = (float) cfg.range;
			// A continuous water jet down the look, refreshed every tick.
			world.jet(style.debris(), mouth, look, half, reach, Math.max(1, Math.round(DEBRIS_PER_TICK * density)));
			// A sparse accent jet along a tighter cone.
			world.jet(style.accent(), mouth, look, half * 0.5f, reach, Math.max(1, Math.round(2 * density)));
		}

		@Override
		public void draw(final FxPainter painter, final @Nullable class_638 world, final FxLife life,
				final float tickDelta) {
			final class_1297 caster = caster();
			if (caster == null) {
				return;
			}
			final MoManaConfig.Torrent cfg = MoManaConfig.get().staves.torrent;
			final FxStyle style = style();
			final class_243 look = caster.method_5828(tickDelta);
			// The mouth sits half a block past the staff's apex along the look.
			final class_243 mouth = Torrent.apex(caster.method_5836(tickDelta), caster.method_17682())
					.method_1019(look.method_1021(0.5));
			final float reach = (float) cfg.range;
			// Ring radius grows as distance times tan of the narrowed half-angle, matching the
			// cone's edge.
			final float taper = (float) Math.tan(Math.toRadians(cfg.halfAngle * 0.85));
			// Orient every ring perpendicular to the current look.
			final Quaternionf facing = new Quaternionf().rotationTo(0, 0, 1,
					(float) look.field_1352, (float) look.field_1351, (float) look.field_1350);

			final float age = life.age() + tickDelta;
			// Flash strength after a pulse, fading out over 8 ticks.
			final float flash = life.flash(tickDelta, 8f);
			// Subtle breathing so a held plume never reads frozen, without flickering.
			final float breathe = 0.85f + 0.15f * (float) Math.sin(age * 0.9f);
			// Bloom the whole plume up from nothing over the first few ticks.
			final float spawn = class_3532.method_15363(age / SPAWN_TICKS, 0, 1);

			// One plume from the mouth to near the far end: an outer beam and a thinner hot core,
			// both swelling with the flash.
			final class_243 end = mouth.method_1019(look.method_1021(reach * 0.92));
			final float coreWidth = (0.12f + 0.10f * flash) * breathe * spawn;
			painter.beam(mouth, end, coreWidth, style.glow(), (0.20f + 0.15f * flash) * spawn);
			painter.beam(mouth, end, coreWidth * 0.30f, style.hot(), (0.20f + 0.15f * flash) * spawn);
			// A glow at the muzzle with a small hot centre.
			painter.glow(mouth, (0.30f + 0.15f * flash) * breathe * spawn, style.glow(),
					(0.35f + 0.15f * flash) * spawn);
			painter.glow(mouth, 0.10f, style.hot(), 0.40f * spawn);
			// During a flash: one ring at the mouth, expanding as the flash fades.
			if (flash > 0) {
				painter.ring(mouth, facing, 0.25f + 0.5f * (1 - flash), 0.06f * flash, style.glow(), 0.4f * flash);
			}
			// Rings drifting down the cone so the plume reads as moving water; each fades in near
			// the mouth and out toward the far end.
			for (int i = 0; i < ROLL_RINGS; i++) {
				// Rings are phase-shifted by a third of the period, so with 12 ticks a ring starts
				// every 4 ticks.
				final float t = ((age / ROLL_PERIOD + (float) i / ROLL_RINGS) % 1f);
				final float dist = reach * t;
				final float rr = Math.max(0.12f, dist * taper);
				// Alpha rises over the first 20% of travel and falls linearly to zero at the far
				// end.
				final float alpha = 0.22f * (1 - t) * Math.min(1, t * 5f) * spawn;
				painter.ring(mouth.method_1019(look.method_1021(dist)), facing, rr, rr * 0.12f, style.glow(), alpha);
			}

			// The shock: a brighter ring racing out toward the far end after a flash.
			if (flash > 0) {
				// The flash fades over 8 ticks but the shock travels in 5, so the front reaches
				// the end at flash 0.375 and then holds there.
				final float travel = class_3532.method_15363((1 - flash) * 8f / SHOCK_TICKS, 0, 1);
				// Ease the front out as it races away, as a struck ripple does.
				final float eased = 1 - (1 - travel) * (1 - travel);
				final float dist = Math.max(0.3f, reach * eased);
				final float rr = Math.max(0.2f, dist * taper * 1.1f);
				final class_243 front = mouth.method_1019(look.method_1021(dist));
				painter.ring(front, facing, rr, rr * 0.20f, style.glow(), 0.45f * flash);
				painter.ring(front, facing, rr * 0.97f, rr * 0.05f, style.hot(), 0.25f * flash);
			}
		}

		private @Nullable class_1297 caster() {
			final class_638 world = class_310.method_1551().field_1687;
			// Looks up the current world each call rather than caching the entity, since the
			// entity may unload or the world change.
			return world == null ? null : world.method_8469(casterId);
		}
	}
}
