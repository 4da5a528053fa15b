/*
 * Runs two timed dripstone effects per world, and both place their blocks through
 * ConjuredStructureManager. rain and wave check config, tier and terrain, then queue a Rain or
 * Wave in ACTIVE for that world; tick steps each queued storm and drops it once its tick returns
 * false. A Rain grows hanging spikes under surveyed ceilings at each pulse and later turns each
 * one still standing into a falling block. A Wave raises one ring of standing spikes per interval
 * until the ring passes the radius, damaging and lifting living entities where spikes rise. Each
 * pulse or ring becomes its own committed structure, so its spikes are later crumbled back.
 */
package dev.solbevan.mo_mana.world;

import dev.solbevan.mo_mana.block.ConjuredDripstoneBlock;
import dev.solbevan.mo_mana.block.ModBlocks;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.spell.ModDamageTypes;
import dev.solbevan.mo_mana.spell.SpellEffects;
import dev.solbevan.mo_mana.spell.SpellFx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1540;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

import org.jetbrains.annotations.Nullable;

/**
 * Cave spellwork: condensation turned against the ceiling.
 *
 * <ul>
 *   <li><b>Rain</b> - spikes form under a surveyed ceiling and, after a few ticks, drop as
 *       falling blocks. A cast without enough ceiling over it does nothing.</li>
 *   <li><b>Wave</b> - rings of standing spikes rise outward around a cast point, damaging and
 *       lifting living entities they come up under. The spikes are tracked as conjured
 *       structures and crumble when their lifetime ends.</li>
 * </ul>
 *
 * Active storms live in a weak-keyed world map and are advanced by {@link #tick}.
 */
public final class DripstoneStorms {

    /**
     * Storm lists keyed by world. The outer map is synchronized for computeIfAbsent and get, and
     * each list is locked on its own for add, tick and clear. With weak keys, a world's entry can
     * be dropped once nothing else references that world.
     */
    private static final Map<class_1937, List<Storm>> ACTIVE =
            Collections.synchronizedMap(new WeakHashMap<>());

    /** How many blocks below a column the ground search reaches. */
    public static final int GROUND_REACH = 4;

    private DripstoneStorms() {
    }

    /**
     * Rain radius for the tier, capped by the configured maximum. Tier I gives 0.
     */
    public static double rainRadius(ManipulationTier tier, double impactRadius) {
        // Tier II with impact radius 2 gives 3 + 2.4 = 5.4, and tier III gives 5 + 3.6 = 8.6;
        // maxRadius caps the result after the tier formula.
        double reach = switch (tier) {
            case I -> 0.0;
            case II -> 3.0 + impactRadius * 1.2;
            case III -> 5.0 + impactRadius * 1.8;
        };
        return Math.min(MoManaConfig.get().dripstone.maxRadius, reach);
    }

    public static int rainDurationTicks(ManipulationTier tier, double caveShare) {
        MoManaConfig.Dripstone cfg = MoManaConfig.get().dripstone;
        double base = switch (tier) {
            case I -> 0.0;
            case II -> cfg.rainDurationTicks;
            case III -> cfg.rainDurationTicks * 1.8;
        };
        return (int) (base * (1.0 + cfg.caveDurationBonus * Math.max(0.0, Math.min(1.0, caveShare))));
    }

    /**
     * Tier II with impact radius 2 gives 5.5 and tier III gives 5.5 + 3 = 8.5, both before the
     * maxRadius cap; Wave.tick stops once its ring count exceeds this value.
     */
    public static double waveRadius(ManipulationTier tier, double impactRadius) {
        double reach = switch (tier) {
            case I -> 0.0;
            case II -> 3.5 + impactRadius;
            case III -> 5.5 + impactRadius * 1.5;
        };
        return Math.min(MoManaConfig.get().dripstone.maxRadius, reach);
    }

    /**
     * Starts a rain storm centred at {@code center} (an impact point) if enough ceiling covers
     * the area. Returns whether a storm actually began.
     */
    public static boolean rain(class_3218 world, class_243 center, double impactRadius,
                               ManipulationTier tier, @Nullable UUID caster) {
        MoManaConfig.Dripstone cfg = MoManaConfig.get().dripstone;
        if (!cfg.enabled || tier == ManipulationTier.I) return false;
        double radius = rainRadius(tier, impactRadius);
        // This also catches a configured maxRadius of 0 or below, because rainRadius applies it
        // through min.
        if (radius <= 0.0) return false;
        CeilingSurvey.Result survey = CeilingSurvey.survey(world, center, radius, cfg.ceilingScanHeight);
        // The survey decides whether rain starts and, through caveShare, how long it lasts.
        if (survey.coverage() < cfg.minCeilingCoverage) return false;
        int duration = rainDurationTicks(tier, survey.caveShare());
        // A zero or negative duration would give a storm that never grows a spike, so none is
        // queued.
        if (duration <= 0) return false;
        add(world, new Rain(center, radius, duration, tier, caster));
        world.method_43128(null, center.field_1352, center.field_1351, center.field_1350,
                class_3417.field_28033, class_3419.field_15245, 0.9f, 0.7f);
        return true;
    }

