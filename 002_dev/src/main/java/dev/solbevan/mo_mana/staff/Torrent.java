package dev.solbevan.mo_mana.staff;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.item.SpellSchool;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.network.StaffFxS2CPayload;
import dev.solbevan.mo_mana.sound.SpellSounds;
import dev.solbevan.mo_mana.spell.ModDamageTypes;
import dev.solbevan.mo_mana.spell.SpellEffects;
import dev.solbevan.mo_mana.spell.SpellMagnitude;
import dev.solbevan.mo_mana.spell.SpellScaling;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3959;

/**
 * <b>Torrent</b> — the Project channel: every pulse damages the living targets inside an aimed
 * cone that are in line of sight, scaled by the cone's {@code edgeStrength} falloff, and applies
 * Manaburn to them.
 */
public final class Torrent implements StaffSpell {
    public static final class_2960 ID = MoMana.id("torrent");
    private static final ManipulationTier TIER = ManipulationTier.I;

    public static final float DROP = 0.15f;

    @Override public class_2960 id() { return ID; }

    @Override public SpellSchool school() { return SpellSchool.PROJECT; }

    @Override public ChargeProfile profile() { return ChargeProfile.CHANNEL; }

    @Override
    public List<class_2561> description() {
        // the synergy bonus rides config (torrent.manaburnBonus) — read it at display time so the
        // tooltip matches the live tune
        long bonus = Math.round(Math.max(0.0, MoManaConfig.get().staves.torrent.manaburnBonus) * 100.0);
        return List.of(
                class_2561.method_43471("staff_spell.mo_mana.torrent.desc"),
                class_2561.method_43469("staff_spell.mo_mana.torrent.desc2", bonus));
    }

    /** The cone's apex: below the eyes by 15% of the caster's height. */
    public static class_243 apex(class_243 eyes, float height) {
        // Uses the same 15% height offset as the Waterbending sweep origin, so both staves fire
        // from the same point.
        return eyes.method_1023(0.0, height * DROP, 0.0);
    }

    @Override
    public void onPulse(StaffCast cast, int pulseIndex) {
        class_3222 caster = cast.caster();
        class_3218 world = cast.world();
        MoManaConfig.Torrent cfg = MoManaConfig.get().staves.torrent;
        class_243 apex = apex(caster.method_33571(), caster.method_17682());
        AimedCone cone = new AimedCone(apex, cast.look(), cfg.range, cfg.halfAngle);
        SpellMagnitude mag = SpellMagnitude.of(cast.power(), ManaManipulations.PROJECT, TIER);
        // A negative config multiplier clamps to 0, so damage is never negative.
        double damage = SpellScaling.damage(mag.damage(), ManaManipulations.PROJECT.damageMultiplier())
                * Math.max(0.0, cfg.damageMultiplier);
        class_1282 source = ModDamageTypes.source(world, ModDamageTypes.PROJECT, caster);
        List<Integer> struck = new ArrayList<>();
        // The search radius is 2 blocks beyond range so targets whose box pokes into the cone's
        // far end are still gathered; the cone test does the exact filtering.
        for (class_1297 e : SpellEffects.entitiesAround(world, caster, apex, cfg.range + 2.0)) {
            if (!(e instanceof class_1309 target) || !cone.contains(target.method_5829())) continue;
            // Line of sight is checked only after the cheaper cone test.
            if (!reaches(world, caster, apex, target)) continue;
            // the falloff: targets near the axis take full damage, ones at the edge less
            SpellEffects.damage(target, source,
                    damage * cone.strengthAt(target.method_5829(), cfg.edgeStrength));
            Manaburn.apply(target, cfg.manaburnTicks);
            struck.add(target.method_5628());
        }
        // Struck ids are sent even when the list is empty, so the client still draws the pulse.
        cast.fx(StaffFxS2CPayload.Phase.PULSE, struck.stream().mapToInt(Integer::intValue).toArray(),
                apex, cast.look(), (float) cfg.range);
        // sound on every second pulse
        if (pulseIndex % 2 == 0) SpellSounds.cast(world, apex, ManaManipulations.PROJECT, TIER);
    }

    /** Line of sight: blocks between the apex and the target's center stop the hit. */
    private static boolean reaches(class_3218 world, class_1297 caster, class_243 from, class_1309 target) {
        class_243 to = target.method_5829().method_1005();
        // The caster is passed as the raycast context entity; the ray runs to the target's box
        // center, so a target with only its center hidden is not hit.
        class_3959 ctx = new class_3959(from, to, class_3959.class_3960.field_17558, class_3959.class_242.field_1348,
                caster);
        // A MISS means no block lay between the apex and the center.
        return world.method_17742(ctx).method_17783() == class_239.class_240.field_1333;
    }
}
