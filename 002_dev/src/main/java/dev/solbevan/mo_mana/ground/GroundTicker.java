/*
 * Pulses burning, destabilized and wet ground fields, each on its own configured tick interval.
 * tick returns early unless some interval falls on the current world time. Otherwise it copies the
 * shared field list under its lock and routes each unexpired field to burn, discharge or quench by
 * its type. burn and discharge act on the entities that standingOn still finds on matching ground,
 * then scatter particles over random live cells picked by live. quench works on blocks, cell by
 * cell.
 */
package dev.solbevan.mo_mana.ground;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.effect.ManaAfflictions;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;
import dev.solbevan.mo_mana.spell.ModDamageTypes;
import dev.solbevan.mo_mana.spell.SpellEffects;
import dev.solbevan.mo_mana.spell.SpellFx;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3481;
import net.minecraft.class_3532;

/**
 * Pulses ground fields: burning ground sets entities alight, destabilized ground shocks
 * them, and wet ground puts out fires on its live cells.
 */
public final class GroundTicker {

    private GroundTicker() {}

    public static void tick(class_3218 level) {
        List<GroundField> fields = GroundEffects.fields(level);
        if (fields.isEmpty()) return;
        MoManaConfig.GroundEffects cfg = MoManaConfig.get().groundEffects;
        long now = level.method_8510();

        // The burning and destabilized intervals are clamped to at least 1, so 0 means every tick.
        // The wet interval instead treats 0 or less as off: wetExtinguishPulseTicks 0 never
        // quenches.
        boolean burning = now % Math.max(1, cfg.burningPulseTicks) == 0;
        boolean charged = now % Math.max(1, cfg.destabilizedPulseTicks) == 0;
        boolean quenching = cfg.wetExtinguishPulseTicks > 0
                && now % cfg.wetExtinguishPulseTicks == 0;
        // When no pulse is due, the list copy is skipped entirely.
        if (!burning && !charged && !quenching) return;

        // Iterate a copy so the shared list isn't held or changed during the pass.
        List<GroundField> snapshot;
        synchronized (fields) {
            snapshot = List.copyOf(fields);
        }

        for (GroundField field : snapshot) {
            // Expired fields can still be in the list; they are passed over here, not removed.
            if (field.isExpired(now)) continue;
            if (burning && field.type() == GroundEffectType.BURNING) {
                burn(level, field, cfg, now);
            } else if (charged && field.type() == GroundEffectType.DESTABILIZED) {
                discharge(level, field, cfg, now);
            } else if (quenching && field.type() == GroundEffectType.WET) {
                quench(level, field, now);
            }
        }
    }

    /** Sets entities standing on the field alight. */
    private static void burn(class_3218 level, GroundField field, MoManaConfig.GroundEffects cfg, long now) {
        for (class_1297 entity : standingOn(level, field, GroundEffectType.BURNING)) {
            if (entity.method_5753() || entity.method_5721()) continue; // fire-immune or wet entities are spared
            // Keeps the larger of the current fire ticks and the configured value, so a longer
            // burn already running is not cut short.
            entity.method_56073(Math.max(entity.method_20802(), cfg.burningFireTicks));
            ManaAfflictions.apply(entity, ManaManipulations.IGNITE.id(), cfg.burningFireTicks, 0);
        }
        flames(level, field, now);
    }

    /** Damages and jitters entities standing on the field, once per pulse. */
    private static void discharge(class_3218 level, GroundField field, MoManaConfig.GroundEffects cfg, long now) {
        for (class_1297 entity : standingOn(level, field, GroundEffectType.DESTABILIZED)) {
            // Damage lands on every discharge pulse; any per-entity limit comes only from
            // field.canHarm in standingOn.
            SpellEffects.damage(entity, ModDamageTypes.source(level, ModDamageTypes.DESTABILIZE, null),
                    cfg.destabilizedDamage);
            ManaAfflictions.apply(entity, ManaManipulations.DESTABILIZE.id(),
                    cfg.destabilizedJitterTicks, 0);
        }
        sparks(level, field, now);
    }

