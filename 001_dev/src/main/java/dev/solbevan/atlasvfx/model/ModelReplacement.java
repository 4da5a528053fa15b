package dev.solbevan.atlasvfx.model;

import dev.solbevan.atlasvfx.character.BodyPart;

import java.util.Set;

import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

/**
 * A custom model standing in for a player's skeleton.
 *
 * @param geo        the baked geometry to draw
 * @param texture    its texture
 * @param animations animation file for {@link GeoAnimator}, if it has one
 * @param posing     how the model is posed
 * @param animator   the model's own animation, if any
 * @param hides      vanilla body parts to suppress while the model stands in; {@link BodyPart#WORN}
 *                   by default
 * @param followLook whether head, body, and arm aiming goes to the gesture's look targets
 */
public record ModelReplacement(
		class_2960 geo,
		class_2960 texture,
		@Nullable class_2960 animations,
		Posing posing,
		@Nullable GeoAnimator animator,
		Set<BodyPart> hides,
		boolean followLook
) {
	public ModelReplacement {
		// The copy fixes the set, so later changes to the caller's set do not reach it.
		hides = Set.copyOf(hides);
	}

	/** A model that is only drawn, following the body: nothing to animate. */
	public static ModelReplacement following(class_2960 geo, class_2960 texture) {
		// Posed by the skeleton, with no animation file and no animator; WORN is hidden and
		// follows look.
		return new ModelReplacement(geo, texture, null, Posing.FOLLOW_BODY, null, BodyPart.WORN, true);
	}

	/**
	 * A model that ships its own animations.
	 *
	 * @param animations the model's animation file, for the {@link GeoAnimator}
	 */
	public static ModelReplacement animated(class_2960 geo, class_2960 texture, class_2960 animations,
											GeoAnimator animator) {
		// Both the animation file and the animator are kept; hides defaults to WORN.
		return new ModelReplacement(geo, texture, animations, Posing.ANIMATED, animator, BodyPart.WORN, true);
	}

	/** Whether this drops {@code part} behind the model. */
	public boolean hides(BodyPart part) {
		return hides.contains(part);
	}

	public ModelReplacement hiding(Set<BodyPart> parts) {
		// Every other field is carried over unchanged.
		return new ModelReplacement(geo, texture, animations, posing, animator, parts, followLook);
	}

	@Nullable
	public class_2960 animations() {
		return animations;
	}

	@Nullable
	public GeoAnimator animator() {
		return animator;
	}

	/** How a model is posed. */
	public enum Posing {
		/** The skeleton carries the motion. */
		FOLLOW_BODY,
		/** The model's own animation plays. */
		ANIMATED
	}
}
