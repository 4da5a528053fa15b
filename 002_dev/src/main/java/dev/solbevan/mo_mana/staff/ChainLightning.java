/*
 * Fires a bolt that chains between living targets, one jump at a time. onRelease picks the first
 * target, either the locked one or the first along the view ray; with none, it only draws an arc
 * and returns. Otherwise it builds a Chain and runs its first jump at once, and keeps the chain in
 * CHAINS only if more jumps should follow. After that, tick counts down each chain's wait and
 * calls jump again, so registerLifecycleHooks must be hooked up for any jump past the first to
 * happen. Each jump picks the nearest unstruck target in range that a block ray can reach, and
 * hits it for less damage than the jump before.
 */
package dev.solbevan.mo_mana.staff;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.SummonedEntity;
import dev.solbevan.mo_mana.item.SpellSchool;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.sound.SpellSounds;
import dev.solbevan.mo_mana.spell.ModDamageTypes;
import dev.solbevan.mo_mana.spell.SpellEffects;
import dev.solbevan.mo_mana.spell.SpellFx;
import dev.solbevan.mo_mana.spell.SpellMagnitude;
import dev.solbevan.mo_mana.spell.SpellScaling;
import dev.solbevan.mo_mana.spell.StatusTags;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1675;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_3966;

import org.jetbrains.annotations.Nullable;

/**
 * A destabilize staff move: a bolt that jumps from target to target.
 *
 * <p>Each jump damages and afflicts its target, with damage falling off per
 * jump. Jumps are spaced by a configured delay; chains in flight are kept in
 * {@link #CHAINS}, advanced by the server tick and cleared on shutdown.
 */
public final class ChainLightning implements StaffSpell {
    public static final class_2960 ID = MoMana.id("chain_lightning");

    private static final ManipulationTier TIER = ManipulationTier.II;

    /** Chains still jumping, advanced each server tick. */
    private static final List<Chain> CHAINS = new ArrayList<>();

    @Override
    public class_2960 id() {
        return ID;
    }

    @Override
    public SpellSchool school() {
        return SpellSchool.DESTABILIZE;
    }

    @Override
    public ChargeProfile profile() {
        return ChargeProfile.WIND_UP;
    }

    @Override
    public List<class_2561> description() {
        // The count is clamped to at least 1, the same way Chain clamps maxStrikes, so the shown
        // number matches the real jump limit.
        return List.of(class_2561.method_43469(
                "staff_spell.mo_mana.chain_lightning.desc",
                Math.max(1, MoManaConfig.get().staves.chainLightning.maxTargets)
        ));
    }

    @Override
    public void onRelease(StaffCast cast) {
        class_3222 caster = cast.caster();
        class_3218 world = cast.world();
        MoManaConfig.ChainLightning cfg = MoManaConfig.get().staves.chainLightning;

        // The bolt starts just in front of and below the eyes.
        class_243 look = cast.look();
        class_243 hand = caster.method_33571().method_1019(look.method_1021(0.6)).method_1023(0.0, 0.35, 0.0);

        // The locked target is searched within the same range as the view-ray fallback.
        class_1309 first = cast.target(cfg.range);
        if (first == null) {
            // No locked target: fall back to whatever lies along the view ray.
            first = inLine(caster, cfg.range);
        }
        // The cast sound plays before the miss check, so it is heard even when no target is found.
        SpellSounds.cast(world, hand, ManaManipulations.DESTABILIZE, TIER);

        if (first == null) {
            // Nothing to hit: draw the arc to where the look ray ends.
            class_243 end = caster.method_33571().method_1019(look.method_1021(cfg.range));
            class_3965 block = world.method_17742(new class_3959(
                    caster.method_33571(), end,
                    class_3959.class_3960.field_17558,
                    class_3959.class_242.field_1348, caster
            ));
            // If the ray finds no block, the arc runs the full range to end; otherwise it stops at
            // the block hit.
            class_243 ground = block.method_17783() == class_239.class_240.field_1333
                    ? end : block.method_17784();
            SpellFx.arc(world, ManaManipulations.DESTABILIZE, hand, ground, 1);
            return;
        }

        SpellMagnitude magnitude = SpellMagnitude.of(
                cast.power(), ManaManipulations.DESTABILIZE, TIER
        );
        // The damage is worked out once here. Each jump scales this base by its own falloff share
        // and by the target's status tags.
        double damage = SpellScaling.damage(
                magnitude.damage(), ManaManipulations.DESTABILIZE.damageMultiplier()
        ) * Math.max(0.0, cfg.damageMultiplier);

        Chain chain = new Chain(world, caster, magnitude, damage, hand, first);
        // The first jump runs inside the release, so the first target is hit at once and the delay
        // applies only to later jumps. A chain whose first jump already ends it, for example when
        // maxTargets is 1 or the target is dead, is never stored.
        if (chain.jump()) {
            CHAINS.add(chain);
        }
    }

