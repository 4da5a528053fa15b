/*
 * Walks a summon back to its summoner while it has no live target, starting beyond the start
 * distance and stopping once within the stop distance. Each tick it looks at the summoner; every
 * tenth tick it either re-paths or, beyond the teleport distance, tries to place the mob two
 * blocks behind the summoner. The summoner found in method_6264 stays in owner for the whole run
 * and is dropped in method_6270.
 */
package dev.solbevan.mo_mana.entity.goal;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.SummonOrder;
import dev.solbevan.mo_mana.entity.SummonedEntity;

import java.util.EnumSet;

import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1352;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;

import org.jetbrains.annotations.Nullable;

/**
 * A summon with nothing to fight keeps up with its summoner: it starts walking beyond
 * {@code conjuration.summonFollowStartDistance}, stops within {@code summonFollowStopDistance}, and
 * is moved beside the summoner beyond {@code summonTeleportDistance}. A HOLD order keeps it put.
 */
public class FollowSummonerGoal extends class_1352 {
    private final class_1308 mob;
    /**
     * method_6266 checks findOwner() still returns this same entity, so a HOLD order or a summoner
     * turning spectator ends the run.
     */
    @Nullable
    private class_1297 owner;
    /**
     * Tick countdown to the next path or teleport attempt.
     */
    private int repathIn;

    public FollowSummonerGoal(class_1308 mob) {
        this.mob = mob;
        method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        MoManaConfig.Conjuration cfg = MoManaConfig.get().conjuration;
        owner = findOwner();
        // Squared distances: with a start distance of 6, a mob 7 blocks off (49 > 36) starts
        // following.
        return owner != null && !hasFight()
                && mob.method_5858(owner) > cfg.summonFollowStartDistance * cfg.summonFollowStartDistance;
    }

    @Override
    public boolean method_6266() {
        MoManaConfig.Conjuration cfg = MoManaConfig.get().conjuration;
        // With start 6 and stop 2, the mob begins beyond 6 blocks and keeps walking until within
        // 2, so it does not start and stop at one edge.
        return owner != null && owner.method_5805() && findOwner() == owner && !hasFight()
                && mob.method_5858(owner) > cfg.summonFollowStopDistance * cfg.summonFollowStopDistance;
    }

    @Override
    public void method_6269() {
        // Zero makes the first method_6268 call fall through at once and path immediately.
        repathIn = 0;
    }

    @Override
    public void method_6270() {
        owner = null;
        // Stops the path so the mob does not keep walking once the goal ends.
        mob.method_5942().method_6340();
    }

    @Override
    public void method_6268() {
        MoManaConfig.Conjuration cfg = MoManaConfig.get().conjuration;
        mob.method_5988().method_6226(owner, 10.0F, 40.0F);
        if (--repathIn > 0) {
            return;
        }
        repathIn = 10;
        if (mob.method_5858(owner) > cfg.summonTeleportDistance * cfg.summonTeleportDistance) {
            // Lands a little behind the summoner, on the summoner's level, when there is room and ground there.
            class_243 back = owner.method_5720().method_18805(1.0, 0.0, 1.0);
            // Facing along +x lands the mob at the summoner's position minus (2, 0, 0); facing
            // straight up or down leaves almost no flat vector, so the summoner's own position is
            // used.
            class_243 at = owner.method_19538().method_1020(back.method_1027() < 1.0e-6 ? class_243.field_1353
                    : back.method_1029().method_1021(2.0));
            // Shifts the mob's box by the offset to the landing point.
            class_238 box = mob.method_5829().method_997(at.method_1020(mob.method_19538()));
            // Requires the box itself to be clear and the box one block lower to be blocked,
            // meaning there is ground underfoot.
            if (mob.method_37908().method_8587(mob, box)
                    && !mob.method_37908().method_8587(mob, box.method_989(0.0, -1.0, 0.0))) {
                mob.method_5942().method_6340();
                mob.method_5808(at.field_1352, at.field_1351, at.field_1350, mob.method_36454(), mob.method_36455());
                return;
            }
        }
        // Reached when no teleport is needed or the landing spot failed.
        mob.method_5942().method_6335(owner, cfg.summonFollowSpeed);
    }

    /** A summon fights rather than follows while it has a live target. */
    private boolean hasFight() {
        class_1309 target = mob.method_5968();
        // A dead target left in place does not stop following.
        return target != null && target.method_5805();
    }

    @Nullable
    private class_1297 findOwner() {
        SummonedEntity summon = (SummonedEntity) mob;
        if (!summon.mo_mana$isSummon() || summon.mo_mana$getOrder() == SummonOrder.HOLD
                || !(mob.method_37908() instanceof class_3218 level)) {
            return null;
        }
        class_1297 found = DefendSummonerGoal.summoner(level, summon.mo_mana$getSummonerUuid());
        return found != null && found.method_5805() && !found.method_7325() ? found : null;
    }
}
