package dev.solbevan.mo_mana.item;

/** Duck interface added to every player by PlayerTattoosMixin: the tattoos they bear. */
public interface TattooHolder {
    TattooData mo_mana$getTattoos();
}
