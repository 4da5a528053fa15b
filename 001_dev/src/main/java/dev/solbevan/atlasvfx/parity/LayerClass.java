package dev.solbevan.atlasvfx.parity;

/**
 * What kind of drawing a layer does for an entity.
 */
public enum LayerClass {
    /**
     * Declaration order is also the order counts() reports in, because it fills an EnumMap.
     */
    SURFACE,
    TRANSLUCENT_SURFACE,
    EFFECT_OVERLAY,
    UNKNOWN
}
