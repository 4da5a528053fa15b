package dev.solbevan.mo_mana.entity;

import dev.solbevan.mo_mana.casting.CastStage;
import dev.solbevan.mo_mana.casting.CastingPose;
import dev.solbevan.mo_mana.casting.PreparedSpell;
import dev.solbevan.mo_mana.casting.ReleaseKind;
import dev.solbevan.mo_mana.casting.ServerCastingManager;
import dev.solbevan.mo_mana.catastrophe.CatastropheMark;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.goal.CastSpellGoal;
import dev.solbevan.mo_mana.entity.goal.KeepDistanceGoal;
import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.form.SpellForms;
import dev.solbevan.mo_mana.item.ManaweaveArmor;
import dev.solbevan.mo_mana.mana.ManaAttributes;
import dev.solbevan.mo_mana.mana.ManaData;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.manipulation.TierThresholds;
import dev.solbevan.mo_mana.network.MoManaNetworking;
import dev.solbevan.mo_mana.rune.AffectedTracker;
import dev.solbevan.mo_mana.rune.PracticeTracker;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;
import dev.solbevan.mo_mana.rune.RuneDefinitions;
import dev.solbevan.mo_mana.spell.SpellFx;
import dev.solbevan.mo_mana.spell.SpellResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1266;
import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1315;
import net.minecraft.class_1320;
import net.minecraft.class_1347;
import net.minecraft.class_1361;
import net.minecraft.class_1376;
import net.minecraft.class_1394;
import net.minecraft.class_1399;
import net.minecraft.class_1400;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1738;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3730;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_5425;
import net.minecraft.class_6880;

import org.jetbrains.annotations.Nullable;

/**
 * A wizard: an enemy who paints with manipulation and aims with spell forms, casts through the same
 * resolution path as the player, and shows it with {@link CastingPose}.
 */
public class WizardEntity extends class_1588 {
	/**
	 * The school's rune id, synced to clients as a string; an unknown id reads back as PROJECT.
	 */
	private static final class_2940<String> RUNE =
			class_2945.method_12791(WizardEntity.class, class_2943.field_13326);

	/**
	 * Whether the armour has been put on for the current school; cleared by setRune so the colours
	 * follow a new school.
	 */
	private boolean attired;
	/**
	 * Set once a school is picked or loaded, so a later spawn-finalize call does not re-roll it.
	 */
	private boolean schoolChosen;

	/**
	 * The players whose spells have struck this wizard: player UUID -> family -> game time the mark
	 * lasts until.
	 */
	private final Map<UUID, Map<ManaManipulation, Long>> affectedBy = new HashMap<>();

	public WizardEntity(class_1299<? extends WizardEntity> type, class_1937 world) {
		super(type, world);
	}

	/** Marks {@code player}'s {@code family} on this wizard - his, rather than anyone's. */
	public void markAffected(UUID player, ManaManipulation family, long until) {
		// Keeps the later expiry when the same player marks the same family again.
		this.affectedBy.computeIfAbsent(player, id -> new HashMap<>()).merge(family, until, Math::max);
	}

	/** This wizard's marks, one per player and family. */
	public List<AffectedTracker.Mark> marks() {
		List<AffectedTracker.Mark> marks = new ArrayList<>();
		for (Map.Entry<UUID, Map<ManaManipulation, Long>> player : this.affectedBy.entrySet()) {
			for (Map.Entry<ManaManipulation, Long> family : player.getValue().entrySet()) {
				marks.add(new AffectedTracker.Mark(player.getKey(), family.getKey(), family.getValue()));
			}
		}
		return marks;
	}

	@Override
	public boolean method_5643(class_1282 source, float amount) {
		// Damage is noted only when the hit actually landed.
		boolean hurt = super.method_5643(source, amount);
		if (hurt) {
			AffectedTracker.noteDamage(this, source);
		}
		return hurt;
	}

	@Override
	public void method_6078(class_1282 source) {
		// The death is credited before super.method_6078 runs, with the last source noted, so the
		// marks still include the killing blow.
		if (!this.method_37908().field_9236 && this.method_37908() instanceof class_3218 level) {
			AffectedTracker.noteDamage(this, source);
			PracticeTracker.creditWizardDeath(marks(), level.method_8510(),
					id -> level.method_8503().method_3760().method_14602(id));
		}
		super.method_6078(source);
		// The death knell: the wizard goes out in his own school's colours.
		if (this.method_37908() instanceof class_3218 level) {
			// The burst sits at 55% of the wizard's height; a 1.95-block-tall body puts it about
			// 1.07 blocks up.
			class_243 middle = this.method_19538().method_1031(0.0, this.method_17682() * 0.55, 0.0);
			ManaManipulation school = rune().manipulation();
			SpellFx.burst(level, school, middle, 1.4, 36);
			SpellFx.pulse(level, school, middle, 1.4);
		}
	}

