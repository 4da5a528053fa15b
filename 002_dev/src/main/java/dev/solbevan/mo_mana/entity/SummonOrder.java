package dev.solbevan.mo_mana.entity;

/**
 * A summon's standing order. Saved by ordinal, so constants are only ever appended.
 */
public enum SummonOrder {
    /** Stay near the summoner and defend them. */
    FOLLOW,
    /** Attack one named target. */
    FOCUS,
    /** Stay at the position the order was given at. */
    HOLD;

    /** The order with this ordinal; anything unknown reads as FOLLOW. */
    public static SummonOrder byId(int id) {
        SummonOrder[] values = values();
        return id >= 0 && id < values.length ? values[id] : FOLLOW;
    }
}
