package com.midadex.guardians.boss.champion;

import com.midadex.guardians.boss.GuardianBossEntity;
import com.midadex.guardians.boss.champion.brain.ChampionBrain;
import com.midadex.guardians.boss.champion.brain.MobBrainGoal;
import com.midadex.guardians.boss.champion.combat.AttackRegistry;
import com.midadex.guardians.boss.champion.combat.MovementOwner;

import dev.solbevan.atlasvfx.cue.FxCueArgs;
import dev.solbevan.atlasvfx.cue.FxCues;
import dev.solbevan.atlasvfx.cue.FxEmitter;

import net.minecraft.class_1259;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_1361;
import net.minecraft.class_1376;
import net.minecraft.class_1399;
import net.minecraft.class_1400;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

import org.jetbrains.annotations.Nullable;

/**
 * The champion boss, fighting in one of three {@link ChampionStyle}s. Combat decisions come from
 * {@link ChampionBrain}, which the goal selector hosts through {@link MobBrainGoal}.
 */
public class ChampionEntity extends GuardianBossEntity {
	/**
	 * Holds the style's ordinal, not the enum. It is always read back through
	 * ChampionStyle.byOrdinal, so an out-of-range value becomes TEMPLAR.
	 */
	private static final class_2940<Integer> STYLE =
			class_2945.method_12791(ChampionEntity.class, class_2943.field_13327);

	/** The combat brain, created together with the goals. */
	public ChampionBrain brain;

	/** True while an attack is being performed; no parrying meanwhile. */
	public boolean performing;

	/** The animation dispatcher. */
	public final ChampionAnimations dispatcher = new ChampionAnimations(this);

	/** Server-side ability effects. */
	public final ChampionAbilities abilities = new ChampionAbilities(this);

	public ChampionEntity(class_1299<? extends ChampionEntity> type, class_1937 world) {
		super(type, world);
		this.field_6194 = 150;
		this.method_5946(class_1304.field_6173, 0.0f);
	}

	public static class_5132.class_5133 createChampionAttributes() {
		return class_1588.method_26918()
				.method_26868(class_5134.field_23716, 220.0)
				.method_26868(class_5134.field_23721, 9.0)
				.method_26868(class_5134.field_23719, 0.32)
				.method_26868(class_5134.field_23717, 32.0)
				.method_26868(class_5134.field_23718, 0.4)
				.method_26868(class_5134.field_23724, 8.0)
				.method_26868(class_5134.field_47761, 1.0);
	}

	@Override
	protected void method_5693(class_2945.class_9222 builder) {
		super.method_5693(builder);
		// New champions start as TEMPLAR until onStyleChanged stores another ordinal.
		builder.method_56912(STYLE, ChampionStyle.TEMPLAR.ordinal());
	}

	@Override
	protected void method_5959() {
		// The overrides below fall back to default behaviour while brain is still null.
		this.brain = new ChampionBrain(this);
		// Hosts the brain in the goal system.
		this.field_6201.method_6277(2, new MobBrainGoal(this, brain));
		// Looks at nearby players and around when nothing else drives the head.
		this.field_6201.method_6277(5, new class_1361(this, class_1657.class, 16.0f));
		this.field_6201.method_6277(6, new class_1376(this));
		this.field_6185.method_6277(1, new class_1399(this));
		this.field_6185.method_6277(2, new class_1400<>(this, class_1657.class, true));
	}

	@Override
	protected class_1259.class_1260 bossBarColor() {
		return class_1259.class_1260.field_5784;
	}

	@Override
	protected @Nullable String locomotionAnimation() {
		// The client gait decider (below) plays the locomotion cues itself, so no server-sent
		// locomotion animation is used for the champion.
		return null;
	}

	/** The style currently fighting. */
	public ChampionStyle getStyle() {
		return ChampionStyle.byOrdinal(this.field_6011.method_12789(STYLE));
	}

	/** Style switch: equips the style's weapon, plays the stance animation, sounds and a pulse. */
	public void onStyleChanged(ChampionStyle style) {
		// Storing the ordinal first lets getStyle() already report the new style. The server
		// tick's re-equip check then matches the weapon set on the next line.
		this.field_6011.method_12778(STYLE, style.ordinal());
		this.method_5673(class_1304.field_6173, new class_1799(style.weapon()));
		this.dispatcher.cancel("attacks");
		// The family prefix is joined with a suffix. For TEMPLAR this gives
		// "animation.v2.templar.stance".
		this.dispatcher.play("dash", style.family() + "stance", false, 1.0f);
		this.method_5783(class_3417.field_14862.comp_349(), 1.0f, 0.8f);
		this.method_5783(class_3417.field_25729, 1.0f, 1.2f);
		if (this.method_37908() instanceof class_3218 world) {
			class_243 at = this.method_19538().method_1031(0.0, this.method_17682() * 0.5, 0.0);
			FxEmitter.emit(world, FxCues.PULSE,
					FxCueArgs.at(ChampionAbilities.cueStyle(style), at, 2.2f, 1, world.field_9229.method_43055()));
		}
	}

