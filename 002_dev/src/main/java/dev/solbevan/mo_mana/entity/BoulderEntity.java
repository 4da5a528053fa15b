/*
 * A projectile whose size, damage, knockback, blast radius and growth are set through configure;
 * size is kept in synced data so a change re-measures the hitbox. On impact, and only on the
 * server, the directly struck entity takes full damage and a full push along the boulder's flight.
 * Every other living entity around the impact point takes damage scaled by the configured shrapnel
 * share and a distance falloff, and is pushed outward. Growth picks one of three effect tiers and
 * scales particle counts and sound before the boulder removes itself; boulders still in flight are
 * removed after MAX_AGE ticks.
 */
package dev.solbevan.mo_mana.entity;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.sound.SpellSounds;
import dev.solbevan.mo_mana.spell.ModDamageTypes;
import dev.solbevan.mo_mana.spell.SpellEffects;
import dev.solbevan.mo_mana.spell.SpellFx;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1682;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3966;
import net.minecraft.class_4048;
import net.minecraft.class_4050;

/**
 * A stone projectile that shatters on impact: the struck entity takes the full
 * hit, nearby living entities take a configurable shrapnel share scaled by
 * distance, and both are knocked back.
 */
public class BoulderEntity extends class_1682 {
	/**
	 * Synced size, read by size() and the dimension override; the data-change override re-measures
	 * whenever this value changes.
	 */
	private static final class_2940<Float> SIZE = class_2945.method_12791(BoulderEntity.class, class_2943.field_13320);
	/**
	 * Age in ticks after which a boulder still in flight is removed on the server.
	 */
	private static final int MAX_AGE = 200;

	/**
	 * Damage, knockback and radius are plain fields, not synced data; they persist only through
	 * the NBT write and read below.
	 */
	private double damage;
	private double knockback;
	private double blastRadius;
	private float growth;

	public BoulderEntity(class_1299<? extends BoulderEntity> type, class_1937 world) {
		super(type, world);
	}

	/**
	 * Clamps every input: size to at least 0.1, damage, knockback and radius to at least 0, and
	 * growth into 0..1. For example, configure(-1, 5, -2, 3, 1.4) stores size 0.1, knockback 0 and
	 * growth 1. The NBT read also goes through here, so loaded values pass the same clamps.
	 */
	public void configure(float size, double damage, double knockback, double blastRadius, float growth) {
		field_6011.method_12778(SIZE, Math.max(0.1f, size));
		this.damage = Math.max(0.0, damage);
		this.knockback = Math.max(0.0, knockback);
		this.blastRadius = Math.max(0.0, blastRadius);
		this.growth = class_3532.method_15363(growth, 0.0f, 1.0f);
		method_18382(); // re-measure the hitbox for the new size
	}

	public float size() {
		return field_6011.method_12789(SIZE);
	}

	@Override
	protected void method_5693(class_2945.class_9222 builder) {
		builder.method_56912(SIZE, 0.5f);
	}

	@Override
	public void method_5674(class_2940<?> data) {
		// Super runs first so the base handling of the change still happens; only a SIZE change
		// triggers a re-measure.
		super.method_5674(data);
		if (SIZE.equals(data)) {
			method_18382();
		}
	}

	@Override
	public class_4048 method_18377(class_4050 pose) {
		float size = size();
		return class_4048.method_18385(size, size);
	}

	@Override
	protected double method_7490() {
		return 0.04D;
	}

	@Override
	public void method_5773() {
		super.method_5773();
		// The age limit is checked only on the server side, which then removes the entity.
		if (!this.method_37908().field_9236 && this.field_6012 > MAX_AGE) {
			method_31472();
		}
	}

	@Override
	protected boolean method_26958(class_1297 entity) {
		// Narrows the base hit test so that only entities SpellEffects.isSpellTarget accepts can
		// be struck.
		return super.method_26958(entity) && SpellEffects.isSpellTarget(entity);
	}

