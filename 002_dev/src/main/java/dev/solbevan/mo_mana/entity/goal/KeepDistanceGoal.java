/*
 * Steers a wizard around its target on every tick, in three bands: too close, it heads one STEP
 * straight away; too far or out of sight, it paths to the target; in between, it moves half a step
 * to the side. strafeTicks and strafeLeft persist across ticks, so the side holds until the tick
 * count runs out or field_5976 is set.
 */
package dev.solbevan.mo_mana.entity.goal;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.WizardEntity;

import java.util.EnumSet;

import net.minecraft.class_1309;
import net.minecraft.class_1352;
import net.minecraft.class_243;

/**
 * A wizard's footwork around its target: it backs away inside {@code wizard.retreatWithin} (at
 * {@code retreatSpeedMultiplier}), closes in beyond {@code engageWithin} or when it cannot see the
 * target, and in between strafes sideways, turning about every {@code strafeFlipTicks}.
 */
public class KeepDistanceGoal extends class_1352 {
    private static final double STEP = 4.0;

    private final WizardEntity wizard;
    private int strafeTicks;
    private boolean strafeLeft;

    public KeepDistanceGoal(WizardEntity wizard) {
        this.wizard = wizard;
        method_6265(EnumSet.of(class_1352.class_4134.field_18405));
    }

    @Override
    public boolean method_6264() {
        class_1309 target = wizard.method_5968();
        return target != null && target.method_5805() && !target.method_7325();
    }

    @Override
    public boolean method_38846() {
        return true;
    }

    @Override
    public void method_6270() {
        wizard.method_5942().method_6340();
    }

    @Override
    public void method_6268() {
        MoManaConfig.Wizard cfg = MoManaConfig.get().wizard;
        class_1309 target = wizard.method_5968();
        if (target == null) {
            return;
        }
        double distance = wizard.method_5739(target);
        // Flat direction from target to wizard; if both stand in one column it falls back to +x.
        class_243 away = wizard.method_19538().method_1020(target.method_19538()).method_18805(1.0, 0.0, 1.0);
        away = away.method_1027() < 1.0e-6 ? new class_243(1.0, 0.0, 0.0) : away.method_1029();
        if (distance < cfg.retreatWithin) {
            goTo(wizard.method_19538().method_1019(away.method_1021(STEP)), cfg.retreatSpeedMultiplier);
        } else if (distance > cfg.engageWithin || !wizard.method_6057(target)) {
            wizard.method_5942().method_6335(target, 1.0);
        } else {
            // Math.max guards a zero or negative strafeFlipTicks; with 40 the side flips every 40
            // ticks.
            if (++strafeTicks >= Math.max(1, cfg.strafeFlipTicks) || wizard.field_5976) {
                strafeTicks = 0;
                strafeLeft = !strafeLeft;
            }
            // (-z, 0, x) is at right angles to away: away (1, 0, 0) gives (0, 0, 1), and
            // strafeLeft picks that or its opposite.
            class_243 side = new class_243(-away.field_1350, 0.0, away.field_1352).method_1021(strafeLeft ? 1.0 : -1.0);
            goTo(wizard.method_19538().method_1019(side.method_1021(STEP * 0.5)), 1.0);
        }
    }

    private void goTo(class_243 at, double speed) {
        // Keeps the wizard's own height, leaving the path search to settle the vertical.
        wizard.method_5942().method_6337(at.field_1352, wizard.method_23318(), at.field_1350, speed);
    }
}
