/*
 * Throws every living entity inside an aimed cone on release. When the look ray strikes a surface
 * within the self-launch range, it also pushes the caster straight back. Release builds the cone,
 * scales the throw by the cast's power, marks each thrown entity for momentum slams and sends one
 * FIRE frame with their ids. Self-launched casters go into a static weak map that a server
 * post-tick hook counts down. The hook zeroes their fall distance until they land, die, are
 * removed or run out of ticks, and it only runs once registerLifecycleHooks has been called.
 */
package dev.solbevan.mo_mana.staff;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.config.MoManaConfig;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.server.MinecraftServer;

/**
 * Wind-up cone blast: every living entity in the cone in front of the caster
 * is thrown along the cone. If the look ray hits a surface within the
 * self-launch range, the caster is pushed straight back from it and cushioned
 * against fall damage until landing.
 */
public final class Launch implements StaffSpell {

    public static final class_2960 ID = MoMana.id("launch");
    private static final ManipulationTier TIER = ManipulationTier.I;
    /** How far below the eyes, as a share of the caster's height, the cone starts. */
    public static final float DROP = 0.15F;

    /**
     * Both hooks act on CUSHIONED, and stopping the server empties it.
     */
    public static void registerLifecycleHooks() {
        TickEvent.SERVER_POST.register(server -> tickCushions());
        LifecycleEvent.SERVER_STOPPING.register(server -> CUSHIONED.clear());
    }

    /** Self-launched casters whose fall distance is reset each tick, with the
     *  ticks the cushion has left. */
    private static final Map<class_3222, Integer> CUSHIONED
            = new WeakHashMap<>();
    /**
     * An entry is removed on the 99th countdown tick at the latest, when its remaining value
     * reaches 0.
     */
    private static final int CUSHION_TICKS = 100;

    @Override public class_2960 id() { return ID; }
    @Override public SpellSchool school() { return SpellSchool.MOBILIZE; }
    @Override public ChargeProfile profile() { return ChargeProfile.WIND_UP; }

    @Override
    public List<class_2561> description() {
        return List.of(class_2561.method_43471("staff_spell.mo_mana.launch.desc"),
                class_2561.method_43471("staff_spell.mo_mana.launch.desc2"));
    }

    @Override
    public void onRelease(StaffCast cast) {
        class_3222 caster = cast.caster();
        class_3218 level = cast.world();
        MoManaConfig.Launch cfg = MoManaConfig.get().staves.launch;

        class_243 look = cast.look();
        class_243 eye = caster.method_33571();
        // For example, a caster 1.8 tall gets an origin 0.27 below the eyes.
        class_243 origin = caster.method_33571().method_1023(0, caster.method_17682() * DROP, 0);
        AimedCone cone = new AimedCone(origin, look, cfg.range, cfg.halfAngle);
        SpellMagnitude mag = SpellMagnitude.of(cast.power(), ManaManipulations.MOBILIZE, TIER);

        // A negative config multiplier is treated as 0.
        double speed = SpellScaling.knockback(mag.force(), Math.max(0, cfg.knockbackMultiplier));
        List<Integer> hits = new ArrayList<>();
        // The search radius is padded by 2 past the cone range; the cone test on each bounding box
        // picks the real hits and skips non-living entities.
        for (class_1297 entity : SpellEffects.entitiesAround(level, caster, origin, cfg.range + 2)) {
            if (!(entity instanceof class_1309 living) || !cone.contains(living.method_5829())) continue;
            // Weight scales both throw and lift: speed 1.2 at weight 0.5 throws at 0.6 and adds
            // half the configured lift upward.
            double weight = cone.strengthAt(living.method_5829(), cfg.edgeStrength);
            class_243 v = cone.throwDirection(living.method_5829().method_1005()).method_1021(speed * weight);
            living.method_5762(v.field_1352, v.field_1351 + Math.max(0, cfg.lift) * weight, v.field_1350);
            living.field_6037 = true;
            // Each thrown entity is marked with the slam window, the caster and the ground
            // multiplier beneath it, and its id goes into the FIRE frame.
            MomentumSlams.mark(living, MoManaConfig.get().scaling.slamWindowTicks,
                    caster, GroundSynergy.multiplierUnder(living, ManaManipulations.MOBILIZE));
            hits.add(living.method_5628());
        }

        // Self-launch: only when the look ray hits a surface within range.
        class_3965 galeHit = level.method_17742(new class_3959(eye,
                eye.method_1019(look.method_1021(Math.max(0, cfg.selfLaunchRange))),
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, caster));
        // Any result but a miss triggers the push, which reverses the look, so looking straight
        // down at speed 1.5 sends the caster up at 1.5.
        if (galeHit.method_17783() != class_239.class_240.field_1333) {
            class_243 push = look.method_1021(-Math.max(0, cfg.selfLaunchSpeed));
            caster.method_5762(push.field_1352, push.field_1351, push.field_1350);
            caster.field_6037 = true;
            caster.field_6017 = 0;   // the launch starts with no fall distance
            // Put restarts the cushion at the full count even if an earlier launch was still
            // counting down.
            CUSHIONED.put(caster, CUSHION_TICKS);
            SpellFx.burst(level, ManaManipulations.MOBILIZE, galeHit.method_17784(), 0.8, 12);
        }
        // Sent even when nothing was hit, starting 0.6 along the look from the origin, with the
        // cone range as magnitude.
        cast.fx(StaffFxS2CPayload.Phase.FIRE, hits.stream().mapToInt(Integer::intValue).toArray(),
                origin.method_1019(look.method_1021(0.6)), look, (float) cfg.range);
        SpellSounds.cast(level, origin, ManaManipulations.MOBILIZE, ManipulationTier.II);
    }

    private static void tickCushions() {
        if (CUSHIONED.isEmpty()) return;
        Iterator<Map.Entry<class_3222, Integer>> it
                = CUSHIONED.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<class_3222, Integer> entry = it.next();
            class_3222 player = entry.getKey();
            int left = entry.getValue() - 1;
            // Ground and water contact only count after the first ticks, so the
            // launch can lift off first.
            boolean landed = left < CUSHION_TICKS - 2 && (player.method_24828() || player.method_5799());
            // landed can only be true from the third tick: left is 99, then 98, and contact counts
            // once it drops below 98.
            if (player.method_31481() || !player.method_5805() || left <= 0 || landed) {
                it.remove();
                continue;
            }
            // Fall distance is zeroed only while the entry stays; on the tick of removal it is
            // left untouched.
            player.field_6017 = 0;
            entry.setValue(left);
        }
    }
}