    private static List<class_1297> standingOn(class_3218 level, GroundField field, GroundEffectType type) {
        class_243 center = field.center();
        double reach = field.radius();
        // The box reaches two blocks below and three above the center across the radius. It only
        // narrows the query; the checks below decide who is hit.
        class_238 box = new class_238(center.field_1352 - reach, center.field_1351 - 2, center.field_1350 - reach,
                center.field_1352 + reach, center.field_1351 + 3, center.field_1350 + reach);
        List<class_1297> found = new ArrayList<>();
        for (class_1297 entity : level.method_8333(null, box, e -> e instanceof class_1309)) {
            // Only entities whose ground still matches this field's type.
            if (GroundEffects.under(entity) == type
                    && field.canHarm(level.method_8510(), entity.method_19538(), entity.method_5667())) {
                found.add(entity);
            }
        }
        return found;
    }

    /** Puts out fire blocks on and just above the field's live cells. */
    private static void quench(class_3218 level, GroundField field, long now) {
        for (SurfaceFlood.Cell cell : field.cells()) {
            // Cell timing is relative to the field start. A cell is live from its arrival tick up
            // to, but not including, its expiry tick: start 100, now 130, arrival 20 and expiry 60
            // give age 30, which is live.
            int age = (int) (now - field.startTick());
            if (age < field.arrivalTick(cell) || age >= field.expiryTick(cell)) continue;
            int x = field.origin().method_10263() + cell.dx();
            int z = field.origin().method_10260() + cell.dz();
            // The base y plus the surface offset is floored to a whole block row.
            int y = class_3532.method_15375(field.origin().method_10264() + cell.surfaceYOffset());
            for (int above = 0; above <= 1; above++) {   // the surface block and the one above
                class_2338 pos = new class_2338(x, y + above, z);
                // Only blocks in the fire tag are cleared; any other block at either height is
                // left as is.
                if (!level.method_8320(pos).method_26164(class_3481.field_21952)) continue;
                level.method_8650(pos, false);
                level.method_8396(null, pos, class_3417.field_15102,
                        class_3419.field_15245, 0.6f,
                        2.2f);
                SpellFx.smoke(level,
                        new class_243(pos.method_10263() + 0.5, pos.method_10264() + 0.3,
                                pos.method_10260() + 0.5), 0.2, 4);
            }
        }
    }

    /** Fire and smoke particles over random live cells. */
    private static void flames(class_3218 level, GroundField field, long now) {
        // Makes at most 24 random picks, fewer on fields with fewer cells. A pick that lands on a
        // cell that is not live is skipped, not retried, and a cell can be picked twice, so a
        // partly expired field shows thinner flames.
        for (int i = 0; i < Math.min(24, field.cells().size()); i++) {
            SurfaceFlood.Cell cell = live(level, field, now);
            if (cell == null) continue;
            // The random 0–1 offsets place the particle anywhere across the cell's block.
            double x = field.origin().method_10263() + cell.dx() + level.field_9229.method_43058();
            double z = field.origin().method_10260() + cell.dz() + level.field_9229.method_43058();
            double y = field.origin().method_10264() + cell.surfaceYOffset() + 0.1;
            SpellFx.wisp(level, ManaManipulations.IGNITE,
                    new class_243(x, y, z), 0.1, 1);
            // One flame in four also gets a smoke puff just above it.
            if (level.field_9229.method_43048(4) == 0) {
                SpellFx.smoke(level,
                        new class_243(x, y + 0.2, z), 0.1, 1);
            }
        }
    }

    /** Spark particles over random live cells. */
    private static void sparks(class_3218 level, GroundField field, long now) {
        // Uses the same sampling as flames, capped at 16 picks.
        for (int i = 0; i < Math.min(16, field.cells().size()); i++) {
            SurfaceFlood.Cell cell = live(level, field, now);
            if (cell == null) continue;
            SpellFx.wisp(level, ManaManipulations.DESTABILIZE,
                    new class_243(
                            field.origin().method_10263() + cell.dx() + level.field_9229.method_43058(),
                            field.origin().method_10264() + cell.surfaceYOffset() + 0.15,
                            field.origin().method_10260() + cell.dz() + level.field_9229.method_43058()),
                    0.1, 1);
        }
    }

    /** A random cell if it is currently live, else null. */
    private static SurfaceFlood.Cell live(class_3218 level, GroundField field, long now) {
        // Both callers loop only up to the cell count, so this is never reached with an empty cell
        // list and the random bound is always positive.
        SurfaceFlood.Cell cell = field.cells().get(level.field_9229.method_43048(field.cells().size()));
        int age = (int) (now - field.startTick());
        // Uses the same live window as quench: arrival tick inclusive, expiry tick exclusive.
        return age < field.arrivalTick(cell) || age >= field.expiryTick(cell) ? null : cell;
    }
}