	@Override
	protected void method_7488(class_239 hitResult) {
		super.method_7488(hitResult);
		// Impact logic runs on the server and is skipped if the boulder was already removed;
		// method_31472 at the end marks it removed, so the logic runs once.
		if (this.method_37908() instanceof class_3218 world && !this.method_31481()) {
			class_1297 owner = this.method_24921();

			// Only a hit of the class_3966 kind yields a struck entity. Otherwise struck stays
			// null, so no entity takes the full hit and every nearby living entity is treated as a
			// shrapnel target.
			class_1297 struck = hitResult instanceof class_3966 hit ? hit.method_17782() : null;
			class_243 at = hitResult.method_17784();

			class_1282 blunt = ModDamageTypes.source(world, ModDamageTypes.CONDENSE, owner);
			if (struck != null) {
				SpellEffects.damage(struck, blunt, this.damage);
				// The direct hit is pushed along the boulder's own flattened velocity at full
				// share.
				push(struck, horizontal(this.method_18798()), 1.0);
			}

			// The config share is clamped into 0..1, so with damage 10, share 0.4 and falloff 0.5
			// a bystander takes 10 * 0.4 * 0.5 = 2.
			double share = class_3532.method_15350(MoManaConfig.get().staves.boulder.shrapnelShare, 0.0, 1.0);
			for (class_1297 nearby : SpellEffects.entitiesAround(world, owner, at, this.blastRadius)) {
				// Skips the struck entity so it is not damaged twice, and skips anything that is
				// not a class_1309.
				if (nearby == struck || !(nearby instanceof class_1309)) {
					continue;
				}

				double falloff = SpellEffects.falloff(at, nearby, this.blastRadius);
				SpellEffects.damage(nearby, blunt, this.damage * share * falloff);
				// Bystanders are pushed horizontally away from the impact point, with push and
				// lift scaled by the same falloff as the damage.
				push(nearby, horizontal(nearby.method_19538().method_1020(at)), falloff);
			}

			// Growth below 0.33 gives tier 0, 0.33 up to 0.66 gives tier 1, and 0.66 and above
			// gives tier 2, so growth 0.5 gives tier 1. The tier also indexes
			// ManipulationTier.values() below, so that enum needs at least three entries.
			int tier = this.growth >= 0.66f ? 2 : this.growth >= 0.33f ? 1 : 0;
			// Impact effects grow with the boulder.
			SpellFx.explosion(world, ManaManipulations.CONDENSE, at, Math.max(0.8, this.blastRadius * 0.6), tier);
			// Particle count rises from 16 at growth 0 to 48 at growth 1; the smoke count on the
			// next line goes from 4 to 12.
			SpellFx.burst(world, ManaManipulations.CONDENSE, at, this.blastRadius * 0.5, 16 + Math.round(this.growth * 32.0f));
			SpellFx.smoke(world, at, this.blastRadius * 0.4, 4 + Math.round(this.growth * 8.0f));
			SpellFx.crumble(world, class_2338.method_49638(at), class_2246.field_10445.method_9564());
			SpellSounds.impact(world, at, ManaManipulations.CONDENSE, ManipulationTier.values()[tier]);
			// Volume rises from 0.5 to 1.1 and pitch falls from 1.3 to 0.95 as growth goes from 0
			// to 1.
			world.method_43128(null, at.field_1352, at.field_1351, at.field_1350,
					class_3417.field_15152.comp_349(), class_3419.field_15248, 0.5f + this.growth * 0.6f, 1.3f - this.growth * 0.35f);
			method_31472();
		}
	}

	/**
	 * Drops the vertical component and normalizes the rest. A flat vector with squared length
	 * under 1e-6, such as straight-down flight or a target exactly at the impact point, returns
	 * the zero vector instead of normalizing a near-zero vector, so push adds no horizontal
	 * motion.
	 */
	private static class_243 horizontal(class_243 direction) {
		class_243 flat = new class_243(direction.field_1352, 0.0, direction.field_1350);

		return flat.method_1027() < 1.0e-6 ? class_243.field_1353 : flat.method_1029();
	}

	private void push(class_1297 target, class_243 direction, double share) {
		// Returns early when knockback or the share is zero or less, so no velocity is added and
		// the flag below is not set.
		if (this.knockback <= 0.0 || share <= 0.0) {
			return;
		}

		class_243 push = direction.method_1021(this.knockback * share);
		// Adds knockback times share along the direction, plus a lift of 0.2 times share;
		// knockback 1.5 at share 0.5 adds 0.75 horizontally and 0.1 upward.
		target.method_5762(push.field_1352, 0.2 * share, push.field_1350);
		target.field_6037 = true;
	}

	@Override
	protected void method_5652(class_2487 nbt) {
		super.method_5652(nbt);
		nbt.method_10548("Size", size());
		nbt.method_10549("Damage", this.damage);
		nbt.method_10549("Knockback", this.knockback);
		nbt.method_10549("BlastRadius", this.blastRadius);
		nbt.method_10548("Growth", this.growth);
	}

	@Override
	protected void method_5749(class_2487 nbt) {
		super.method_5749(nbt);
		// Loading through configure re-applies the clamps and re-measures the hitbox from the
		// stored size.
		configure(nbt.method_10583("Size"), nbt.method_10574("Damage"), nbt.method_10574("Knockback"),
				nbt.method_10574("BlastRadius"), nbt.method_10583("Growth"));
	}
}