	public double getCooldownCoeff() {
		return 1.0;
	}

	/**
	 * The brain built here is discarded; only the registration done by its constructor matters.
	 */
	public void registerAttackPrototypes() {
		// Constructing a brain registers the attack prototypes.
		new ChampionBrain(this);
	}

	/**
	 * The order of checks matters. Bosses are rejected before the target check, so a boss never
	 * counts, even as the current target. Players are decided by game mode alone, whether targeted
	 * or not.
	 */
	public boolean canHarm(class_1297 candidate) {
		// Never itself, dead entities or other bosses; players unless creative or spectating;
		// otherwise only the current target, mobs targeting the champion and owned pets.
		if (candidate != this && candidate instanceof class_1309 living && living.method_5805()) {
			if (candidate instanceof GuardianBossEntity) {
				return false;
			}
			if (candidate instanceof class_1657 player) {
				return !player.method_7337() && !player.method_7325();
			}
			if (candidate == this.method_5968()) {
				return true;
			}
			if (candidate instanceof class_1308 mob && mob.method_5968() == this) {
				return true;
			}
			return candidate instanceof class_1321 pet && pet.method_6139() != null;
		}
		return false;
	}

	@Override
	public void method_5773() {
		// Only the client path ensures prototypes and only the server path ticks abilities. super
		// and animTick run on both sides, and animTick itself returns on the server.
		if (this.method_37908().method_8608()) {
			// Make sure the attack prototypes exist client-side before the animations play.
			AttackRegistry.ensureClientPrototypes(this);
		} else {
			// Keep the style's weapon in hand; only re-equip when the held item differs.
			class_1792 weapon = this.getStyle().weapon();
			// Re-equipping only on a mismatch avoids creating a new item stack every tick.
			if (!this.method_6047().method_31574(weapon)) {
				this.method_5673(class_1304.field_6173, new class_1799(weapon));
			}
			// Advance pending ability effects.
			this.abilities.tick();
		}
		super.method_5773();
		animTick();
	}

	/**
	 * While the brain drives movement on the server, the body snaps to the current yaw; otherwise
	 * vanilla body turning applies.
	 */
	@Override
	protected float method_6031(float bodyRotation, float headRotation) {
		// The client and a champion without a brain always use vanilla turning. Only a server
		// brain whose locomotion owner is not NAVIGATION snaps the body.
		if (this.method_37908().method_8608() || this.brain == null
				|| this.brain.locomotion.owner() == MovementOwner.NAVIGATION) {
			return super.method_6031(bodyRotation, headRotation);
		}
		this.field_6283 = this.method_36454();
		return headRotation;
	}

	/** Bracing cuts knockback to a tenth. */
	@Override
	public void method_6005(double strength, double x, double z) {
		// Scaling happens before super, so the reduced strength is what applies. For example, the
		// pound's 1.0 becomes 0.1. The brain is notified only when the final strength is positive.
		if (this.brain != null && this.brain.isBracing()) {
			strength *= 0.1;
		}
		super.method_6005(strength, x, z);
		if (strength > 0 && this.brain != null) {
			this.brain.onKnockback();
		}
	}

	@Override
	public boolean method_5643(class_1282 source, float amount) {
		// Dodge, parry and bracing apply only on the server with a brain. Any other case passes
		// the full amount straight to super.
		if (!this.method_37908().method_8608() && this.brain != null && !this.method_29504()) {
			// Heavy hits can be dodged outright while the champion has a target.
			if (amount > 4.0f && this.method_5968() != null && this.brain.tryDodge()) {
				this.method_5783(class_3417.field_25728, 1.0f, 1.4f);
				return false;
			}
			// Parry a close direct hit when not mid-attack: strike back and halve the damage.
			if (!this.performing && source.method_5529() instanceof class_1309 attacker
					&& (source.method_60489() && attacker.method_5739(this) < 5.5f && this.brain.tryParry())) {
				this.method_6121(attacker);
				amount *= 0.5f;
				this.method_37908().method_43128(null, this.method_23317(), this.method_23318(), this.method_23321(),
						class_3417.field_14785, this.method_5634(), 1.0f, 1.0f);
			}
			if (this.brain.isBracing()) {
				amount *= 0.5f;
			}
			boolean result = super.method_5643(source, amount);
			// The brain hears about a hit only when super reports it took effect, and receives the
			// reduced amount.
			if (result) {
				this.brain.onDamageTaken(source, amount);
			}
			return result;
		}
		return super.method_5643(source, amount);
	}

