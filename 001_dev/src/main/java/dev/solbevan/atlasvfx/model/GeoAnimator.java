package dev.solbevan.atlasvfx.model;

import net.minecraft.class_1309;

/** Picks which clips a model plays, once a tick, from what its entity is doing. */
@FunctionalInterface
public interface GeoAnimator {
    void tick(class_1309 entity, GeoAnimationState state);
}