    /**
     * The first living spell target along the caster's view ray; the ray
     * stops at the first solid block.
     */
    @Nullable
    private static class_1309 inLine(class_3222 caster, double range) {
        class_243 eyes = caster.method_33571();
        class_243 end = eyes.method_1019(caster.method_5828(1.0F).method_1021(range));
        class_3965 block = caster.method_37908().method_17742(new class_3959(
                eyes, end, class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, caster
        ));
        class_243 stop = block.method_17783() == class_239.class_240.field_1333
                ? end : block.method_17784();

        // The search box is the caster's box stretched along the ray to the stop point and grown
        // by 1 on every side. The squared distance limit then keeps hits between the eyes and the
        // first block.
        class_238 box = caster.method_5829()
                .method_18804(stop.method_1020(eyes))
                .method_1014(1.0);
        class_3966 hit = class_1675.method_18075(
                caster, eyes, stop, box,
                entity -> entity instanceof class_1309 && entity.method_5805()
                        && !entity.method_7325() && entity.method_5863()
                        && SpellEffects.isSpellTarget(entity),
                stop.method_1025(eyes)
        );
        // Returns null when nothing matches or the hit is not a living entity, and onRelease then
        // takes the miss branch.
        return hit != null && hit.method_17782() instanceof class_1309 living ? living : null;
    }

    public static void registerLifecycleHooks() {
        TickEvent.SERVER_POST.register(server -> tick());
        LifecycleEvent.SERVER_STOPPING.register(server -> CHAINS.clear());
    }

    private static void tick() {
        if (CHAINS.isEmpty()) {
            return;
        }
        Iterator<Chain> chains = CHAINS.iterator();
        while (chains.hasNext()) {
            Chain chain = chains.next();
            // The wait is decremented before the test. With a delay of 1 the chain jumps on the
            // very next server tick, and with a delay of 3 on the third tick.
            if (--chain.wait > 0) {
                continue;
            }
            // Removing through the iterator lets finished chains drop out during the same pass
            // that advanced them.
            if (!chain.jump()) {
                chains.remove();
            }
        }
    }

    /** One release's sequence of jumps. */
    private static final class Chain {
        private final class_3218 world;
        private final class_3222 caster;
        private final SpellMagnitude magnitude;
        /**
         * Holds the UUID of every entity already hit, the first target included, so nearest never
         * returns to one of them.
         */
        private final Set<UUID> struck = new HashSet<>();
        private final int maxStrikes;
        private final double falloff;
        private final double jumpRange;
        private final int delay;

        /**
         * The base damage is never reduced. Falloff is applied per jump through share, so changing
         * falloff changes every later hit.
         */
        private double damage;
        /**
         * Where the next arc and the next nearest search start: the hand point at first, then the
         * midpoint of each target hit.
         */
        private class_243 from;
        /**
         * Set only for the first jump. jump clears it, so every later target comes from nearest.
         */
        @Nullable private class_1309 next;
        private int strikes;
        private int wait;

        Chain(
                class_3218 world,
                class_3222 caster,
                SpellMagnitude magnitude,
                double damage,
                class_243 from,
                class_1309 first
        ) {
            MoManaConfig.ChainLightning cfg = MoManaConfig.get().staves.chainLightning;
            this.world = world;
            this.caster = caster;
            this.magnitude = magnitude;
            this.damage = damage;
            this.from = from;
            this.next = first;
            this.maxStrikes = Math.max(1, cfg.maxTargets);
            // The falloff is clamped to 0..1. At 1 every jump after the first gets share 0,
            // because 0^0 is 1 but 0^1 is 0.
            this.falloff = Math.max(0.0, Math.min(1.0, cfg.falloffPerJump));
            this.jumpRange = Math.max(0.0, cfg.jumpRange);
            this.delay = Math.max(1, cfg.jumpDelayTicks);
        }