	@Override
	public void method_5711(byte id) {
		// Status 60 is left unplayed; the school-coloured burst on death stands in for it.
		if (id == 60) {
			return;
		}
		super.method_5711(id);
	}

	public static class_5132.class_5133 createWizardAttributes() {
		class_5132.class_5133 builder = class_1588.method_26918()
				.method_26868(class_5134.field_23716, 24.0D)
				.method_26868(class_5134.field_23719, 0.28D)
				// Follow far: a wizard fights at a distance.
				.method_26868(class_5134.field_23717, 32.0D)
				.method_26868(class_5134.field_23721, 2.0D)
				.method_26868(ManaAttributes.maxMana(), MoManaConfig.get().wizard.maxMana)
				.method_26868(ManaAttributes.manaRegen(), MoManaConfig.get().wizard.manaRegenPerSecond)
				.method_26867(ManaAttributes.maxManaDebt())
				.method_26867(ManaAttributes.manaEfficiency())
				.method_26867(ManaAttributes.catastropheResistance());
		// Every spell power attribute, at its default.
		for (class_6880<class_1320> power : ManaAttributes.spellPowerAttributes()) {
			builder.method_26867(power);
		}
		return builder;
	}

	@Override
	protected void method_5693(class_2945.class_9222 builder) {
		super.method_5693(builder);
		// Defaults to PROJECT until a school is chosen at spawn or read from the save.
		builder.method_56912(RUNE, RuneDefinitions.PROJECT.id().toString());
	}

	@Override
	protected void method_5959() {
		this.field_6201.method_6277(0, new class_1347(this));
		this.field_6201.method_6277(1, new CastSpellGoal(this));
		this.field_6201.method_6277(2, new KeepDistanceGoal(this));
		this.field_6201.method_6277(6, new class_1394(this, 0.8));
		this.field_6201.method_6277(7, new class_1361(this, class_1657.class, 12.0F));
		this.field_6201.method_6277(8, new class_1376(this));

		// They fight back against anyone who hurts them, and seek out the nearest player.
		this.field_6185.method_6277(1, new class_1399(this));
		this.field_6185.method_6277(2, new class_1400<>(this, class_1657.class, true));
	}

	public RuneDefinition rune() {
		RuneDefinition rune = RuneDefinitionRegistry.get(
				class_2960.method_12829(this.field_6011.method_12789(RUNE)));
		return rune != null ? rune : RuneDefinitions.PROJECT;
	}

	public ManaManipulation manipulation() {
		return rune().manipulation();
	}

	public void setRune(RuneDefinition rune) {
		this.field_6011.method_12778(RUNE, rune.id().toString());
		this.attired = false;
		dressIfNeeded();
	}

	/**
	 * What a wizard intends to cast: the rune, the form, the mana it commits and whether the rune is
	 * its own school.
	 *
	 * <p>{@code commitment} is the absolute mana this cast gambles, not a fraction of {@code maxMana}.</p>
	 */
	public record SpellPlan(RuneDefinition rune, SpellForm form, double commitment, boolean favoured) {
	}

	public SpellPlan planFor(double distance) {
		MoManaConfig.Wizard cfg = MoManaConfig.get().wizard;
		// One roll picks both the school and which commitment fraction applies.
		boolean favoured = this.field_5974.method_43058() < cfg.favouredSchoolChance;
		RuneDefinition rune = favoured ? rune() : otherSchool();
		double fraction = favoured ? cfg.favouredCommitmentFraction : cfg.offSchoolCommitmentFraction;
		ManaData mana = ManaManager.of(this);
		double desired = mana.getMaxMana() * fraction;
		// Tier three on the favoured school only comes with the configured chance; otherwise the cast
		// settles midway between the tier two and tier three thresholds.
		if (favoured && cfg.favouredTierThreeChance < 1.0 && tierFor(desired) == ManipulationTier.III
				&& this.field_5974.method_43058() >= cfg.favouredTierThreeChance) {
			TierThresholds thresholds = TierThresholds.of(mana.getMaxMana(), mana.getManaEfficiency());
			// With thresholds of 20 and 40, the cast settles at 30.
			desired = (thresholds.tierTwo() + thresholds.tierThree()) / 2.0;
		}
		// Never plan more than the current mana can start, nor more than can be cast at all.
		double startable = mana.getCurrentMana() / Math.max(0.05, cfg.castAboveCommitmentFraction);
		double commitment = Math.min(desired, Math.min(startable, mana.getMaximumCastableMana()));
		return new SpellPlan(rune, formFor(distance), commitment, favoured);
	}

	/**
	 * The smallest commitment that buys tier I on this body now.
	 */
	public double minimumCommitment() {
		ManaData mana = ManaManager.of(this);
		return TierThresholds.of(mana.getMaxMana(), mana.getManaEfficiency()).tierOne();
	}

	/** A random school other than this wizard's own, or its own if there is no other. */
	private RuneDefinition otherSchool() {
		List<RuneDefinition> others = new ArrayList<>(RuneDefinitionRegistry.terminals());
		// Compared by identity with the registered definition, so the own school is the one left
		// out.
		others.removeIf(candidate -> candidate == rune());
		return others.isEmpty() ? rune() : others.get(this.field_5974.method_43048(others.size()));
	}

