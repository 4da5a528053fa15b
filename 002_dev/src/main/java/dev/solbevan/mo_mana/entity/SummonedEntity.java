package dev.solbevan.mo_mana.entity;

import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

/**
 * Summon state carried by every mob (see MobEntityMixin). A mob is a summon only while it has a
 * summoner.
 */
public interface SummonedEntity {
    @Nullable UUID mo_mana$getSummonerUuid();

    @Nullable class_2960 mo_mana$getSummonManipulation();

    int mo_mana$getRemainingTicks();

    void mo_mana$setRemainingTicks(int ticks);

    /** Turns the mob into a summon of {@code summoner} for {@code lifetimeTicks}. */
    void mo_mana$makeSummon(UUID summoner, class_2960 manipulationId, int lifetimeTicks);

    /** Ends the summon with its dispersal burst. */
    void mo_mana$dismiss();

    SummonOrder mo_mana$getOrder();

    void mo_mana$setOrder(SummonOrder order, @Nullable UUID focusTarget);

    @Nullable UUID mo_mana$getFocusTarget();

    @Nullable class_2338 mo_mana$getHoldPos();

    /** Every mob implements this interface; only one with a summoner is a summon. */
    default boolean mo_mana$isSummon() {
        return mo_mana$getSummonerUuid() != null;
    }
}
