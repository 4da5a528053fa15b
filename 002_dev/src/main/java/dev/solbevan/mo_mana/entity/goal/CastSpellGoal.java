package dev.solbevan.mo_mana.entity.goal;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.WizardEntity;
import dev.solbevan.mo_mana.mana.ManaData;
import dev.solbevan.mo_mana.mana.ManaManager;

import java.util.EnumSet;

import net.minecraft.class_1309;
import net.minecraft.class_1352;
import net.minecraft.class_243;

import org.jetbrains.annotations.Nullable;

/**
 * A wizard's casting: once its pool holds {@code wizard.castAboveCommitmentFraction} of a favoured
 * cast, it plans a spell for the target's distance, shows the pose for {@code wizard.windUpTicks},
 * faces the target and casts through the resolver, then rests {@code wizard.recoveryTicks}. With
 * {@code wizard.kiteWhileCasting} it keeps moving while it winds up; otherwise it stands.
 */
public class CastSpellGoal extends class_1352 {
    private final WizardEntity wizard;
    @Nullable
    private WizardEntity.SpellPlan plan;
    @Nullable
    private class_1309 target;
    private int windUp;
    private long readyAt;

    public CastSpellGoal(WizardEntity wizard) {
        this.wizard = wizard;
        method_6265(MoManaConfig.get().wizard.kiteWhileCasting
                ? EnumSet.of(class_1352.class_4134.field_18406)
                : EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        MoManaConfig.Wizard cfg = MoManaConfig.get().wizard;
        class_1309 candidate = wizard.method_5968();
        if (wizard.method_37908().method_8510() < readyAt || !valid(candidate)
                || wizard.method_5739(candidate) < cfg.minimumCastRange) {
            return false;
        }
        // Waits for enough mana to start its favoured cast; an unaffordable plan is dropped.
        ManaData mana = ManaManager.of(wizard);
        double wanted = Math.min(wizard.favouredCommitment(), mana.getMaximumCastableMana());
        if (wanted < wizard.minimumCommitment()
                || mana.getCurrentMana() < wanted * Math.max(0.05, cfg.castAboveCommitmentFraction)) {
            return false;
        }
        WizardEntity.SpellPlan planned = wizard.planFor(wizard.method_5739(candidate));
        if (planned.commitment() < wizard.minimumCommitment()) {
            return false;
        }
        this.plan = planned;
        this.target = candidate;
        return true;
    }

    @Override
    public boolean method_6266() {
        return plan != null && valid(target);
    }

    @Override
    public boolean method_38846() {
        return true;
    }

    @Override
    public void method_6269() {
        windUp = Math.max(1, MoManaConfig.get().wizard.windUpTicks);
        if (!MoManaConfig.get().wizard.kiteWhileCasting) {
            wizard.method_5942().method_6340();
        }
        wizard.showPose(plan);
    }

    @Override
    public void method_6268() {
        wizard.method_5988().method_6226(target, 30.0F, 30.0F);
        if (--windUp > 0) {
            return;
        }
        face(target);
        // The form is chosen again for where the target stands now.
        WizardEntity.SpellPlan release = new WizardEntity.SpellPlan(plan.rune(),
                wizard.formFor(wizard.method_5739(target)), plan.commitment(), plan.favoured());
        plan = null;
        wizard.cast(release);
    }

    @Override
    public void method_6270() {
        plan = null;
        target = null;
        readyAt = wizard.method_37908().method_8510() + MoManaConfig.get().wizard.recoveryTicks;
        wizard.showPose(null);
    }

    private boolean valid(@Nullable class_1309 candidate) {
        return candidate != null && candidate.method_5805() && !candidate.method_7325() && wizard.method_6057(candidate);
    }

    /** Turns the wizard's body and eyes onto the target's middle, so the cast's aim ray meets it. */
    private void face(class_1309 at) {
        class_243 eye = wizard.method_33571();
        class_243 to = at.method_19538().method_1031(0.0, at.method_17682() * 0.5, 0.0).method_1020(eye);
        double flat = Math.sqrt(to.field_1352 * to.field_1352 + to.field_1350 * to.field_1350);
        wizard.method_36456((float) Math.toDegrees(Math.atan2(to.field_1350, to.field_1352)) - 90.0F);
        wizard.method_36457((float) -Math.toDegrees(Math.atan2(to.field_1351, flat)));
    }
}
