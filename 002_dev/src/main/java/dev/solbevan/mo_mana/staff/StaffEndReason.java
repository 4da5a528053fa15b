package dev.solbevan.mo_mana.staff;

/** Why a charged staff cast is being concluded (see {@link StaffSpell#onEnd}). */
public enum StaffEndReason {
    /** Use key released. */
    RELEASED,

    /** Natural completion of the cast. */
    COMPLETED,

    /** The caster lost line of sight to its target. */
    LOST_SIGHT,

    /** The caster could no longer pay the mana for the cast. */
    OUT_OF_MANA,

    /** The cast stopped being allowed while it was running. */
    INVALIDATED
}