	@Override
	public void method_6078(class_1282 damageSource) {
		// Drop pending ability effects.
		this.abilities.clear();
		super.method_6078(damageSource);
	}

	@Override
	public void method_5652(class_2487 nbt) {
		super.method_5652(nbt);
		nbt.method_10569("ChampionStyle", this.getStyle().ordinal());
	}

	@Override
	public void method_5749(class_2487 nbt) {
		super.method_5749(nbt);
		// byOrdinal keeps a stored ordinal that is out of range from selecting a missing style.
		this.field_6011.method_12778(STYLE, ChampionStyle.byOrdinal(nbt.method_10550("ChampionStyle")).ordinal());
	}

	// --- Client-side locomotion decider -------------------------------------------------------
	//
	// The client picks the locomotion animation from the champion's measured movement: walk/run
	// outside combat, directional steps or the stance while attacking, idle when still.
	private enum AnimState {
		IDLE, WALK, RUN, STANCE, ADVANCE, LATERAL_LEFT, LATERAL_RIGHT, BACKSTEP
	}

	/** Smoothed speed above which the champion counts as moving. */
	private static final float MOVE_EPSILON = 0.012f;
	/** Combat speed that maps to an animation speed of 1. */
	private static final float NOMINAL_COMBAT_SPEED = 0.16f;
	/** Ticks a new direction must persist before it is played. */
	private static final int DIRECTION_DEBOUNCE = 2;
	/**
	 * The initial value smooths down from 0.2 rather than from zero. Because of the smoothing on
	 * the first tick, a spawned champion does not start in the run gait.
	 */
	private float smoothedSpeed = 0.2f;
	/** Hysteretic gait latch: run starts at 0.2 and ends once the speed drops to 0.15. */
	private boolean wasRunning;

	/** The directional state the decider committed last — direction continuity is keyed to it. */
	@Nullable private AnimState prevState;
	/** The last animSpeed value applied, for speed-change continuity. */
	private float prevAnimSpeed = -1.0f;
	/** The streak-tracking candidate — a direction persists for ≥2 ticks before it takes the wheel. */
	@Nullable private AnimState candidateState;
	private int candidateTicks;
	/** The style last seen — a style switch forces a full re-decide. */
	@Nullable private ChampionStyle prevStyle;

