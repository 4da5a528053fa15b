package dev.solbevan.mo_mana.casting;

/** Carried by every player (see the player mixin): the held spell and its queue. */
public interface HeldSpellHolder {
    HeldSpell mo_mana$getHeldSpell();
}
