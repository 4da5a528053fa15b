package dev.solbevan.mo_mana.client.staff;

import dev.solbevan.atlasvfx.FxHandle;
import dev.solbevan.mo_mana.client.ClientCharge;
import dev.solbevan.mo_mana.network.StaffFxS2CPayload;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_638;

import org.jetbrains.annotations.Nullable;

/** The client's per-effect VFX loop: packet -> the registered handler's handle, keyed by casting player, released on END or RETARGET. */
public final class StaffFx {

	private static final Map<class_2960, StaffFxHandler> HANDLERS = new HashMap<>();
	private static final Map<Integer, FxHandle> RUNNING = new HashMap<>();

	private StaffFx() {}

	/** Registers a handler for a spell id. */
	public static void register(final class_2960 spell, final StaffFxHandler handler) {
		HANDLERS.put(spell, handler);
	}

	/** Routes one effect packet to its registered handler. */
	public static void accept(final StaffFxS2CPayload payload) {
		final class_638 world = class_310.method_1551().field_1687;
		if (world == null) {
			return;
		}
		// Dead handles are pruned on each packet; running() also checks liveness because pruning
		// only happens here.
		RUNNING.values().removeIf(candidate -> !candidate.alive());
		final StaffFxS2CPayload.Phase phase = payload.phase();
		// Release happens before the handler runs, so a RETARGET handler's new effect doesn't get
		// released with the old one.
		if (phase == StaffFxS2CPayload.Phase.END || phase == StaffFxS2CPayload.Phase.RETARGET) {
			release(payload.casterId());
		}
		final class_310 client = class_310.method_1551();
		// Only the local player's own END ends the client wind-up state.
		if (phase == StaffFxS2CPayload.Phase.END && client.field_1724 != null
				&& client.field_1724.method_5628() == payload.casterId()) {
			ClientCharge.windUpEnded();
		}
		final StaffFxHandler handler = HANDLERS.get(payload.spell());
		if (handler == null) {
			return;
		}
		final FxHandle handle = handler.play(payload, world);
		if (handle != null) {
			final FxHandle previous = RUNNING.put(payload.casterId(), handle);
			// A replaced handle is released so a caster never has two tracked effects; the same
			// handle returned again is left alone.
			if (previous != null && previous != handle) {
				previous.release();
			}
		}
	}

	/**
	 * The effect a caster is currently playing, or null if it has ended (or was never started), so a
	 * handler can flash it.
	 */
	public static @Nullable FxHandle running(final int casterId) {
		final FxHandle handle = RUNNING.get(casterId);
		return handle != null && handle.alive() ? handle : null;
	}

	private static void release(final int casterId) {
		final FxHandle handle = RUNNING.remove(casterId);
		if (handle != null) {
			handle.release();
		}
	}

	/** Cancels every running effect. */
	public static void clear() {
		// cancel, unlike release, ends effects at once without their fade.
		RUNNING.values().forEach(FxHandle::cancel);
		RUNNING.clear();
	}
}
