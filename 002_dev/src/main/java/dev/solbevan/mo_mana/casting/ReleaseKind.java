package dev.solbevan.mo_mana.casting;

import dev.solbevan.mo_mana.form.SpellForm;

/**
 * How the arms release a spell: a throw sends it away, a flourish opens it around the caster or
 * sets it down. The ordinal goes over the wire.
 */
public enum ReleaseKind {
    THROW,
    FLOURISH;

    /** Forms that leave the hand (projectile, blast) are thrown; the rest are flourished. */
    public static ReleaseKind of(SpellForm form) {
        String path = form.id().method_12832();
        return path.equals("projectile") || path.equals("blast") ? THROW : FLOURISH;
    }

    /** The kind at an ordinal; an unknown ordinal falls back to {@link #THROW}. */
    public static ReleaseKind fromOrdinal(int ordinal) {
        ReleaseKind[] all = values();
        return ordinal >= 0 && ordinal < all.length ? all[ordinal] : THROW;
    }
}