    /**
     * Raises a quake wave centred at {@code center}. Fails if there is no ground under the centre.
     */
    public static boolean wave(class_3218 world, class_243 center, double impactRadius,
                               ManipulationTier tier, @Nullable UUID caster) {
        MoManaConfig.Dripstone cfg = MoManaConfig.get().dripstone;
        if (!cfg.enabled || tier == ManipulationTier.I) return false;
        double radius = waveRadius(tier, impactRadius);
        if (radius <= 0.0) return false;
        // Only the centre column is checked here; outer columns without ground are skipped ring by
        // ring in raise.
        if (groundUnder(world, class_2338.method_49638(center)) == null) return false;
        add(world, new Wave(center, radius, tier, caster));
        world.method_43128(null, center.field_1352, center.field_1351, center.field_1350,
                class_3417.field_28038, class_3419.field_15245, 1.0f, 0.6f);
        return true;
    }

    private static void add(class_3218 world, Storm storm) {
        // computeIfAbsent on the synchronized map keeps two callers from creating separate lists
        // for one world; the list is then locked for the add.
        List<Storm> list = ACTIVE.computeIfAbsent(world, w -> new ArrayList<>());
        synchronized (list) {
            list.add(storm);
        }
    }

    public static void tick(class_3218 world) {
        // A world that never had a storm has no entry; the empty check runs before taking the
        // lock.
        List<Storm> list = ACTIVE.get(world);
        if (list == null || list.isEmpty()) return;
        synchronized (list) {
            Iterator<Storm> it = list.iterator();
            while (it.hasNext()) {
                // A storm whose tick returns false is removed through the iterator while the list
                // is locked, so a concurrent add waits for the pass to finish.
                if (!it.next().tick(world)) it.remove();
            }
        }
    }

    /**
     * Discards queued storms without running them, so their pending drops never fall; spikes
     * already placed stay tracked by ConjuredStructureManager and crumble when their structure
     * expires.
     */
    public static void clear(class_1937 world) {
        List<Storm> list = ACTIVE.get(world);
        if (list != null) {
            synchronized (list) {
                list.clear();
            }
        }
    }

    /** A storm advances one server tick; returns {@code false} when finished. */
    private interface Storm {
        boolean tick(class_3218 world);
    }

    // --- rain ------------------------------------------------------------------------

    private static final class Rain implements Storm {
        private final class_243 center;
        private final double radius;
        private final ManipulationTier tier;
        @Nullable private final UUID caster;
        /**
         * Spikes placed but not yet dropped, each with its drop tick; while any remain, the storm
         * stays alive past its duration.
         */
        private final List<Pending> pending = new ArrayList<>();
        /**
         * Ticks left for growing; it keeps decreasing below zero while pending drops finish.
         */
        private int ticksLeft;
        /**
         * Ticks since the last growth pulse.
         */
        private int sincePulse;

        private Rain(class_243 center, double radius, int durationTicks,
                     ManipulationTier tier, @Nullable UUID caster) {
            this.center = center;
            this.radius = radius;
            this.ticksLeft = durationTicks;
            this.tier = tier;
            this.caster = caster;
        }

        @Override
        public boolean tick(class_3218 world) {
            MoManaConfig.Dripstone cfg = MoManaConfig.get().dripstone;
            long now = world.method_8510();
            // The pulse counter advances only while ticksLeft > 0, and the first pulse waits a
            // full interval: with rainPulseTicks 5 and a duration of 20, pulses land on ticks 5,
            // 10, 15 and 20.
            if (ticksLeft > 0 && ++sincePulse >= Math.max(1, cfg.rainPulseTicks)) {
                sincePulse = 0;
                grow(world, cfg, now);
            }
            ticksLeft--;
            // drop runs every tick after growth, so spikes keep falling after ticksLeft reaches 0,
            // and the storm ends only when both are done.
            drop(world, cfg, now);
            return ticksLeft > 0 || !pending.isEmpty();
        }

