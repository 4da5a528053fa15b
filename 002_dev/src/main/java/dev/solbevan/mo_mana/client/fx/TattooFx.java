package dev.solbevan.mo_mana.client.fx;

import dev.solbevan.atlasvfx.FxBlend;
import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.atlasvfx.MoteRecipe;
import dev.solbevan.atlasvfx.Motion;
import dev.solbevan.mo_mana.client.ClientTattooGlow;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.WizardEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_3532;

/**
 * The tattoos of a wizard full of mana.
 *
 * <p>Each marked entity breathes its glow on its own phase. While it casts,
 * current flows along the arms and a few motes lift off the skin into the air.
 */
public final class TattooFx {

	/** The glint that slips off the skin. */
	private static final MoteRecipe GLINT = new MoteRecipe(FxSprite.particleRun("glitter", 8), FxBlend.EMISSIVE,
			Motion.EMIT, 0xFFFFFF, 0.07F, 18, 1.0F, 0.04F, 0.0F, -0.004F, 0.1F, true, false);

	/**
	 * Entity id to the tick it last shed glints, so a mark renders several times per tick but
	 * sheds only once.
	 */
	private static final Map<Integer, Integer> LAST_SHED = new HashMap<>();
	private static final Random RANDOM = new Random();

	private TattooFx() {
	}

	/** Marked by the server, or a wizard. */
	public static boolean isMarked(class_1309 entity) {
		return entity instanceof WizardEntity || ClientTattooGlow.isMarked(entity.method_5628());
	}

	/** The configured tattoo colour, without its alpha. */
	public static int colour() {
		return MoManaConfig.get().tattoos.glowColour & 0xFFFFFF;
	}

	/** Breathing offset by entity id, so marks don't pulse in step. */
	public static float breathe(class_1309 wizard, float tickDelta) {
		return breathe(wizard.field_6012 + tickDelta, wizard.method_5628());
	}

	static float breathe(float time, int seed) {
		return 0.5F + 0.5F * class_3532.method_15374(time * 0.07F + seed * 1.3F);
	}

	/** How fast the current flows: the shared wave of casting. */
	public static float surge(class_1309 wizard, float tickDelta) {
		return CastFx.surge(wizard.method_5628(), tickDelta);
	}

	/**
	 * Glints come off the skin, more when the wave is high. At most once per
	 * tick for each entity.
	 */
	public static void shed(class_1309 wizard, float surge) {
		// A zero alpha in the configured colour turns shedding off entirely.
		if (MoManaConfig.get().tattoos.glowColour >>> 24 == 0) return;
		// Put records this tick before the check, so the next call in the same tick sees it.
		Integer last = LAST_SHED.put(wizard.method_5628(), wizard.field_6012);
		if (last != null && last == wizard.field_6012) return;
		// Past 64 entries, ids that no longer resolve in the wizard's world are dropped; live ones
		// stay however many there are.
		if (LAST_SHED.size() > 64) {
			LAST_SHED.keySet().removeIf(id -> wizard.method_37908().method_8469(id) == null);
		}

		float rate = (0.12F + 0.9F * surge) * MoManaFx.density();
		// The fraction becomes a chance of one extra mote: rate 1.3 gives 1, plus 1 more 30% of
		// the time.
		int count = (int) rate + (RANDOM.nextFloat() < (rate - (int) rate) ? 1 : 0);
		int rgb = colour();
		for (int i = 0; i < count; i++) {
			class_1306 arm = RANDOM.nextBoolean() ? class_1306.field_6182 : class_1306.field_6183;
			class_243 shoulder = HandAnchors.shoulder(wizard, arm, 1F);
			class_243 palm = HandAnchors.world(wizard, arm, 1F);
			// A random point on the straight line between shoulder and palm.
			class_243 at = shoulder.method_35590(palm, RANDOM.nextDouble());
			class_243 drift = new class_243(
					(RANDOM.nextDouble() - 0.5D) * 0.02D,
					0.012D,
					(RANDOM.nextDouble() - 0.5D) * 0.02D);
			WorldFx.spawn(GLINT.tinted(rgb), at, drift, 1.0F);
		}
	}

	/**
	 * The lines of light threading each arm, current flowing from the
	 * shoulder into the hand when mana passes.
	 */
	static void flow(FxPainter painter, class_243 shoulder, class_243 palm, float progress, float time) {
		int rgb = colour();
		int pulses = 3;
		for (int k = 0; k < pulses; k++) {
			// Pulses start a third apart and wrap at 1; higher progress speeds the flow from 0.05
			// to 0.13 per tick.
			float along = (time * (0.05F + 0.08F * progress) + (float) k / pulses) % 1.0F;
			// The tail trails 0.18 behind the head, clamped to the shoulder while a pulse is just
			// starting.
			float back = Math.max(0.0F, along - 0.18F);
			class_243 head = shoulder.method_35590(palm, along);
			class_243 tail = shoulder.method_35590(palm, back);
			// Sine of along times pi fades each pulse in at the shoulder and out at the palm.
			float strength = (0.35F + 0.65F * progress) * class_3532.method_15374(along * (float) Math.PI);
			painter.beam(tail, head, 0.070F, rgb, 0.8F * strength);
			painter.glow(head, 0.080F, 0xFFFFFF, 0.8F * strength);
		}
	}
}
