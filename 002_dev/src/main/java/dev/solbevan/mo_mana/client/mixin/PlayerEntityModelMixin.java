package dev.solbevan.mo_mana.client.mixin;

import dev.solbevan.mo_mana.client.CastingArms;
import dev.solbevan.mo_mana.client.ClientCastRelease;
import dev.solbevan.mo_mana.client.ReleaseAnimation;
import dev.solbevan.mo_mana.client.fx.HandAnchors;

import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_3532;
import net.minecraft.class_591;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lifts the model's arms off the torso and into the cast pose, and records where the hands end up.
 */
@Mixin(class_591.class)
public abstract class PlayerEntityModelMixin {
	@Shadow
	@Final
	public class_630 field_3484;

	@Shadow
	@Final
	public class_630 field_3486;

	@Shadow
	@Final
	public class_630 field_3483;

	// Sideways distance of each shoulder pivot from the body's centre line.
	private static final float SHOULDER_X = 5.0F;

	@Inject(
			method = "method_17087(Lnet/minecraft/class_1309;FFFFF)V",
			at = @At("HEAD")
	)
	private void mo_mana$straighten(class_1309 entity, float limbAngle, float limbDistance, float animationProgress, float headYaw,
			float headPitch, CallbackInfo ci) {
		class_591<?> self = (class_591<?>) (Object) this;

		// Body yaw and shoulder pivots are reset before vanilla posing, so a twist from an earlier
		// frame can't leak into this one.
		self.field_3391.field_3675 = 0.0F;
		self.field_3401.field_3657 = -SHOULDER_X;
		self.field_3401.field_3655 = 0.0F;
		self.field_27433.field_3657 = SHOULDER_X;
		self.field_27433.field_3655 = 0.0F;
	}

	@Inject(
			method = "method_17087(Lnet/minecraft/class_1309;FFFFF)V",
			at = @At("RETURN")
	)
	private void mo_mana$castingArms(class_1309 entity, float limbAngle, float limbDistance, float animationProgress, float headYaw,
			float headPitch, CallbackInfo ci) {
		boolean mainIsRight = entity.method_6068() == class_1306.field_6183;
		// Returns null when this entity has no cast release under way.
		ReleaseAnimation.Pose pose = ClientCastRelease.modelPose(entity.method_5628(), animationProgress, mainIsRight);
		class_591<?> self = (class_591<?>) (Object) this;
		if (pose == null) {
			// Without a pose the hand anchors are still recorded.
			HandAnchors.captureModel(entity, self.field_3401, self.field_27433);
			return;
		}

		class_630 main = mainIsRight ? self.field_3401 : self.field_27433;
		class_630 off = mainIsRight ? self.field_27433 : self.field_3401;
		float weight = pose.weight();
		// The twist scaled by weight turns the shoulder pivots; for example a twist of 0.6 at
		// weight 0.5 moves them by 0.3.
		float twist = pose.twist() * weight;

		// body yaw blends toward the pose's twist
		self.field_3391.field_3675 = class_3532.method_16439(weight, self.field_3391.field_3675, pose.twist());

		// shoulders follow the twisted torso
		self.field_3401.field_3657 = CastingArms.shoulderX(-SHOULDER_X, twist);
		self.field_3401.field_3655 = CastingArms.shoulderZ(-SHOULDER_X, twist);
		self.field_27433.field_3657 = CastingArms.shoulderX(SHOULDER_X, twist);
		self.field_27433.field_3655 = CastingArms.shoulderZ(SHOULDER_X, twist);

		// off arm blends toward the pose
		off.field_3654 = class_3532.method_16439(weight, off.field_3654, pose.offPitch());
		off.field_3675 = class_3532.method_16439(weight, off.field_3675, pose.offYaw());
		off.field_3674 = class_3532.method_16439(weight, off.field_3674, pose.offRoll());

		// main arm blends toward the pose, its yaw on top of the twist
		main.field_3654 = class_3532.method_16439(weight, main.field_3654, pose.mainPitch());
		// The pose twist is added because the main arm turns with the torso and then by its own
		// yaw.
		main.field_3675 = class_3532.method_16439(weight, main.field_3675, pose.twist() + pose.mainYaw());
		main.field_3674 = class_3532.method_16439(weight, main.field_3674, pose.mainRoll());

		// the outer layer parts copy the moved body and arms
		this.field_3483.method_17138(self.field_3391);
		this.field_3486.method_17138(self.field_3401);
		this.field_3484.method_17138(self.field_27433);

		// Recorded last so the anchors match the final arm pose.
		HandAnchors.captureModel(entity, self.field_3401, self.field_27433);
	}
}
