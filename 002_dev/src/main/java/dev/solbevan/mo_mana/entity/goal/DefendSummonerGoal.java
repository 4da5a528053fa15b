/*
 * Picks an attack target for a summoned mob and hands it over in one step. method_6264 does the
 * choosing. A live focus under a FOCUS order comes first. Otherwise it tries whoever last hurt the
 * summoner, then whatever the summoner last struck, each looked at once per new hurt or attack
 * timestamp. The pick waits in candidate until method_6269 sets it on the mob and clears it.
 */
package dev.solbevan.mo_mana.entity.goal;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.SummonOrder;
import dev.solbevan.mo_mana.entity.SummonedEntity;
import dev.solbevan.mo_mana.entity.Summons;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1352;
import net.minecraft.class_3218;
import net.minecraft.class_5134;

import org.jetbrains.annotations.Nullable;

/**
 * A summon's target choice: the focus of a FOCUS order; otherwise whoever last hurt the summoner
 * ({@code conjuration.summonsDefendSummoner}) or whatever the summoner last struck
 * ({@code conjuration.summonsAssistSummoner}). Picks once and hands the target to the mob.
 */
public class DefendSummonerGoal extends class_1352 {
    private final class_1308 mob;
    /**
     * Last seen values of the summoner's method_6117 and method_6083; a changed value marks a
     * fresh hurt or strike worth reacting to.
     */
    private int seenHurtTime;
    private int seenAttackTime;
    @Nullable
    private class_1309 candidate;

    public DefendSummonerGoal(class_1308 mob) {
        this.mob = mob;
        method_6265(EnumSet.of(class_1352.class_4134.field_18408));
    }

    @Override
    public boolean method_6264() {
        // Cleared on every poll so a pick from an earlier poll never reaches method_6269.
        candidate = null;
        SummonedEntity summon = (SummonedEntity) mob;
        if (!summon.mo_mana$isSummon() || !(mob.method_37908() instanceof class_3218 level)) {
            return false;
        }
        // Under FOCUS this branch always returns, so a focused summon never falls back to
        // defending or assisting; a focus already targeted, dead or invalid gives false.
        if (summon.mo_mana$getOrder() == SummonOrder.FOCUS && summon.mo_mana$getFocusTarget() != null) {
            if (level.method_14190(summon.mo_mana$getFocusTarget()) instanceof class_1309 focus
                    && focus != mob.method_5968() && valid(focus, null)) {
                candidate = focus;
            }
            return candidate != null;
        }
        if (!(summoner(level, summon.mo_mana$getSummonerUuid()) instanceof class_1309 owner)) {
            return false;
        }
        MoManaConfig.Conjuration cfg = MoManaConfig.get().conjuration;
        // The timestamp is stored before the check, so an attacker that fails it is not tried
        // again until the summoner is hurt anew.
        if (cfg.summonsDefendSummoner && owner.method_6117() != seenHurtTime) {
            seenHurtTime = owner.method_6117();
            if (valid(owner.method_6065(), owner)) {
                candidate = owner.method_6065();
            }
        }
        // Only tried when defending found nothing, so defence wins over assistance.
        if (candidate == null && cfg.summonsAssistSummoner && owner.method_6083() != seenAttackTime) {
            seenAttackTime = owner.method_6083();
            if (valid(owner.method_6052(), owner)) {
                candidate = owner.method_6052();
            }
        }
        return candidate != null && candidate != mob.method_5968();
    }

    @Override
    public boolean method_6266() {
        // Always false, so the goal ends right after handing over its target.
        return false;
    }

    @Override
    public void method_6269() {
        mob.method_5980(candidate);
        candidate = null;
    }

    private boolean valid(@Nullable class_1309 target, @Nullable class_1309 owner) {
        // Distances are compared squared: a range of 16 allows 256, so a target 17 blocks away
        // (289) is refused.
        double range = mob.method_45325(class_5134.field_23717);
        return target != null && target != owner && target != mob && target.method_5805() && !target.method_7325()
                && !Summons.isFriendly(mob, target) && mob.method_5858(target) <= range * range;
    }

    /**
     * Shared with FollowSummonerGoal; a null id skips the lookup.
     */
    @Nullable
    static class_1297 summoner(class_3218 level, @Nullable UUID id) {
        return id == null ? null : level.method_14190(id);
    }
}
