/*
 * Thrown knife that the champion's abilities spawn and aim: it flies without gravity, skips
 * anything its champion owner may not harm, deals damage scaled from the owner's attack attribute
 * with a small push along its flight, and removes itself on any hit or once it has lived too long.
 */
package com.midadex.guardians.boss.champion;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3857;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_5134;

/** The champion's throwing knife — a gravity-free projectile that expires after {@link #LIFETIME} ticks. */
public class ChampionKnifeEntity extends class_3857 {
	/**
	 * Age in ticks after which the server discards a knife that has hit nothing.
	 */
	private static final int LIFETIME = 40;
	/**
	 * Multiplier on the owner's attack damage attribute; the champion's base 9.0 gives 10.8 per
	 * hit.
	 */
	private static final float DAMAGE_SCALE = 1.2f;

	public ChampionKnifeEntity(class_1299<? extends ChampionKnifeEntity> type, class_1937 world) {
		super(type, world);
	}

	public ChampionKnifeEntity(class_1299<? extends ChampionKnifeEntity> type, class_1937 world, class_1309 owner) {
		super(type, owner, world);
	}

	@Override
	protected class_1792 method_16942() {
		return class_1802.field_8371;
	}

	@Override
	protected double method_7490() {
		// Zero gravity keeps the knife on the straight line it was aimed along.
		return 0.0;
	}

	@Override
	public void method_5773() {
		super.method_5773();
		// The server discards the knife on the first tick its age is past 40.
		if (!this.method_37908().method_8608() && this.field_6012 > LIFETIME) {
			this.method_31472();
		}
	}

	@Override
	protected boolean method_26958(class_1297 entity) {
		// A champion-owned knife passes through anything canHarm rejects, such as other bosses or
		// creative players; knives with any other owner keep the base rule.
		return super.method_26958(entity)
				&& (!(this.method_24921() instanceof ChampionEntity champion) || champion.canHarm(entity));
	}

	@Override
	protected void method_7454(class_3966 hitResult) {
		super.method_7454(hitResult);
		if (this.method_37908() instanceof class_3218 world) {
			// Without a living owner the damage falls back to a flat 6.
			float damage = this.method_24921() instanceof class_1309 owner
					? (float) owner.method_45325(class_5134.field_23721) * DAMAGE_SCALE
					: 6.0f;
			class_1297 victim = hitResult.method_17782();
			if (victim.method_5643(this.method_48923().method_48811(this, this.method_24921()), damage)
					&& victim instanceof class_1309 living) {
				// Only horizontal velocity sets the push, and a knife falling straight down pushes
				// nothing; the components are negated because knockback pushes away from the given
				// direction, so the victim moves along the knife's path.
				class_243 push = this.method_18798().method_18805(1.0, 0.0, 1.0);
				if (push.method_1027() > 1.0e-6) {
					push = push.method_1029();
					living.method_6005(0.5, -push.field_1352, -push.field_1350);
				}
			}
			world.method_43128(null, this.method_23317(), this.method_23318(), this.method_23321(),
					class_3417.field_15213, class_3419.field_15251, 0.8f, 1.5f);
			this.method_31472();
		}
	}

	@Override
	protected void method_24920(class_3965 hitResult) {
		super.method_24920(hitResult);
		if (this.method_37908() instanceof class_3218 world) {
			world.method_14199(class_2398.field_11205, this.method_23317(), this.method_23318(), this.method_23321(),
					6, 0.1, 0.1, 0.1, 0.1);
			world.method_43128(null, this.method_23317(), this.method_23318(), this.method_23321(),
					class_3417.field_24062, class_3419.field_15251, 0.7f, 1.6f);
		}
		// Discarded outside the server check too, so a block hit ends the knife on both sides.
		this.method_31472();
	}
}