	/**
	 * The client gait decider: the smoothed horizontal displacement per tick is the speed. While
	 * attacking, moving picks advance/left/right/backstep relative to the body and standing still
	 * picks the stance; otherwise moving picks walk/run and standing still picks idle. The cue is
	 * re-sent on a state change, a style change, or a speed change above 0.22 in a directional state.
	 */
	private void animTick() {
		if (!this.method_37908().method_8608()) {
			return;
		}
		// Speed is the horizontal distance from the previous-tick position, in blocks per tick.
		double dx = this.method_23317() - this.field_6014;
		double dz = this.method_23321() - this.field_5969;
		float horizontalSpeed = (float) Math.sqrt(dx * dx + dz * dz);
		// The smoothed speed rises quickly (weight 0.6) and falls slowly (0.2), so a short stop
		// does not flicker to idle.
		float alpha = horizontalSpeed > this.smoothedSpeed ? 0.6f : 0.2f;
		this.smoothedSpeed = class_3532.method_16439(alpha, this.smoothedSpeed, horizontalSpeed);
		boolean isMoving = this.smoothedSpeed > MOVE_EPSILON;
		// Between 0.15 and 0.2 the previous gait holds. For example, 0.17 stays RUN if already
		// running and stays WALK if walking.
		boolean isRunning = this.wasRunning ? this.smoothedSpeed > 0.15f : this.smoothedSpeed >= 0.2f;
		this.wasRunning = isRunning;

		float animSpeed;
		AnimState newState;
		if (this.method_6510()) {
			// 0.16 maps to speed 1. For example, 0.08 gives 0.5, which is clamped to 0.55, and
			// 0.32 gives 2.0, which is clamped to 1.9.
			animSpeed = class_3532.method_15363(this.smoothedSpeed / NOMINAL_COMBAT_SPEED, 0.55f, 1.9f);
			newState = isMoving
					? this.combatDirection(dx, dz, horizontalSpeed)
					: AnimState.STANCE;
		} else if (isMoving) {
			animSpeed = class_3532.method_15363(this.smoothedSpeed / 0.2f, 0.5f, 2.0f);
			newState = isRunning ? AnimState.RUN : AnimState.WALK;
		} else {
			newState = AnimState.IDLE;
			animSpeed = 1.0f;
		}

		// A new direction persists for ≥2 ticks before it takes the wheel; a style switch
		// skips the debounce and forces a clean restart.
		var style = this.getStyle();
		boolean styleChanged = style != this.prevStyle;
		this.prevStyle = style;
		var state = newState;
		// Only directional-to-directional changes are debounced. For example, one tick of
		// LATERAL_LEFT after ADVANCE keeps ADVANCE, and a second consecutive tick plays
		// LATERAL_LEFT.
		if (state != this.prevState && !styleChanged) {
			boolean directional = isDirectional(state) && isDirectional(this.prevState);
			if (directional) {
				if (state == this.candidateState) {
					this.candidateTicks++;
				} else {
					this.candidateState = state;
					this.candidateTicks = 1;
				}
				if (this.candidateTicks < DIRECTION_DEBOUNCE) {
					state = this.prevState;
				}
			} else {
				// Non-directional transitions (idle↔walk↔run) bypass the direction streak.
				this.candidateState = state;
				// Marking the candidate as already settled lets any later directional change start
				// its streak fresh.
				this.candidateTicks = DIRECTION_DEBOUNCE;
			}
		} else {
			// Returning to the playing state (or a style switch) ends any pending streak.
			this.candidateState = null;
			this.candidateTicks = 0;
		}

		// prevAnimSpeed starts at -1, so the first comparison always counts as changed. Speed
		// alone re-sends the cue only in directional states; WALK and RUN keep the speed they
		// started with until the state changes.
		boolean speedChanged = Math.abs(animSpeed - this.prevAnimSpeed) > 0.22f;
		if (styleChanged || state != this.prevState || (speedChanged && isDirectional(state))) {
			dispatchLocomotion(state, animSpeed);
			this.prevState = state;
			this.prevAnimSpeed = animSpeed;
		}
	}

	/** Body-relative direction: lateral when it clearly dominates, else backstep or advance. */
	private AnimState combatDirection(double dx, double dz, float speed) {
		// Directions are relative to the body yaw, not the head. "right" is the body yaw plus 90
		// degrees.
		class_243 forward = class_243.method_1030(0.0f, this.field_6283);
		class_243 right = class_243.method_1030(0.0f, this.field_6283 + 90.0f);
		double along = dx * forward.field_1352 + dz * forward.field_1350;
		double lateral = dx * right.field_1352 + dz * right.field_1350;
		// Lateral motion must beat 1.25 × along. For example, along 0.08 with lateral 0.1 is not
		// lateral (0.1 is not above 0.1), while along 0.07 is.
		if (Math.abs(lateral) > Math.abs(along) * 1.25) {
			return lateral > 0 ? AnimState.LATERAL_RIGHT : AnimState.LATERAL_LEFT;
		}
		// Only a clear backward component counts as a backstep.
		return along < -speed * 0.2 ? AnimState.BACKSTEP : AnimState.ADVANCE;
	}

	private static boolean isDirectional(@Nullable AnimState state) {
		return state == AnimState.ADVANCE || state == AnimState.LATERAL_LEFT || state == AnimState.LATERAL_RIGHT
				|| state == AnimState.BACKSTEP;
	}

	/** Maps each state to its dispatcher call. */
	private void dispatchLocomotion(AnimState state, float animSpeed) {
		switch (state) {
			case IDLE -> this.dispatcher.idle();
			case WALK -> this.dispatcher.walk(animSpeed);
			case RUN -> this.dispatcher.run(animSpeed);
			case STANCE -> this.dispatcher.stance();
			case ADVANCE -> this.dispatcher.advance(animSpeed);
			// Positive lateral motion yields LATERAL_RIGHT, which passes -1. LATERAL_LEFT passes
			// 1.
			case LATERAL_LEFT -> this.dispatcher.lateral(1, animSpeed);
			case LATERAL_RIGHT -> this.dispatcher.lateral(-1, animSpeed);
			case BACKSTEP -> this.dispatcher.backstep(animSpeed);
		}
	}
}
