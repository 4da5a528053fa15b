/*
 * A summoned melee mob whose rune id, power and tier live in synced data; conjureFrom sets them
 * and rescales body size and attributes per manipulation and tier. On each server tick it copies
 * the summoner uuid and order from its SummonedEntity view into synced data, emits motes, and runs
 * tickFamilyBehaviour. That method fires a ranged special on a cooldown and, above the lowest
 * tier, a periodic aura. Successful melee hits add the manipulation's affliction, death replaces
 * the default particles with a burst of the manipulation's particles, and NBT save and load keep
 * rune, power and tier, migrating legacy rune ids.
 */
package dev.solbevan.mo_mana.entity;

import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitions;
import dev.solbevan.mo_mana.spell.ManaArcs;
import dev.solbevan.mo_mana.spell.ModDamageTypes;
import dev.solbevan.mo_mana.spell.SpellEffects;
import dev.solbevan.mo_mana.spell.SpellFx;
import dev.solbevan.mo_mana.spell.SpellMagnitude;
import dev.solbevan.mo_mana.spell.SpellScaling;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1314;
import net.minecraft.class_1320;
import net.minecraft.class_1324;
import net.minecraft.class_1331;
import net.minecraft.class_1361;
import net.minecraft.class_1366;
import net.minecraft.class_1376;
import net.minecraft.class_1400;
import net.minecraft.class_1407;
import net.minecraft.class_1408;
import net.minecraft.class_1588;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_6880;
import net.minecraft.class_8103;

import org.jetbrains.annotations.Nullable;

/**
 * A conjured melee unit bound to a rune. Hits afflict with the rune's
 * manipulation; on death it releases a burst of its particles.
 */
public class ConjuredEntity extends class_1314 {
	/**
	 * The rune id is stored as a string; rune() parses it back on every call, so an unparseable
	 * value yields a null rune.
	 */
	private static final class_2940<String> RUNE = class_2945.method_12791(ConjuredEntity.class, class_2943.field_13326);
	private static final class_2940<Float> POWER = class_2945.method_12791(ConjuredEntity.class, class_2943.field_13320);
	private static final class_2940<Integer> TIER = class_2945.method_12791(ConjuredEntity.class, class_2943.field_13327);
	/**
	 * Summoner uuid as a string, empty when there is no summoner; it is written only by
	 * mo_mana$syncSummonState.
	 */
	private static final class_2940<String> SUMMONER = class_2945.method_12791(ConjuredEntity.class, class_2943.field_13326);
	/**
	 * Ordinal of the SummonOrder, read back through SummonOrder.byId.
	 */
	private static final class_2940<Integer> ORDER = class_2945.method_12791(ConjuredEntity.class, class_2943.field_13327);
	/**
	 * Fraction of the melee swing dealt by the Destabilize arc and the Project beam; for example,
	 * a swing of 6 gives 3.3 ranged damage.
	 */
	private static final double RANGED_SHARE = 0.55;

	public ConjuredEntity(class_1299<? extends ConjuredEntity> type, class_1937 world) {
		super(type, world);
		this.field_6207 = new class_1331(this, 20, true);
		this.method_5875(true);
	}

	/**
	 * Base attributes bound to this type in ModEntities; conjureFrom overwrites several of these
	 * base values for each conjured unit.
	 */
	public static class_5132.class_5133 createConjuredAttributes() {
		return class_1308.method_26828()
				.method_26868(class_5134.field_23716, 10.0D)
				.method_26868(class_5134.field_23721, 3.0D)
				.method_26868(class_5134.field_23719, 0.3D)
				.method_26868(class_5134.field_23720, 0.6D)
				.method_26868(class_5134.field_23717, 32.0D);
	}

	@Override
	protected void method_5693(class_2945.class_9222 builder) {
		super.method_5693(builder);
		// Defaults until conjureFrom or NBT load: the Project rune, power 1, tier ordinal 0, no
		// summoner and order ordinal 0.
		builder.method_56912(RUNE, RuneDefinitions.PROJECT.id().toString());
		builder.method_56912(POWER, 1.0f);
		builder.method_56912(TIER, 0);
		builder.method_56912(SUMMONER, "");
		builder.method_56912(ORDER, 0);
	}

	/**
	 * Mirrors the summon state into synced data, writing each value only when it differs from what
	 * is already stored, so unchanged state causes no write.
	 */
	private void mo_mana$syncSummonState() {
		// The cast requires this entity to implement SummonedEntity at runtime.
		SummonedEntity self = (SummonedEntity) this;

		UUID owner = self.mo_mana$getSummonerUuid();
		String encoded = owner == null ? "" : owner.toString();
		if (!encoded.equals(this.field_6011.method_12789(SUMMONER))) {
			this.field_6011.method_12778(SUMMONER, encoded);
		}

		int order = self.mo_mana$getOrder().ordinal();
		if (order != this.field_6011.method_12789(ORDER)) {
			this.field_6011.method_12778(ORDER, order);
		}
	}

