package dev.solbevan.mo_mana.casting;

/**
 * The stages of composing a spell, in drawing order. The ordinal goes over the wire, so the order
 * is part of the protocol.
 */
public enum CastStage {
    IDLE,
    DRAWING_MANIPULATION,
    SELECTING_MANA,
    DRAWING_FORM,
    PREPARING;

    /** Any stage but {@link #IDLE}. */
    public boolean isActive() {
        return this != IDLE;
    }

    /** The stages where the player draws a rune on the pad. */
    public boolean isDrawing() {
        return this == DRAWING_MANIPULATION || this == DRAWING_FORM;
    }
}