        private void grow(class_3218 world, MoManaConfig.Dripstone cfg, long now) {
            // The spike count scales with radius, then is clamped to 1..maxSpikesPerPulse (a cap
            // below 1 still gives 1): radius 5.4 at 2 per block gives (int)10.8 = 10.
            int wanted = Math.max(1, Math.min(cfg.maxSpikesPerPulse, (int) (radius * cfg.spikesPerPulsePerBlock)));
            ConjuredStructureManager manager = ConjuredStructureManager.get(world);
            ConjuredStructureManager.Structure batch =
                    manager.newStructure(world, caster, ManaManipulations.CONDENSE.id(), cfg.spikeFormTicks + 40);
            class_2680 spike = spike(tier, true);
            for (int i = 0; i < wanted; i++) {
                double angle = world.field_9229.method_43058() * Math.PI * 2.0;
                double dist = Math.sqrt(world.field_9229.method_43058()) * radius; // uniform over the disc
                double x = center.field_1352 + Math.cos(angle) * dist;
                double z = center.field_1350 + Math.sin(angle) * dist;
                // Spike grows just under the ceiling: survey per column.
                class_2338 column = class_2338.method_49637(x, center.field_1351, z);
                // A column with no ceiling within scan height is skipped, so a pulse can place
                // fewer spikes than wanted.
                class_2338 ceiling = CeilingSurvey.ceilingAbove(world, column, cfg.ceilingScanHeight);
                if (ceiling == null) continue;
                class_2338 at = ceiling.method_10074();
                // The cell under the ceiling must pass method_45474 and be accepted by place,
                // which also enforces the global cap; only spikes that were actually placed get a
                // pending drop and a visual.
                if (world.method_8320(at).method_45474() && manager.place(world, batch, at, spike)) {
                    pending.add(new Pending(at, now + cfg.spikeFormTicks));
                    // Visual cue from the forming spike down to the floor beneath it.
                    SpellFx.stalactite(world, ManaManipulations.CONDENSE, class_243.method_24953(at),
                            floorUnder(world, at), cfg.spikeFormTicks, tier.ordinal());
                }
            }
            // Committed even if nothing was placed; commit ignores an empty batch.
            manager.commit(world, batch);
        }

        private void drop(class_3218 world, MoManaConfig.Dripstone cfg, long now) {
            Iterator<Pending> it = pending.iterator();
            while (it.hasNext()) {
                Pending p = it.next();
                // Entries still forming are kept; due ones are removed whether or not they fall.
                if (now < p.dropAt()) continue;
                it.remove();
                // Only a cell that still holds a ConjuredDripstoneBlock drops; if it was mined or
                // crumbled, the entry is just forgotten.
                if (!(world.method_8320(p.pos()).method_26204() instanceof ConjuredDripstoneBlock)) continue;
                class_2680 hanging = world.method_8320(p.pos());
                SpellFx.crumble(world, p.pos(), hanging);
                class_1540 falling = class_1540.method_40005(world, p.pos(), hanging);
                // Per-block fall damage and its maximum come from config, with the maximum cast to
                // int.
                falling.method_6965((float) cfg.fallDamagePerBlock, (int) cfg.maxFallDamage);
                falling.field_7193 = false; // no item drop if it breaks
                falling.method_49181();
                world.method_8396(null, p.pos(), class_3417.field_28028, class_3419.field_15245,
                        0.7f, 0.9f + world.field_9229.method_43057() * 0.2f);
            }
        }
    }

    /**
     * A rain spike's position and the world tick at which it drops.
     */
    private record Pending(class_2338 pos, long dropAt) {
    }

    /** Down-ray to the top of the first non-replaceable block below {@code spike} (the crystal's target). */
    private static class_243 floorUnder(class_3218 world, class_2338 spike) {
        class_2338.class_2339 cursor = spike.method_25503();
        // Looks at most 64 blocks down and stops early at a position flagged by method_31606, then
        // uses the fallback point 64 below.
        for (int dy = 1; dy <= 64; dy++) {
            cursor.method_10103(spike.method_10263(), spike.method_10264() - dy, spike.method_10260());
            if (world.method_31606(cursor)) break;
            if (!world.method_8320(cursor).method_45474()) {
                // Aims at the centre of that block's top face.
                return new class_243(spike.method_10263() + 0.5, cursor.method_10264() + 1.0, spike.method_10260() + 0.5);
            }
        }
        // No floor in range: aim a long way down so the crystal at least has a direction.
        return new class_243(spike.method_10263() + 0.5, spike.method_10264() - 64.0, spike.method_10260() + 0.5);
    }

    // --- wave ------------------------------------------------------------------------

    private static final class Wave implements Storm {
        private final class_243 center;
        private final double radius;
        private final ManipulationTier tier;
        @Nullable private final UUID caster;
        /**
         * Current ring radius in blocks; it starts at 0, so the first ring raised is 1.
         */
        private int ring;
        /**
         * Ticks since the last ring.
         */
        private int sinceRing;

        private Wave(class_243 center, double radius, ManipulationTier tier, @Nullable UUID caster) {
            this.center = center;
            this.radius = radius;
            this.tier = tier;
            this.caster = caster;
        }

