package dev.solbevan.mo_mana.casting;

/** Carried by every player (see the player mixin): the last composed spell, for recasting. */
public interface RecastMemoryHolder {
    RecastMemory mo_mana$getRecastMemory();
}
