package dev.solbevan.mo_mana.client.fx;

import dev.solbevan.atlasvfx.FxDensity;

/**
 * The FX mod's tuning: the single density that effects scale their particle counts by.
 */
public final class MoManaFx {

    /** The single density setting. */
    public static final FxDensity DENSITY = FxDensity.FULL;

    private MoManaFx() {
    }

    /** The effective density, used to scale how many particles an effect spawns. */
    public static float density() {
        // Every effect reads density through here, so the counts change along with the one
        // setting.
        return DENSITY.effective();
    }
}