        /** @return whether another jump should follow. */
        boolean jump() {
            // A queued or found target that has died or been removed since it was chosen ends the
            // chain without a hit.
            class_1309 target = next != null ? next : nearest();
            next = null;
            if (target == null || !target.method_5805() || target.method_31481()) {
                return false;
            }

            class_243 at = midpoint(target);
            boolean first = strikes == 0;
            SpellFx.arc(world, ManaManipulations.DESTABILIZE, from, at, first ? 2 : 1);
            SpellFx.pulse(world, ManaManipulations.DESTABILIZE, at, first ? 0.9 : 0.6);

            // The share shrinks by the falloff each strike. With falloff 0.25 and a base damage of
            // 10, the third hit (strikes 2) gets 0.5625 of it, so 5.625 before status tags.
            double share = Math.pow(1.0 - falloff, strikes);
            // Status tags on the target scale destabilize damage.
            double tags = StatusTags.damageMultiplier(
                    "destabilize", StatusTags.of(target)
            );
            SpellEffects.damage(
                    target,
                    ModDamageTypes.source(world, ModDamageTypes.DESTABILIZE, caster),
                    damage * share * tags
            );
            // The affliction is scaled by the same share, so later targets are afflicted less as
            // well as damaged less.
            ManaManipulations.DESTABILIZE.afflict(world, caster, target, magnitude, share);
            SpellSounds.impact(
                    world, at, ManaManipulations.DESTABILIZE,
                    first ? TIER : ManipulationTier.I
            );

            struck.add(target.method_5667());
            from = at;
            strikes++;
            // The wait resets after every successful jump, and tick counts it down.
            wait = delay;
            // With maxTargets 3 this returns true after the first and second strikes and false
            // after the third, so the chain hits at most three targets.
            return strikes < maxStrikes;
        }

        /** The closest eligible target within jump range of the last hit. */
        @Nullable
        private class_1309 nearest() {
            // The cube has side 2*jumpRange, centred on the last hit. bestDistance starts at
            // jumpRange squared, so targets in the cube's corners, beyond the sphere, are still
            // left out.
            class_238 box = class_238.method_30048(from, jumpRange * 2.0, jumpRange * 2.0, jumpRange * 2.0);
            class_1309 best = null;
            double bestDistance = jumpRange * jumpRange;

            for (class_1297 candidate : world.method_8333(
                    caster, box,
                    entity -> entity instanceof class_1309
                            && entity.method_5805() && !entity.method_7325()
                            && SpellEffects.isSpellTarget(entity)
                            && !struck.contains(entity.method_5667())
                            && !ownSummon(entity)
            )) {
                class_243 to = midpoint(candidate);
                double distance = to.method_1025(from);
                // Distances are compared squared, matching the starting bestDistance. On a tie the
                // later candidate replaces the earlier one, because only a strictly greater
                // distance is skipped.
                if (distance > bestDistance || !clear(to)) {
                    continue;
                }
                bestDistance = distance;
                best = (class_1309) candidate;
            }
            return best;
        }

        /** The caster's own summons never take the bolt. */
        private boolean ownSummon(class_1297 entity) {
            return entity instanceof SummonedEntity summoned
                    && caster.method_5667().equals(summoned.mo_mana$getSummonerUuid());
        }

        /** A solid block between the last hit and the candidate blocks the jump. */
        private boolean clear(class_243 to) {
            // The ray runs from the last hit point to the candidate's midpoint, so the same raised
            // points are used on both ends.
            return world.method_17742(new class_3959(
                    from, to, class_3959.class_3960.field_17558,
                    class_3959.class_242.field_1348, caster
            )).method_17783() == class_239.class_240.field_1333;
        }

        /**
         * jump and nearest both use this point, so the arc end, the pulse, the distance test and
         * the line-of-sight ray agree. It is raised by 0.55 times the value from method_17682.
         */
        private static class_243 midpoint(class_1297 entity) {
            return entity.method_19538().method_1031(0.0, entity.method_17682() * 0.55, 0.0);
        }
    }
}
