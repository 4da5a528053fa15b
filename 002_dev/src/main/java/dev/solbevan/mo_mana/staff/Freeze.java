/*
 * Runs a channelled freeze through a staff cast's callbacks, with per-cast progress in a State
 * that onPress installs and the other callbacks read back from the cast. Each charge tick resolves
 * the aimed living entity and switches to it when it changes. Progress advances while the aim
 * holds, and its fraction goes to FreezeLocks as a growing slow and partial frost. At full
 * progress FreezeLocks.freeze takes over and the cast completes. Pulses end the cast on lost
 * sight, and the end hook removes any slow left on an unfrozen target.
 */
package dev.solbevan.mo_mana.staff;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.item.SpellSchool;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;
import dev.solbevan.mo_mana.network.StaffFxS2CPayload;
import dev.solbevan.mo_mana.spell.SpellFx;

import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;

import org.jetbrains.annotations.Nullable;

/**
 * Channelled freeze: hold the aim on a target and it slows over the channel,
 * then freezes <b>solid</b> (immovable). The cooldown is spent only when the
 * cast locked onto a target.
 */
public final class Freeze implements StaffSpell {

    public static final class_2960 ID = MoMana.id("freeze");

    /**
     * Progress runs from 0 to channelTicks on the current target; hadValidTarget alone decides
     * whether a cooldown is charged.
     */
    private static final class State {
        @Nullable class_1309 target;
        int progress;
        boolean hadValidTarget;
    }

    @Override public class_2960 id() { return ID; }
    @Override public SpellSchool school() { return SpellSchool.EXTRACT; }
    @Override public ChargeProfile profile() { return ChargeProfile.CHANNEL; }

    @Override
    public List<class_2561> description() {
        MoManaConfig.Freeze cfg = MoManaConfig.get().staves.freeze;
        return List.of(
                class_2561.method_43469("staff_spell.mo_mana.freeze.desc",
                        StaffSpells.seconds(cfg.channelTicks)),
                class_2561.method_43469("staff_spell.mo_mana.freeze.desc2",
                        StaffSpells.seconds(cfg.frozenTicks),
                        StaffSpells.seconds(cfg.cooldownTicks)));
    }

    @Override
    public void onPress(StaffCast cast) {
        // onChargeTick and onPulse read this state without a null check, so it must be set before
        // them.
        cast.state(new State());
    }

    @Override
    public void onChargeTick(StaffCast cast) {
        State state = cast.state();
        MoManaConfig.Freeze cfg = MoManaConfig.get().staves.freeze;
        class_1309 aimed = cast.target(cfg.range);
        if (aimed != null && FreezeLocks.isFrozen(aimed)) aimed = null;   // already iced: aim elsewhere

        // Identity check: the same entity on later ticks keeps its progress, while a new one drops
        // the old target's slow and restarts from 0.
        if (aimed != null && aimed != state.target) {
            if (state.target != null) FreezeLocks.clearSlow(state.target);
            state.target = aimed;
            state.progress = 0;
            state.hadValidTarget = true;
            cast.fx(StaffFxS2CPayload.Phase.RETARGET, new int[]{aimed.method_5628()},
                    cast.caster().method_33571(), aimed.method_19538(), 0f);
        }

        class_1309 target = state.target;
        if (target == null) return;

        // hadValidTarget stays set here, so a target that dies mid-channel still costs the
        // cooldown.
        if (target.method_31481() || !target.method_5805()) {
            state.target = null;
            state.progress = 0;
            cast.fx(StaffFxS2CPayload.Phase.RETARGET, StaffFxS2CPayload.NO_TARGETS,
                    cast.caster().method_33571(), cast.caster().method_33571(), 0f);
            return;
        }

        // At least 1, so the division below is never by zero; a config of 0 freezes on the first
        // on-target tick.
        int channelTicks = Math.max(1, cfg.channelTicks);

        // Progress only advances while the aim stays on this target; a
        // retarget restarts the channel.
        if (aimed == target) state.progress = Math.min(channelTicks, state.progress + 1);

        // The target slows progressively over the channel.
        float t = (float) state.progress / channelTicks;
        // If the aim drifts off, aimed is null, so progress and the slow hold rather than
        // resetting. Example: channelTicks 40, maxSlow 0.6 and progress 10 give t 0.25 and a slow
        // of 0.15.
        FreezeLocks.slow(target, slowAt(t, cfg.maxSlow));
        // Partial frost overlay, rewritten every tick of the channel until the
        // full freeze takes over.
        target.method_32317(Math.round(t * 139f));
        // Frost before this point follows round(t*139), e.g. 70 at half progress. Progress is
        // capped, so this block runs once, and freeze also clears the slow.
        if (state.progress >= channelTicks) {
            FreezeLocks.freeze(target, cfg.frozenTicks);   // frozen solid
            class_243 p = new class_243(target.method_23317(), target.method_23323(0.5), target.method_23321());
            SpellFx.burst(cast.world(), ManaManipulations.EXTRACT, p, target.method_17681() * 0.6, 10);
            cast.world().method_43128(null, target.method_23317(), target.method_23318(), target.method_23321(),
                    class_3417.field_15081, class_3419.field_15248, 0.8f, 1.6f);
            cast.fx(StaffFxS2CPayload.Phase.FIRE, new int[]{target.method_5628()}, p, p, 1f);
            cast.complete();
        }
    }

    /** Linear ramp: channel progress clamped to [0, 1] times the maximum slow
     *  clamped to [0, 1]. */
    public static double slowAt(float t, double max) {
        // Example: t 0.5 with max 0.8 gives 0.4, which FreezeLocks.slow applies as a -0.4
        // multiplied-total modifier.
        return class_3532.method_15363(t, 0f, 1f) * class_3532.method_15350(max, 0.0, 1.0);
    }

    @Override
    public void onPulse(StaffCast cast, int pulseIndex) {
        State state = cast.state();
        class_1309 target = state.target;
        if (target == null) return;
        // Losing sight ends the cast, and onEnd then clears the slow.
        if (!cast.caster().method_6057(target)) { cast.end(StaffEndReason.LOST_SIGHT); return; }
        int channelTicks = Math.max(1, MoManaConfig.get().staves.freeze.channelTicks);
        cast.fx(StaffFxS2CPayload.Phase.PULSE, new int[]{target.method_5628()},
                cast.caster().method_33571(), target.method_19538(), (float) state.progress / channelTicks);
    }

    @Override
    public int cooldownTicks(StaffCast cast, StaffEndReason reason) {
        State state = cast.state();
        // A missing state or a negative config gives 0.
        return state != null && state.hadValidTarget ? Math.max(0, MoManaConfig.get().staves.freeze.cooldownTicks) : 0;
    }

    @Override
    public void onEnd(StaffCast cast, StaffEndReason reason) {
        State state = cast.state();
        if (state == null || state.target == null) return;
        // A frozen target is skipped because freeze already cleared its slow.
        if (!FreezeLocks.isFrozen(state.target)) FreezeLocks.clearSlow(state.target);
    }
}
