package dev.solbevan.mo_mana.rune;

/** Duck interface added to server players by ServerPlayerEntityMixin: their rune knowledge. */
public interface RuneKnowledgeHolder {
    RuneKnowledge mo_mana$getRuneKnowledge();
}
