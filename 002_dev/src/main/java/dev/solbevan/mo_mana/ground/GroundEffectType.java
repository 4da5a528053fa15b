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

    /** The opacity a cell of this ground is painted at once it has spread there and before it fades. */
    public float settledAlpha() {
        return switch (this) {
            case WET -> 0.7F;
            case FROZEN -> 0.9F;
            case BURNING -> 0.85F;
            case DESTABILIZED -> 0.8F;
        };
    }
}
