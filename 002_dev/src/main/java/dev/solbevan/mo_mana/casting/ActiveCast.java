/*
 * Holds the local player's spell while it is composed: a session id and queueing flag fixed at
 * construction, plus the stage, rune, form and chosen mana that callers change as drawing moves
 * on. The stage starts at IDLE, and the rune and form start null. No setter here checks that the
 * stage order is kept.
 */
package dev.solbevan.mo_mana.casting;

import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.rune.RuneDefinition;

import org.jetbrains.annotations.Nullable;

/** The local player's composition in progress: stage, drawn rune, chosen mana and form. */
public final class ActiveCast {
    private final int sessionId;
    private final boolean queueing;
    private CastStage stage = CastStage.IDLE;
    private @Nullable RuneDefinition rune;
    private @Nullable SpellForm form;
    /**
     * Stays 0.0 until setSelectedMana is called.
     */
    private double selectedMana;

    public ActiveCast(int sessionId, long startedMs, boolean queueing) {
        this.sessionId = sessionId;
        this.queueing = queueing;
    }

    public int sessionId() {
        return sessionId;
    }

    public boolean queueing() {
        return queueing;
    }

    public CastStage stage() {
        return stage;
    }

    public void setStage(CastStage stage) {
        this.stage = stage;
    }

    public @Nullable RuneDefinition rune() {
        return rune;
    }

    /**
     * Passing null clears the drawn rune, the same as a fresh cast.
     */
    public void setRune(@Nullable RuneDefinition rune) {
        this.rune = rune;
    }

    public @Nullable SpellForm form() {
        return form;
    }

    public void setForm(@Nullable SpellForm form) {
        this.form = form;
    }

    public double selectedMana() {
        return selectedMana;
    }

    public void setSelectedMana(double selectedMana) {
        this.selectedMana = selectedMana;
    }
}
