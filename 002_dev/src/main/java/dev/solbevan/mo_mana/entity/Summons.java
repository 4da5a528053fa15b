package dev.solbevan.mo_mana.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1676;
import net.minecraft.class_3218;

import org.jetbrains.annotations.Nullable;

/** Queries over summons: whose they are, who they spare, and the orders given to them. */
public final class Summons {
    private Summons() {
    }

    /** Whether {@code entity} is a live summon of {@code owner}; a null owner owns nothing. */
    public static boolean isSummonOf(class_1297 entity, @Nullable UUID owner) {
        return owner != null && entity instanceof SummonedEntity summon && summon.mo_mana$isSummon()
                && owner.equals(summon.mo_mana$getSummonerUuid());
    }

    /** The summoner and the summoner's other summons are friends of a summon; nothing is a friend of a free mob. */
    public static boolean isFriendly(class_1308 summon, class_1297 other) {
        UUID owner = ((SummonedEntity) summon).mo_mana$getSummonerUuid();
        if (owner == null || other == summon) {
            return owner != null;
        }
        return owner.equals(other.method_5667()) || isSummonOf(other, owner);
    }

    /** Every living summon of {@code owner} in the level. */
    public static List<class_1308> summonsOf(class_3218 level, UUID owner) {
        List<class_1308> summons = new ArrayList<>();
        for (class_1297 entity : level.method_27909()) {
            if (entity instanceof class_1308 mob && mob.method_5805() && isSummonOf(mob, owner)) {
                summons.add(mob);
            }
        }
        return summons;
    }

    /**
     * Gives {@code order} to {@code only}, or to every summon of {@code owner} when it is null, and
     * returns how many took it. A FOCUS order also turns them on the focus at once.
     */
    public static int order(class_3218 level, UUID owner, @Nullable class_1308 only, SummonOrder order,
            @Nullable UUID focus) {
        List<class_1308> minions = only != null ? (isSummonOf(only, owner) ? List.of(only) : List.of())
                : summonsOf(level, owner);
        class_1297 target = focus == null ? null : level.method_14190(focus);
        for (class_1308 minion : minions) {
            ((SummonedEntity) minion).mo_mana$setOrder(order, focus);
            if (order == SummonOrder.FOCUS && target instanceof class_1309 living) {
                minion.method_5980(living);
            }
        }
        return minions.size();
    }

    /** The summon behind a hit: the attacker itself, or the summon that shot the projectile. */
    @Nullable
    public static SummonedEntity responsibleSummon(@Nullable class_1297 attacker, @Nullable class_1297 direct) {
        if (attacker instanceof SummonedEntity summon && summon.mo_mana$isSummon()) {
            return summon;
        }
        if (direct instanceof SummonedEntity summon && summon.mo_mana$isSummon()) {
            return summon;
        }
        if (direct instanceof class_1676 projectile && projectile.method_24921() instanceof SummonedEntity summon
                && summon.mo_mana$isSummon()) {
            return summon;
        }
        return null;
    }
}
