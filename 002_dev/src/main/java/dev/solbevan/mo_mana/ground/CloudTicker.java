/*
 * Applies each ground field's cloud to the living entities under it, but only on world ticks that
 * fall on the configured cloud pulse interval. tick copies the level's shared field list under its
 * lock. It skips fields whose cloud is missing or not active at this time and hands the rest to
 * pulse. pulse applies the cloud's effect to each entity inside the cloud, then spawns rain
 * particles over the field.
 */
package dev.solbevan.mo_mana.ground;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.effect.ManaAfflictions;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;
import dev.solbevan.mo_mana.spell.SpellFx;

import java.util.List;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;

/**
 * Pulses the clouds of ground fields over the living entities inside them. Downpour puts
 * out fire and soaks, Blizzard freezes and slows — each applying the matching affliction.
 */
public final class CloudTicker {

    private CloudTicker() {}

    public static void tick(class_3218 level) {
        List<GroundField> fields = GroundEffects.fields(level);
        if (fields.isEmpty()) return;
        MoManaConfig.GroundEffects cfg = MoManaConfig.get().groundEffects;
        long now = level.method_8510();
        // Math.max(1, …) keeps the modulo defined. With cloudPulseTicks 20, pulses run at world
        // times 0, 20, 40 and so on; a zero or negative interval pulses every tick.
        if (now % Math.max(1, cfg.cloudPulseTicks) != 0) return;

        List<GroundField> snapshot;
        // The copy is taken under the list's lock, so the loop below neither holds the lock nor
        // sees changes made to the list meanwhile.
        synchronized (fields) {
            snapshot = List.copyOf(fields);
        }
        for (GroundField field : snapshot) {
            CloudType cloud = field.cloud();
            if (cloud == null || !field.cloudActive(now)) continue;
            pulse(level, field, cloud, now);
        }
    }

    private static void pulse(class_3218 level, GroundField field, CloudType cloud, long now) {
        class_243 center = field.center();
        double reach = field.radius();
        // The box spans the radius horizontally and runs from one block below the center to seven
        // above. It only narrows the query; insideCloud makes the exact per-entity test.
        class_238 box = new class_238(center.field_1352 - reach, center.field_1351 - 1, center.field_1350 - reach,
                center.field_1352 + reach, center.field_1351 + 5.0 + 2, center.field_1350 + reach);
        for (class_1297 entity : level.method_8333(null, box, e -> e instanceof class_1309)) {
            if (!field.insideCloud(now, entity.method_19538())) continue;
            switch (cloud) {
                case DOWNPOUR -> {
                    // Zeroing fire ticks puts the entity out on every pulse.
                    entity.method_20803(0);
                    ManaAfflictions.apply(entity, ManaManipulations.LIQUEFY.id(), 40, 0);
                }
                case BLIZZARD -> {
                    // Adds 40 freeze ticks per pulse, capped at the entity's freeze threshold plus
                    // 30, so repeated pulses cannot push frozen time up without bound.
                    entity.method_32317(Math.min(entity.method_32315() + 40,
                            entity.method_32312() + 30));
                    // The query already keeps only living entities, so this pattern always
                    // matches.
                    if (entity instanceof class_1309 living) {
                        living.method_6092(new class_1293(class_1294.field_5909,
                                40, 0, true, false));
                    }
                    ManaAfflictions.apply(entity, ManaManipulations.EXTRACT.id(), 40, 0);
                }
            }
        }
        // Rain falls from 4.5 blocks above the center, spread over 60% of the radius, at about six
        // particles per block of radius; radius 5 gives 30 particles.
        SpellFx.rain(level, cloud == CloudType.DOWNPOUR ? ManaManipulations.LIQUEFY : ManaManipulations.EXTRACT,
                center.method_1031(0, 4.5, 0), reach * 0.6, (int) (reach * 6));
    }
}
