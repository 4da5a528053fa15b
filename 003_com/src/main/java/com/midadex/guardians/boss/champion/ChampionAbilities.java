package com.midadex.guardians.boss.champion;

import com.midadex.guardians.registry.ModEntities;

import dev.solbevan.atlasvfx.cue.FxCueArgs;
import dev.solbevan.atlasvfx.cue.FxCues;
import dev.solbevan.atlasvfx.cue.FxEmitter;
import dev.solbevan.atlasvfx.telegraph.TelegraphArea;
import dev.solbevan.atlasvfx.telegraph.TelegraphTiming;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;

/**
 * Server-side champion abilities: Divine Fall, the ground pound and the throwing knife. Area damage
 * only hits what the champion is allowed to harm.
 */
public final class ChampionAbilities {
	// Style cue IDs.
	public static final class_2960 HOLY = class_2960.method_60655("trial_guardians", "champion_holy");
	public static final class_2960 STEEL = class_2960.method_60655("trial_guardians", "champion_steel");
	public static final class_2960 SHADOW = class_2960.method_60655("trial_guardians", "champion_shadow");

	/**
	 * The switch expression must cover every ChampionStyle constant, so a new style will not
	 * compile until it is given a cue here.
	 */
	public static class_2960 cueStyle(ChampionStyle style) {
		return switch (style) {
			case TEMPLAR -> HOLY;
			case WARRIOR -> STEEL;
			case ROGUE -> SHADOW;
		};
	}

	/**
	 * FALL_HEIGHT / FALL_SPEED sets the descent length: 4.0 / 0.1 gives 40 ticks. The wisp also
	 * starts FALL_HEIGHT above the landing point.
	 */
	private static final double FALL_HEIGHT = 4.0;
	/** Falling-blast descent per tick. */
	private static final double FALL_SPEED = 0.1;
	private static final float FALL_RADIUS = 4.0f;
	private static final double FALL_REACH_UP = 3;
	private static final float FALL_DAMAGE = 0.8f;

	/** Divine Fall gold, used for the descent telegraph. */
	public static final int HOLY_GOLD = 0xFFD24A;

	private static final float POUND_RADIUS = 6.0f;
	private static final double POUND_REACH_UP = 3;
	private static final float POUND_DAMAGE = 1.8f;

	private static final double KNIFE_SPEED = 0.8;

	private final ChampionEntity champion;

	/** A Divine Fall strike currently in the air — the point it will land, and ticks left. */
	private record PendingStrike(class_243 at, int[] ticksLeft) {
	}

	/**
	 * Strikes waiting to land. A record's components are final, so the one-element int array holds
	 * the countdown that tick() decrements in place.
	 */
	private final List<PendingStrike> pending = new ArrayList<>();

	public ChampionAbilities(ChampionEntity champion) {
		this.champion = champion;
	}

	/** Counts down pending Divine Falls and resolves the ones that have landed. Server-side only. */
	public void tick() {
		// Strikes only count down and resolve in a server world. On the client they stay pending.
		if (!(champion.method_37908() instanceof class_3218 world)) {
			return;

		}
		var iterator = pending.iterator();
		while (iterator.hasNext()) {
			var strike = iterator.next();
			// The pre-decrement lands a strike queued with 40 ticks on the 40th call. Removing
			// through the iterator before landing is the only way to drop it safely during the
			// loop.
			if (--strike.ticksLeft()[0] <= 0) {
				iterator.remove();
				landDivineFall(world, strike.at());
			}
		}
	}

	public void clear() {
		pending.clear();
	}

