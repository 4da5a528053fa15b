package dev.solbevan.mo_mana.ground;

/** What a ground field turns the surface into. */
public enum GroundEffectType {
    /** Puddled water (Liquefy). */
    WET,
    /** Ice (Extract). */
    FROZEN,
    /** Embers and flame (Ignite). */
    BURNING,
    /** Energized water (Destabilize over wet ground). */
    DESTABILIZED;

    /** Whether the ground is water, charged or not: the ground that conducts. */
    public boolean isWater() {
        return this == WET || this == DESTABILIZED;
    }
}
