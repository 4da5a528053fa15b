package dev.solbevan.atlasvfx.character;

import java.util.EnumSet;
import java.util.Set;

/**
 * Broad categories of rendered character layers, used by {@link Substitution}s to decide which
 * parts they reskin.
 */
public enum BodyPart {
    SKIN,
    ARMOR,
    CAPE,
    ELYTRA,
    HEAD,
    HELD,
    ATTACHMENT,
    /**
     * OTHER is what BodyParts returns when no class on a renderer's superclass chain is
     * registered. It is part of WORN, so worn-part looks also reskin unknown layers.
     */
    OTHER,
    /** First-person arm and sleeve, kept apart from SKIN. */
    ARM;

    /** Everything worn on the body: skin, armor, cape, elytra, head, unknown layers and the
     *  first-person arm. Held items and attachments are left out. */
    public static final Set<BodyPart> WORN = Set.copyOf(
            EnumSet.of(SKIN, ARMOR, CAPE, ELYTRA, HEAD, OTHER, ARM));

    /** Just the body's skin layers and the first-person arm. */
    public static final Set<BodyPart> SKIN_ONLY = Set.copyOf(
            EnumSet.of(SKIN, ARM));
}