	/** Whether the synced summoner uuid matches the candidate. */
	public boolean isSummonerUuid(UUID candidate) {
		// An empty string means there is no summoner, so it never matches; candidate must not be
		// null, because toString is called on it.
		String encoded = this.field_6011.method_12789(SUMMONER);

		return !encoded.isEmpty() && encoded.equals(candidate.toString());
	}

	/** Synced summon order. */
	public SummonOrder trackedOrder() {
		return SummonOrder.byId(this.field_6011.method_12789(ORDER));
	}

	@Override
	protected void method_5959() {
		this.field_6201.method_6277(2, new class_1366(this, 1.0D, true));
		this.field_6201.method_6277(7, new class_1361(this, class_1309.class, 8.0f));
		this.field_6201.method_6277(8, new class_1376(this));
		this.field_6185.method_6277(3, new class_1400(this, class_1588.class, true));
	}

	@Override
	protected class_1408 method_5965(class_1937 world) {
		class_1407 navigation = new class_1407(this, world);
		navigation.method_6332(false);
		navigation.method_6354(true);
		navigation.method_6331(true);
		return navigation;
	}

	/** Sets rune, tier and power, and scales size and attributes to match. */
	public void conjureFrom(RuneDefinition rune, ManipulationTier tier, double power) {
		this.field_6011.method_12778(RUNE, rune.id().toString());
		this.field_6011.method_12778(POWER, (float) power);
		this.field_6011.method_12778(TIER, tier.ordinal());

		// This switch has no default and covers I, II and III, so adding a tier without a case
		// here fails compilation.
		double scale = switch (tier) {
			case I -> 0.6;
			case II -> 0.9;
			case III -> 1.3;
		};
		// Vanilla base_scale composes with the pose scale, hitbox and rendering.
		class_1324 size = this.method_5996(class_5134.field_47760);

		if (size != null) {
			size.method_6192(scale);
		}

		// Each image type answers with its own body — its combat profile,
		// per manipulation and per tier — so a conjure is a different unit,
		// not the same block reskinned.
		applyScaledAttribute(class_5134.field_23716, 8.0 + power * 6.0);
		// Attack damage scales with power and the manipulation's melee multiplier.
		applyScaledAttribute(class_5134.field_23721, SpellScaling.summonSwing(power, meleeMultiplier()));

		// Overrides are keyed by the manipulation id path, and t is the tier ordinal; destabilize
		// at ordinal 2 gets 0.34 + 2 * 0.05 = 0.44 for field_23719. These cases run after the
		// general values above, so the field_23716 values for extract, condense and mobilize
		// replace 8 + power * 6. Ids not listed keep the general values.
		int t = tier.ordinal();
		switch (rune.manipulation().id().method_12832()) {
			case "ignite" -> applyScaledAttribute(class_5134.field_23719, 0.28 + t * 0.03);
			case "extract" -> {
				applyScaledAttribute(class_5134.field_23716, 10.0 + power * 7.0);
				applyScaledAttribute(class_5134.field_23719, 0.22 + t * 0.02);
			}
			case "liquefy" -> applyScaledAttribute(class_5134.field_23719, 0.32 + t * 0.04);
			case "destabilize" -> {
				applyScaledAttribute(class_5134.field_23719, 0.34 + t * 0.05);
				applyScaledAttribute(class_5134.field_23720, 0.7 + t * 0.12);
			}
			case "condense" -> {
				applyScaledAttribute(class_5134.field_23716, 16.0 + power * 10.0);
				applyScaledAttribute(class_5134.field_23719, 0.16 + t * 0.015);
			}
			case "mobilize" -> {
				applyScaledAttribute(class_5134.field_23716, 6.0 + power * 4.0);
				applyScaledAttribute(class_5134.field_23719, 0.4 + t * 0.06);
				applyScaledAttribute(class_5134.field_23720, 0.85 + t * 0.15);
			}
			// Only project changes field_23717, giving 36 at ordinal 0 and 52 at ordinal 2.
			case "project" -> applyScaledAttribute(class_5134.field_23717, 36.0 + t * 8.0);
			default -> { }
		}

		this.method_6033(this.method_6063());
	}

	/**
	 * Writes the value into the attribute instance, and does nothing when the lookup returns null.
	 */
	private void applyScaledAttribute(class_6880<class_1320> attribute, double value) {
		class_1324 instance = method_5996(attribute);

		if (instance != null) {
			instance.method_6192(value);
		}
	}

