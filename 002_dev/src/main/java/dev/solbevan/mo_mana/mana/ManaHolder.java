package dev.solbevan.mo_mana.mana;

/** Duck interface added to every living entity by LivingEntityMixin: its mana pool. */
public interface ManaHolder {
    ManaData mo_mana$getManaData();
}
