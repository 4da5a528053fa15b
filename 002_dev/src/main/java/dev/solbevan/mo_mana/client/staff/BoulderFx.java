package dev.solbevan.mo_mana.client.staff;

import dev.solbevan.atlasvfx.FxBlend;
import dev.solbevan.atlasvfx.FxHandle;
import dev.solbevan.atlasvfx.FxLife;
import dev.solbevan.atlasvfx.FxLight;
import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxShape;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.atlasvfx.FxWorld;
import dev.solbevan.mo_mana.client.fx.MoManaFx;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.network.StaffFxS2CPayload;
import dev.solbevan.mo_mana.staff.Boulder;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_638;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Draws a boulder as a stack of stone faces turned toward the viewer with chips orbiting around it.
 * While the caster charges, the growing effect draws it at the caster's hold point.
 */
public final class BoulderFx {

	private static final FxSprite STONE = FxSprite.blocks("cobblestone", "stone", "andesite", "tuff");
	private static final FxSprite CHIPS = FxSprite.blocks("cobblestone", "gravel", "dirt");

	private static final int FACES = 4;
	private static final float FACE_SHRINK = 0.09f;
	private static final float FACE_TURN = 0.62f;
	private static final int CHIP_COUNT = 6;

	private BoulderFx() {}

	public static void register() {
		StaffFx.register(Boulder.ID, BoulderFx::play);
	}

	/**
	 * Draws the boulder at {@code centre} with an explicit size.
	 *
	 * @param seed   varies the faces and spin between boulders
	 * @param spin   turn rate of the close-in stone
	 * @param live   whether chips spiral inward and fade (gathering) or orbit faster at a fixed radius
	 */
	public static void draw(final FxPainter painter, final @Nullable class_638 world,
			final class_243 centre, final float size, final float time,
			final long seed, final float spin, final boolean live) {
		final int light = FxLight.at(world, centre);
		final Vector3f toViewer = painter.facing().transform(new Vector3f(0, 0, 1));
		// The seed is truncated to its low 32 bits to pick sprite variants; each face offsets the
		// pick so faces differ.
		final int pick = (int) seed;

		// Faces step toward the viewer and shrink by 9% each, so with four faces the front one is
		// 73% of size and sits 6% of size closer.
		for (int i = 0; i < FACES; i++) {
			final float shrink = 1 - FACE_SHRINK * i;
			final float push = size * 0.02f * i;
			final class_243 face = centre.method_1031(toViewer.x * push, toViewer.y * push, toViewer.z * push);
			// The low byte of the seed offsets the starting roll by up to about 5.1 radians so
			// neighbouring boulders don't turn in step.
			final float roll = time * spin + i * FACE_TURN + (seed & 0xFFL) * 0.02f;
			// Back faces are darkened and brighten by 0x0E per channel per step; only the front
			// face is untinted.
			final int tint = i == FACES - 1 ? 0xFFFFFF : 0xB8B0A8 + i * 0x0E0E0E;
			painter.sprite(FxBlend.LIT, STONE, 0, pick + i, false, face, size * shrink, roll, tint, 1,
					light, false);
		}

		for (int i = 0; i < CHIP_COUNT; i++) {
			final float sway = (float) (i / (float) CHIP_COUNT * Math.PI * 2) + time * (live ? 0.18f : 0.35f);
			// While live, each chip's tighten runs from 1 down to 0 and wraps, staggered by i/6,
			// so chips spiral inward in turn; otherwise they hold at the middle radius.
			final float tighten = live ? 1 - (time * 0.04f + i / (float) CHIP_COUNT) % 1 : 0.5f;
			// Orbit radius spans 0.55 to 1.15 of size as tighten goes from 0 to 1.
			final float orbit = size * (0.55f + 0.60f * tighten);
			final class_243 chip = centre.method_1031(Math.cos(sway) * orbit, Math.sin(sway * 2 + i) * size * 0.25,
					Math.sin(sway) * orbit);
			// Opacity is full for most of the spiral and fades over the last third, as tighten
			// nears 0 before it wraps.
			final float opacity = live ? Math.min(1, tighten * 3) : 0.9f;
			// The chip size never drops below 0.08 so tiny boulders still show chips.
			painter.sprite(FxBlend.LIT, CHIPS, 0, pick + i * 7, false, chip, Math.max(0.08f, size * 0.22f),
					sway, 0xD0C8C0, opacity, light, true);
		}
	}

	@SuppressWarnings("UnusedReturnValue")
	private static @Nullable FxHandle play(final StaffFxS2CPayload payload, final class_638 world) {
		// Only START creates the effect; later phases reach it through the handle StaffFx keeps
		// for the caster.
		if (payload.phase() != StaffFxS2CPayload.Phase.START) {
			return null;
		}
		return FxWorld.get().add(new Growing(payload.casterId(), payload.startTick(), payload.seed()), MoManaFx.DENSITY);
	}

	/** Follows the caster while the boulder grows; ends when released or after the grow time plus a margin. */
	private record Growing(int casterId, long startTick, long seed) implements FxShape {

		// Extra ticks past the configured grow time before the effect ends on its own.
		private static final int OVERSTAY_TICKS = 200;

		@Override
		public boolean done(final FxLife life) {
			// The age bound keeps a missed release from leaving the effect alive forever.
			return life.released()
					|| life.age() > MoManaConfig.get().staves.boulder.growTicks + OVERSTAY_TICKS;
		}

		@Override
		public void draw(final FxPainter painter, final @Nullable class_638 world, final FxLife life,
				final float tickDelta) {
			if (world == null) {
				return;
			}
			final class_1297 caster = world.method_8469(casterId);
			if (caster == null) {
				return;
			}
			// Clamped at zero so a start tick ahead of the client clock doesn't give negative
			// growth.
			final float elapsed = Math.max(0, world.method_8510() - startTick + tickDelta);
			final float size = Boulder.size(Boulder.growth(elapsed));
			final class_243 centre = Boulder.holdPoint(caster.method_5836(tickDelta),
					caster.method_5828(tickDelta), size);
			BoulderFx.draw(painter, world, centre, size, elapsed, seed, 0.03f, true);
		}
	}
}