	@Nullable
	public RuneDefinition rune() {
		// An unparseable string gives null, and migrateLegacy maps the parsed id onto a current
		// definition; NBT load also handles migrateLegacy returning null.
		class_2960 id = class_2960.method_12829(this.field_6011.method_12789(RUNE));

		return id == null ? null : RuneDefinitions.migrateLegacy(id);
	}

	@Nullable
	public ManaManipulation manipulation() {
		RuneDefinition rune = rune();

		return rune == null ? null : rune.manipulation();
	}

	public ManipulationTier tier() {
		// Clamps the synced ordinal into the enum range, so a stored 7 reads as the last tier and
		// a negative value reads as the first.
		int ordinal = Math.max(0, Math.min(ManipulationTier.values().length - 1, this.field_6011.method_12789(TIER)));

		return ManipulationTier.values()[ordinal];
	}

	public double power() {
		return this.field_6011.method_12789(POWER);
	}

	public int color() {
		RuneDefinition rune = rune();

		// Fallback colour used when no rune resolves.
		return rune == null ? 0xE86AF0 : rune.color(tier());
	}

	/** Melee damage multiplier for the rune's manipulation. */
	private double meleeMultiplier() {
		// Returns 1.0 when there is no rune. Condense gives 1.75, which raises both its melee
		// swing and its ranged share, while destabilize and project fall to the default 1.0.
		RuneDefinition rune = rune();

		if (rune == null) {
			return 1.0;
		}

		return switch (rune.manipulation().id().method_12832()) {
			case "condense" -> 1.75;
			case "ignite" -> 1.15;
			case "extract" -> 0.8;
			case "liquefy" -> 0.55;
			case "mobilize" -> 0.5;
			default -> 1.0;
		};
	}

	/**
	 * Per-manipulation behaviour. On a tier-scaled cooldown, a target within
	 * range gets a special: Destabilize strikes it with an arc, Project fires a
	 * damaging, afflicting beam, Mobilize pushes it away. From tier II upward an
	 * aura periodically afflicts or pushes nearby foes; Project's aura only
	 * works at tier III.
	 */
	private void tickFamilyBehaviour(class_3218 world, ManaManipulation manipulation) {
		class_1309 target = this.method_5968();
		int tier = tier().ordinal();
		// The cooldown is 42 ticks at ordinal 0, 34 at 1 and 26 at 2; the floor of 14 only applies
		// to higher ordinals.
		int cooldown = Math.max(14, 42 - tier * 8);
		// A null or dead target, or one beyond the 196.0 limit, skips the special but not the
		// aura.
		boolean inRange = target != null && target.method_5805() && this.method_5858(target) <= 196.0D;

		// Special on a tier-scaled cooldown.
		if (inRange && this.field_6012 % cooldown == 0) {
			// The origin sits at 65% of the unit's height above its position.
			class_243 from = this.method_19538().method_1031(0.0, this.method_17682() * 0.65, 0.0);
			switch (manipulation.id().method_12832()) {
				case "destabilize" -> ManaArcs.strike(world, this, target, from,
						SpellScaling.summonSwing(power(), meleeMultiplier()) * RANGED_SHARE, tier);
				case "project" -> {
					drawManaLine(world, manipulation, from, target.method_19538().method_1031(0.0, target.method_17682() * 0.5, 0.0));
					SpellEffects.damage(target, ModDamageTypes.source(world, ModDamageTypes.PROJECT, this),
							SpellScaling.summonSwing(power(), meleeMultiplier()) * RANGED_SHARE);
					manipulation.afflict(world, this, target, SpellMagnitude.unit(tier()).scaled(power()), 1.0);
				}
				// Push strength grows with power and lift grows with tier: at power 1 and ordinal
				// 2 that gives 0.87 and 0.59.
				case "mobilize" -> SpellEffects.push(target, this.method_19538(), 0.65 + power() * 0.22, 0.35 + tier * 0.12);
				default -> { }
			}
		}

		// Persistent auras — wider and more frequent the higher the tier.
		if (tier == 0 || this.field_6012 % Math.max(12, 28 - tier * 6) != 0) {
			return;
		}

		// Radius 2.3 at ordinal 1 and 3.1 at ordinal 2, expanded from the unit's own box.
		double radius = 1.5 + tier * 0.8;
		// Keeps only live spell targets that Summons.isFriendly does not count as friendly to this
		// unit.
		List<class_1297> nearby = world.method_8333(this, this.method_5829().method_1014(radius),
				entity -> entity.method_5805() && !entity.method_7325()
						&& SpellEffects.isSpellTarget(entity) && !Summons.isFriendly(this, entity));

		for (class_1297 entity : nearby) {
			switch (manipulation.id().method_12832()) {
				// The affliction factor is 0.55 at ordinal 1 and 0.75 at ordinal 2.
				case "ignite", "extract", "destabilize", "liquefy", "condense" ->
						manipulation.afflict(world, this, entity, SpellMagnitude.unit(tier()).scaled(power()), 0.35 + tier * 0.2);
				case "mobilize" -> SpellEffects.push(entity, this.method_19538(), 0.18 + tier * 0.12, 0.06);
				case "project" -> {
					// Project's aura needs ordinal 2 and uses a fixed factor of 0.35.
					if (tier == 2) {
						manipulation.afflict(world, this, entity, SpellMagnitude.unit(tier()).scaled(power()), 0.35);
					}
				}
				default -> { }
			}
		}
	}

