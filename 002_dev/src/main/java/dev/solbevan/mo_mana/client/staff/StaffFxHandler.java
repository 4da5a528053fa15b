package dev.solbevan.mo_mana.client.staff;

import dev.solbevan.atlasvfx.FxHandle;
import dev.solbevan.mo_mana.network.StaffFxS2CPayload;

import net.minecraft.class_638;

import org.jetbrains.annotations.Nullable;

/** Client-side per-spell effect behaviour: one packet in, the running effect it returns, if any. */
@FunctionalInterface
public interface StaffFxHandler {

	/** Returns the effect to keep tracked per caster, or null if there is none to track. */
	@Nullable FxHandle play(StaffFxS2CPayload payload, class_638 world);
}
