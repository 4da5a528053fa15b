/*
 * Bends first-person hands through the cast release animation and draws a bare off arm while that
 * hand is empty. Each hand render is wrapped in a matrix push at its head and a pop at its return,
 * with the animated offset placed between them and captured into HandAnchors. After both hands are
 * drawn, CastFx renders its effects on top.
 */
package dev.solbevan.mo_mana.client.mixin;

import dev.solbevan.mo_mana.client.ClientCastRelease;
import dev.solbevan.mo_mana.client.ReleaseAnimation;
import dev.solbevan.mo_mana.client.fx.CastFx;
import dev.solbevan.mo_mana.client.fx.HandAnchors;

import net.minecraft.class_1007;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_759;
import net.minecraft.class_7833;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_759.class)
public abstract class HeldItemRendererMixin {
	@Shadow
	@Final
	private class_898 field_4046;

	/**
	 * Samples the release animation by entity id at a fractional time of the tick counter
	 * field_6012 plus tickDelta; null means no release is playing.
	 */
	private static ReleaseAnimation.Hands handsOf(class_742 player, float tickDelta) {
		return ClientCastRelease.hands(player.method_5628(), player.field_6012 + tickDelta);
	}

	/**
	 * Scales the hand pose by weight, then translates and rotates it; side mirrors x, yaw and roll
	 * so one pose serves both arms, e.g. side -1 turns a sideways offset of 0.3 into -0.3.
	 */
	private static void place(class_4587 matrices, ReleaseAnimation.Hand hand, float weight, float side) {
		ReleaseAnimation.Hand h = hand.scaled(weight);
		matrices.method_46416(side * h.side(), h.up(), -h.forward());
		matrices.method_22907(class_7833.field_40714.rotationDegrees(h.pitchDegrees()));
		matrices.method_22907(class_7833.field_40716.rotationDegrees(side * h.yawDegrees()));
		matrices.method_22907(class_7833.field_40718.rotationDegrees(side * h.rollDegrees()));
	}

	@Inject(
			method = "method_3228(Lnet/minecraft/class_742;FFLnet/minecraft/class_1268;FLnet/minecraft/class_1799;FLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V",
			at = @At("HEAD")
	)
	private void mo_mana$beginGesture(
			class_742 player,
			float tickDelta,
			float pitch,
			class_1268 hand,
			float swingProgress,
			class_1799 item,
			float equipProgress,
			class_4587 matrices,
			class_4597 vertices,
			int light,
			CallbackInfo ci
	) {
		// Pushed before any early return because endGesture pops on every return; skipping the
		// push would leave that pop unmatched.
		matrices.method_22903();
		ReleaseAnimation.Hands hands = handsOf(player, tickDelta);
		if (hands == null) {
			return;
		}
		// The main hand uses the player's main arm and the off hand the opposite one; the
		// field_6183 arm gets side +1, the other -1.
		class_1306 arm = hand == class_1268.field_5808 ? player.method_6068() : player.method_6068().method_5928();
		float side = arm == class_1306.field_6183 ? 1.0F : -1.0F;
		place(matrices, hand == class_1268.field_5808 ? hands.main() : hands.off(), hands.weight(), side);
		// Captured after placement so hand effects anchor to the moved hand rather than its
		// resting spot.
		HandAnchors.captureFirstPerson(arm, matrices.method_23760().method_23761());
	}

	@Inject(
			method = "method_3228(Lnet/minecraft/class_742;FFLnet/minecraft/class_1268;FLnet/minecraft/class_1799;FLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V",
			at = @At("RETURN")
	)
	private void mo_mana$endGesture(
			class_742 player,
			float tickDelta,
			float pitch,
			class_1268 hand,
			float swingProgress,
			class_1799 item,
			float equipProgress,
			class_4587 matrices,
			class_4597 vertices,
			int light,
			CallbackInfo ci
	) {
		// Pairs with the push in beginGesture, which runs whether or not a pose was applied.
		matrices.method_22909();
	}

	@Inject(
			method = "method_22976(FLnet/minecraft/class_4587;Lnet/minecraft/class_4597$class_4598;Lnet/minecraft/class_746;I)V",
			at = @At("RETURN")
	)
	private void mo_mana$drawHandEffects(
			float tickDelta,
			class_4587 matrices,
			class_4597.class_4598 vertices,
			class_746 player,
			int light,
			CallbackInfo ci
	) {
		// Hooked at return so the effects draw after both hands.
		CastFx.renderFirstPerson(matrices, vertices, tickDelta, light);
	}

	@Inject(
			method = "method_22976(FLnet/minecraft/class_4587;Lnet/minecraft/class_4597$class_4598;Lnet/minecraft/class_746;I)V",
			at = @At("HEAD")
	)
	private void mo_mana$drawEmptyOffHand(
			float tickDelta,
			class_4587 matrices,
			class_4597.class_4598 vertices,
			class_746 player,
			int light,
			CallbackInfo ci
	) {
		ReleaseAnimation.Hands hands = handsOf(player, tickDelta);
		// Skipped when no release plays, when the off hand holds an item, or when method_5767
		// reports true.
		if (hands == null || !player.method_6079().method_7960() || player.method_5767()) {
			return;
		}
		class_1306 arm = player.method_6068().method_5928();
		float side = arm == class_1306.field_6183 ? 1.0F : -1.0F;
		// This hook keeps its own push and pop so its transforms do not leak into the hand renders
		// that follow.
		matrices.method_22903();
		place(matrices, hands.off(), hands.weight(), side);
		// The fixed translations and rotations, mirrored by side except the field_40714 turn,
		// carry the arm into view after the pose has already moved it.
		matrices.method_46416(side * 0.64000005F, -0.6F, -0.71999997F);
		matrices.method_22907(class_7833.field_40716.rotationDegrees(side * 45.0F));
		matrices.method_46416(side * -1.0F, 3.6F, 3.5F);
		matrices.method_22907(class_7833.field_40718.rotationDegrees(side * 120.0F));
		matrices.method_22907(class_7833.field_40714.rotationDegrees(200.0F));
		matrices.method_22907(class_7833.field_40716.rotationDegrees(side * -135.0F));
		matrices.method_46416(side * 5.6F, 0.0F, 0.0F);
		// The player's entity renderer is cast to class_1007 to reach its per-arm drawing calls.
		class_1007 renderer = (class_1007) (Object) field_4046.method_3953(player);
		// The off arm's side chooses which of the two arm-drawing calls runs.
		if (arm == class_1306.field_6183) {
			renderer.method_4220(matrices, vertices, light, player);
		} else {
			renderer.method_4221(matrices, vertices, light, player);
		}
		matrices.method_22909();
	}
}
