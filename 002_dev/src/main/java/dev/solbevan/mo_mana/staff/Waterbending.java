package dev.solbevan.mo_mana.staff;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.effect.ManaAfflictions;
import dev.solbevan.mo_mana.effect.MomentumSlams;
import dev.solbevan.mo_mana.ground.GroundSynergy;
import dev.solbevan.mo_mana.item.SpellSchool;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.network.StaffFxS2CPayload;
import dev.solbevan.mo_mana.sound.SpellSounds;
import dev.solbevan.mo_mana.spell.SpellEffects;
import dev.solbevan.mo_mana.spell.SpellFx;
import dev.solbevan.mo_mana.spell.SpellMagnitude;
import dev.solbevan.mo_mana.spell.SpellScaling;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * <b>Waterbending</b> — the LIQUEFY wind-up. On release it sweeps a flat arc in front of the
 * caster:
 *
 * <ul>
 *   <li>Every living target in the sweep is pushed sideways along the arc and lifted, marked
 *       for a momentum slam, and soaked with the Liquefy affliction.</li>
 *   <li>Sweeps alternate sides; after the config'd idle window without a cast the rhythm
 *       starts over.</li>
 * </ul>
 */
public final class Waterbending implements StaffSpell {
    public static final class_2960 ID = MoMana.id("waterbending");
    private static final ManipulationTier TIER = ManipulationTier.I;

    public static final float DROP = 0.15f;

    /** Per-caster memory of the sweep side, held weakly so it lives only as long as the
     *  caster does. {@code nextLeft} is the side the next throw takes. */
    private static final Map<Object, Memory> MEMORY = new WeakHashMap<>();

    private record Memory(boolean nextLeft, long lastCastTick) {}

    @Override public class_2960 id() { return ID; }

    @Override public SpellSchool school() { return SpellSchool.LIQUEFY; }

    @Override public ChargeProfile profile() { return ChargeProfile.WIND_UP; }

    @Override
    public List<class_2561> description() {
        return List.of(
                class_2561.method_43471("staff_spell.mo_mana.waterbending.desc"),
                class_2561.method_43471("staff_spell.mo_mana.waterbending.desc2"));
    }

    @Override
    public void onRelease(StaffCast cast) {
        class_3222 caster = cast.caster();
        class_3218 world = cast.world();
        MoManaConfig.Waterbending cfg = MoManaConfig.get().staves.waterbending;
        // The side is advanced before any target check, so a sweep that hits nothing still flips
        // the alternation.
        boolean left = nextSide(caster, world.method_8510(), cfg.idleResetTicks);
        class_243 origin = caster.method_33571().method_1023(0.0, caster.method_17682() * DROP, 0.0);
        WaterSweep sweep = WaterSweep.of(origin, caster.method_36454(), caster.method_36455(),
                cfg.reach, cfg.halfAngle, left);
        SpellMagnitude mag = SpellMagnitude.of(cast.power(), ManaManipulations.LIQUEFY, TIER);
        // A negative push multiplier clamps to 0, which leaves only the lift.
        double speed = SpellScaling.knockback(mag.force(), Math.max(0.0, cfg.pushMultiplier));
        int soakTicks = SpellScaling.effectDurationTicks(mag.duration(), 0.6);
        int soakAmplifier = SpellScaling.afflictionAmplifier(mag, 1.0);
        List<Integer> struck = new ArrayList<>();
        for (class_1297 e : SpellEffects.entitiesAround(world, caster, origin, cfg.reach + 2.0)) {
            if (!(e instanceof class_1309 target) || !sweep.contains(target.method_5829())) continue;
            class_243 carry = sweep.throwDirection(target.method_5829().method_1005()).method_1021(speed);
            // Lift is added on top of the horizontal throw, and a negative config lift clamps to
            // 0.
            target.method_5762(carry.field_1352, carry.field_1351 + Math.max(0.0, cfg.lift), carry.field_1350);
            target.field_6037 = true; // players ignore the push without this
            // the slam payoff, scaled by the ground under the target
            MomentumSlams.mark(target,
                    MoManaConfig.get().scaling.slamWindowTicks, caster,
                    GroundSynergy.multiplierUnder(target, ManaManipulations.LIQUEFY));
            // Resets the target's hurt timer so the slam and afflictions are not blocked by
            // recent-hit immunity.
            target.field_6008 = 0;
            // A zero duration from scaling skips the affliction entirely rather than applying a
            // 0-tick effect.
            if (soakTicks > 0) {
                ManaAfflictions.apply(target, ManaManipulations.LIQUEFY.id(), soakTicks, soakAmplifier);
            }
            SpellFx.burst(world, ManaManipulations.LIQUEFY,
                    new class_243(target.method_23317(), target.method_23323(0.5), target.method_23321()), 0.5, 10);
            struck.add(target.method_5628());
        }
        // direction = the sweep's side, not where bodies happened to be
        cast.fx(StaffFxS2CPayload.Phase.FIRE,
                struck.stream().mapToInt(Integer::intValue).toArray(), origin, origin, left ? -1f : 1f);
        SpellSounds.cast(world, origin, ManaManipulations.LIQUEFY, TIER);
    }

    /** Read-and-advance the alternation: returns whether this cast sweeps left and stores the
     *  opposite side for the next one. After more than {@code idleResetTicks} without a cast
     *  it starts over from the right. */
    static boolean nextSide(Object caster, long now, int idleResetTicks) {
        Memory mem = MEMORY.get(caster);
        // Starts on the right when there is no memory or after a gap longer than idleResetTicks;
        // exactly idleResetTicks still continues the rhythm. A negative window is treated as 0.
        boolean left = mem != null && now - mem.lastCastTick() <= Math.max(0, idleResetTicks)
                && mem.nextLeft();
        // Stores the opposite side together with this tick, so the idle window always counts from
        // the latest cast.
        MEMORY.put(caster, new Memory(!left, now));
        return left;
    }
}