	private static void drawManaLine(class_3218 world, ManaManipulation manipulation, class_243 from, class_243 to) {
		SpellFx.beam(world, manipulation, from, to, 0.08);
	}

	@Override
	public boolean method_6121(class_1297 target) {
		// The affliction follows only a successful base attack, and only when the world is a
		// class_3218.
		if (!super.method_6121(target)) {
			return false;
		}

		ManaManipulation manipulation = manipulation();

		if (manipulation != null && this.method_37908() instanceof class_3218 world) {
			manipulation.afflict(world, this, target, SpellMagnitude.unit(tier()).scaled(power()), 1.0D);
		}

		return true;
	}

	@Override
	public void method_5773() {
		super.method_5773();

		if (this.method_37908() instanceof class_3218 world) {
			// Runs on every server tick, so the synced summoner and order follow any change to the
			// SummonedEntity state before the behaviour code runs.
			mo_mana$syncSummonState();

			ManaManipulation manipulation = manipulation();

			// Motes appear on every 4th tick.
			if (manipulation != null && this.field_6012 % 4 == 0) {
				// Motes at mid-height of the unit.
				SpellFx.wisp(world, manipulation, new class_243(this.method_23317(),
						this.method_23318() + this.method_17682() * 0.5, this.method_23321()), 0.25, 1);
			}

			if (manipulation != null) {
				tickFamilyBehaviour(world, manipulation);
			}
		}
	}

	@Override
	public void method_6078(class_1282 source) {
		super.method_6078(source);

		if (this.method_37908() instanceof class_3218 world) {
			class_243 middle = this.method_19538().method_1031(0.0, this.method_17682() * 0.52, 0.0);

			SpellFx.burst(world, manipulation(), middle, 1.2, 30);
			SpellFx.pulse(world, manipulation(), middle, 1.2);
		}
	}

	@Override
	public void method_5711(byte status) {
		// Skip the vanilla death particles; the death burst replaces them.
		if (status == 60) {
			return;
		}
		super.method_5711(status);
	}

	@Override
	public boolean method_5679(class_1282 source) {
		// Returns true for sources carrying the field_42250 or field_42251 tag, and otherwise
		// defers to super.
		return source.method_48789(class_8103.field_42250) || source.method_48789(class_8103.field_42251)
				|| super.method_5679(source);
	}

	@Override
	public boolean method_5810() {
		return false;
	}

	@Override
	protected boolean method_23734() {
		return false;
	}

	@Override
	public void method_5652(class_2487 nbt) {
		super.method_5652(nbt);
		// Saves the raw synced rune string; load migrates it again, so ids saved before a
		// migration still resolve.
		nbt.method_10582("ConjuredRune", this.field_6011.method_12789(RUNE));
		nbt.method_10548("ConjuredPower", this.field_6011.method_12789(POWER));
		nbt.method_10569("ConjuredTier", this.field_6011.method_12789(TIER));
	}

	@Override
	public void method_5749(class_2487 nbt) {
		super.method_5749(nbt);
		// A missing key leaves the defaults from method_5693 untouched, and a rune id that cannot
		// be resolved falls back to Project.
		if (nbt.method_10545("ConjuredRune")) {
			class_2960 oldId = class_2960.method_12829(nbt.method_10558("ConjuredRune"));
			RuneDefinition migrated = oldId == null ? null : RuneDefinitions.migrateLegacy(oldId);
			this.field_6011.method_12778(RUNE, migrated == null ? RuneDefinitions.PROJECT.id().toString() : migrated.id().toString());
			// Saves without ConjuredTier take the tier from the legacy rune id; when ConjuredTier
			// exists, the block below sets the tier instead.
			if (!nbt.method_10545("ConjuredTier") && oldId != null) {
				this.field_6011.method_12778(TIER, RuneDefinitions.legacyTier(oldId).ordinal());
			}
		}
		if (nbt.method_10545("ConjuredPower")) {
			this.field_6011.method_12778(POWER, nbt.method_10583("ConjuredPower"));
		}
		if (nbt.method_10545("ConjuredTier")) {
			// Stored unclamped here; tier() clamps it on read.
			this.field_6011.method_12778(TIER, nbt.method_10550("ConjuredTier"));
		}
	}
}