	public ManipulationTier tierFor(double commitment) {
		ManaData mana = ManaManager.of(this);
		return TierThresholds.of(mana.getMaxMana(), mana.getManaEfficiency()).tierFor(commitment);
	}

	/** How much mana a plain, favoured-school cast commits. */
	public double favouredCommitment() {
		return ManaManager.of(this).getMaxMana() * MoManaConfig.get().wizard.favouredCommitmentFraction;
	}

	/** Casts the plan - the same resolution path a player's cast takes, rolls and all. */
	public SpellResolver.Outcome cast(SpellPlan plan) {
		PreparedSpell spell = new PreparedSpell(plan.rune(), plan.form(),
				plan.commitment(), this.method_37908().method_8510());

		// A null rejection means the cast went through; only then is the release broadcast to
		// watchers.
		SpellResolver.Outcome outcome = SpellResolver.resolve(this, spell, null);
		if (outcome.rejection() == null) {
			// The broadcast runs inside CatastropheMark.during with whatever the outcome struck.
			CatastropheMark.during(ServerCastingManager.struck(outcome),
					() -> MoManaNetworking.broadcastRelease(
							this, ReleaseKind.of(plan.form()), plan.rune(), tierFor(plan.commitment())));
		}
		return outcome;
	}

	public SpellForm formFor(double distance) {
		MoManaConfig.Wizard cfg = MoManaConfig.get().wizard;
		// Nova is checked first, so when novaRange exceeds blastRange, blast never applies at
		// distances up to novaRange.
		if (distance <= cfg.novaRange) {
			return SpellForms.NOVA;
		}
		return distance <= cfg.blastRange ? SpellForms.BLAST : SpellForms.PROJECTILE;
	}

	/** Shows the casting - or the lack of it - to everyone tracking the wizard. */
	public void showPose(@Nullable SpellPlan plan) {
		CastingPose pose = plan == null ? CastingPose.NONE
				: new CastingPose(CastStage.DRAWING_MANIPULATION, false, plan.rune().id(),
						tierFor(plan.commitment()), this.method_5628());
		MoManaNetworking.broadcastPose(this, pose);
	}

	@Override
	public void method_5773() {
		super.method_5773();
		if (!this.method_37908().field_9236) {
			// Mana and dress tick only on the server; clients see the synced rune and equipment.
			ManaManager.of(this).tick(false);
			dressIfNeeded();
		}
	}

	@Nullable
	@Override
	public class_1315 method_5943(class_5425 level, class_1266 difficulty,
			class_3730 reason, @Nullable class_1315 spawnData) {
		spawnData = super.method_5943(level, difficulty, reason, spawnData);
		// A loaded wizard already has its school, so spawning again keeps it.
		if (!this.schoolChosen) { // chosen once
			List<RuneDefinition> schools = new ArrayList<>(RuneDefinitionRegistry.terminals());
			// With no terminal runes registered, the wizard keeps the PROJECT default.
			if (!schools.isEmpty()) {
				setRune(schools.get(this.field_5974.method_43048(schools.size())));
			}
			this.schoolChosen = true;
		}
		dressIfNeeded();
		return spawnData;
	}

	/**
	 * Dons the four woven pieces in the school's own colour, once, on the server.
	 */
	private void dressIfNeeded() {
		if (this.attired || this.method_37908().field_9236) {
			return;
		}
		int rgb = manipulation().color();
		for (class_1738.class_8051 type : new class_1738.class_8051[] {
				class_1738.class_8051.field_41934,
				class_1738.class_8051.field_41935,
				class_1738.class_8051.field_41936,
				class_1738.class_8051.field_41937}) {
			this.method_5673(type.method_48399(), ManaweaveArmor.wizardPiece(type, rgb));
			// A zero drop chance keeps the woven pieces out of the loot.
			this.method_5946(type.method_48399(), 0.0F); // never dropped
		}
		this.attired = true;
	}

	@Override
	public void method_5652(class_2487 tag) {
		super.method_5652(tag);
		tag.method_10582("Rune", this.field_6011.method_12789(RUNE));
		tag.method_10556("Attired", this.attired);
		tag.method_10556("SchoolChosen", this.schoolChosen);
	}

	@Override
	public void method_5749(class_2487 tag) {
		super.method_5749(tag);
		// A saved rune counts as a chosen school even in saves lacking SchoolChosen; the OR below
		// keeps that.
		if (tag.method_10545("Rune")) {
			this.field_6011.method_12778(RUNE, tag.method_10558("Rune"));
			this.schoolChosen = true;
		}
		// A save without Attired reads false, so the wizard is dressed again on the next tick.
		this.attired = tag.method_10577("Attired");
		this.schoolChosen |= tag.method_10577("SchoolChosen");
	}
}