	/** Divine Fall at an entity's position: warning VFX now, the blast when the descent lands. */
	public void callDivineFall(class_1309 target) {
		if (!(champion.method_37908() instanceof class_3218 world)) {
			return;
		}
		// The point is locked now; the blast lands here even if the target moves away.
		class_243 at = target.method_19538();
		// The ceil keeps a height/speed ratio that is not a whole number from landing a tick
		// early.
		int fallTicks = (int) Math.ceil(FALL_HEIGHT / FALL_SPEED);
		// The telegraph runs for the same fallTicks as the countdown, so the warning ends as the
		// blast lands.
		FxEmitter.telegraph(world, new TelegraphArea.Circle(at, FALL_RADIUS),
				TelegraphTiming.starting(world.method_8510(), fallTicks, 8), FxCues.DANGER, HOLY_GOLD);
		FxEmitter.emit(world, FxCues.WISP, FxCueArgs.at(HOLY, at.method_1031(0.0, FALL_HEIGHT, 0.0), 1.2f, 1,
				world.field_9229.method_43055()));
		world.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_14703,
				class_3419.field_15251, 0.8f, 1.6f);
		pending.add(new PendingStrike(at, new int[] { fallTicks }));
	}

	/** The falling blast at the locked point. */
	private void landDivineFall(class_3218 world, class_243 at) {
		FxEmitter.emit(world, FxCues.BLAST_FALLING, FxCueArgs.at(HOLY, at, FALL_RADIUS, 2,
				world.field_9229.method_43055()));
		world.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_14956,
				class_3419.field_15251, 1.0f, 1.3f);
		strikeArea(world, at, FALL_RADIUS, FALL_REACH_UP, FALL_DAMAGE, 0.4);
	}

	/** Ground slam — wave and burst at the champion's feet, then area damage. */
	public void pound() {
		if (!(champion.method_37908() instanceof class_3218 world)) {
			return;
		}
		class_243 at = champion.method_19538();
		FxEmitter.emit(world, FxCues.NOVA,
				FxCueArgs.at(STEEL, at, POUND_RADIUS, 2, world.field_9229.method_43055()));
		FxEmitter.emit(world, FxCues.BURST,
				FxCueArgs.at(STEEL, at, 2.0f, 1, world.field_9229.method_43055()));
		world.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_15152.comp_349(),
				class_3419.field_15251, 1.0f, 0.9f);
		strikeArea(world, at, POUND_RADIUS, POUND_REACH_UP, POUND_DAMAGE, 1.0);
	}

	/** Fires a throwing knife at the target. */
	public void throwKnife(class_1309 target) {
		if (!(champion.method_37908() instanceof class_3218 world)) {
			return;
		}
		ChampionKnifeEntity knife = new ChampionKnifeEntity(ModEntities.CHAMPION_KNIFE, world, champion);
		class_243 from = champion.method_33571().method_1023(0.0, 0.2, 0.0);
		knife.method_33574(from);
		class_243 aim = target.method_19538().method_1031(0.0, target.method_17682() * 0.6, 0.0).method_1020(from);
		knife.method_7485(aim.field_1352, aim.field_1351, aim.field_1350, (float) KNIFE_SPEED, 0.0f);
		world.method_8649(knife);
		world.method_43128(null, from.field_1352, from.field_1351, from.field_1350, class_3417.field_15067,
				class_3419.field_15251, 0.9f, 1.4f);
	}

	/** Damages every valid target in a cylinder around {@code at}; a positive knockback pushes them out. */
	private void strikeArea(class_3218 world, class_243 at, float radius, double reachUp, float scale,
			double knockback) {
		// Damage scales the attribute whose base value createChampionAttributes sets to 9.0. For
		// example, Divine Fall does 9 × 0.8 = 7.2 and the pound does 9 × 1.8 = 16.2.
		float damage = (float) champion.method_45325(class_5134.field_23721) * scale;
		// The box spans 1 block below to reachUp above and a square of half-width radius. The
		// squared-distance check below trims its corners to a cylinder.
		class_238 box = new class_238(at.field_1352 - radius, at.field_1351 - 1.0, at.field_1350 - radius,
				at.field_1352 + radius, at.field_1351 + reachUp, at.field_1350 + radius);
		// Casting to double before multiplying keeps the comparison with the double dx/dz sums in
		// one precision.
		double radiusSquared = (double) radius * radius;
		for (class_1309 victim : world.method_8390(class_1309.class, box, champion::canHarm)) {
			double dx = victim.method_23317() - at.field_1352;
			double dz = victim.method_23321() - at.field_1350;
			if (dx * dx + dz * dz > radiusSquared) {
				continue;
			}
			if (victim.method_5643(champion.method_48923().method_48812(champion), damage) && knockback > 0
					&& dx * dx + dz * dz > 1.0e-6) {
				double len = Math.sqrt(dx * dx + dz * dz);
				victim.method_6005(knockback, -dx / len, -dz / len);
			}
		}
	}
}
