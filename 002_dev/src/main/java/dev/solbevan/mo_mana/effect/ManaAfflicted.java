/*
 * Contract through which an entity carries id-keyed afflictions with a duration and amplifier,
 * lets them be checked, read back or removed, and takes timed drowning and slam marks whose
 * attacker uuid may be null.
 */
package dev.solbevan.mo_mana.effect;

import java.util.UUID;

import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

/**
 * Mana affliction state carried by an entity.
 */
public interface ManaAfflicted {
	void mo_mana$applyAffliction(class_2960 id, int duration, int amplifier);

	boolean mo_mana$hasAffliction(class_2960 id);

	int mo_mana$afflictionStrength(class_2960 id);

	void mo_mana$clearAffliction(class_2960 id);

	void mo_mana$markDrowning(int duration, @Nullable UUID attacker);

	void mo_mana$markSlam(int duration, @Nullable UUID attacker, double strength);
}