        @Override
        public boolean tick(class_3218 world) {
            MoManaConfig.Dripstone cfg = MoManaConfig.get().dripstone;
            // Every ring waits the full interval, the first included: with interval 3 and radius
            // 5.5, rings 1 to 5 rise on ticks 3, 6, 9, 12 and 15, and tick 18 ends the wave at
            // ring 6.
            if (++sinceRing < Math.max(1, cfg.waveRingIntervalTicks)) return true;
            sinceRing = 0;
            ring++;
            if (ring > radius) return false;
            raise(world, cfg);
            return true;
        }

        private void raise(class_3218 world, MoManaConfig.Dripstone cfg) {
            ConjuredStructureManager manager = ConjuredStructureManager.get(world);
            ConjuredStructureManager.Structure ringStructure =
                    manager.newStructure(world, caster, ManaManipulations.CONDENSE.id(), cfg.waveSpikeLifetimeTicks);
            class_2680 spike = spike(tier, false);
            class_2338 origin = class_2338.method_49638(center);
            boolean any = false;
            // Only the cells on the current ring; each tick step moves the ring outward.
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    // A cell belongs to ring r when its distance lies within half a block of r:
                    // ring 1 takes the four direct neighbours and the four diagonals at 1.41, but
                    // not (2, 0).
                    double d = Math.sqrt(dx * dx + dz * dz);
                    if (d < ring - 0.5 || d >= ring + 0.5) continue; // interior/beyond: not this ring
                    class_2338 column = origin.method_10069(dx, 0, dz);
                    // Each column finds its own ground within reach, so the ring follows slopes.
                    class_2338 ground = groundUnder(world, column);
                    if (ground == null) continue;
                    class_2338 above = ground.method_10084();
                    // groundUnder has already required the cell above the ground to pass
                    // method_45474, so spikes only take such cells.
                    if (manager.place(world, ringStructure, above, spike)) {
                        any = true;
                        // Only cells that actually received a spike hurt anything.
                        gore(world, cfg, above);
                    }
                }
            }
            manager.commit(world, ringStructure);
            // Ring effects and sound play only when at least one spike rose.
            if (any) {
                SpellFx.rupture(world, ManaManipulations.CONDENSE, center, ring, tier.ordinal());
                world.method_8396(null, origin, class_3417.field_28030, class_3419.field_15245,
                        0.6f, 0.6f + world.field_9229.method_43057() * 0.2f);
            }
        }

        /** Damages and lifts living entities in a rising spike's cell, sparing the caster. */
        private void gore(class_3218 world, MoManaConfig.Dripstone cfg, class_2338 at) {
            // The hit box is the spike's cell grown by 0.1, 0.6 and 0.1 on the three axes, so
            // entities just above it are caught.
            class_238 box = new class_238(at).method_1009(0.1, 0.6, 0.1);
            double damage = cfg.waveDamage * (tier == ManipulationTier.III ? 1.8 : 1.0);
            for (class_1297 entity : world.method_8333(null, box, e -> e instanceof class_1309)) {
                // Only the caster's own UUID is spared; a null caster spares nobody.
                if (caster != null && caster.equals(entity.method_5667())) continue;
                SpellEffects.damage(entity, ModDamageTypes.source(world, ModDamageTypes.CONDENSE, null), damage);
                // The lift is set by config waveLift and acts on the vertical axis only.
                entity.method_5762(0.0, cfg.waveLift, 0.0);
                entity.field_6037 = true;
            }
        }
    }

    // --- shared ----------------------------------------------------------------------

    private static class_2680 spike(ManipulationTier tier, boolean hanging) {
        return ModBlocks.DRIPSTONE.get().method_9564()
                .method_11657(ConjuredDripstoneBlock.HANGING, hanging)
                .method_11657(ConjuredDripstoneBlock.TIER, tier.ordinal() + 1);
    }

    /** First solid top at or below {@code from} (scanning a few blocks down across slopes). */
    @Nullable
    private static class_2338 groundUnder(class_3218 world, class_2338 from) {
        class_2338.class_2339 cursor = from.method_25503();
        // Tests from one above from down to GROUND_REACH below, highest first, so the topmost cell
        // that passes method_26212 with a method_45474 cell above it wins: from y 64 it tests y 65
        // down to 60.
        for (int dy = 1; dy >= -GROUND_REACH; dy--) {
            cursor.method_10103(from.method_10263(), from.method_10264() + dy, from.method_10260());
            // Positions flagged by method_31606 are skipped rather than ending the scan, unlike in
            // floorUnder.
            if (world.method_31606(cursor)) continue;
            if (world.method_8320(cursor).method_26212(world, cursor)
                    && world.method_8320(cursor.method_10084()).method_45474()) {
                // The reused cursor is converted with method_10062 before it is returned.
                return cursor.method_10062();
            }
        }
        return null;
    }

}
