package dev.solbevan.atlasvfx.character;

import dev.solbevan.atlasvfx.model.ModelReplacement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * What a character looks like right now: stacked {@link OverlayPass}es, an optional
 * {@link Substitution} (which swaps or overdraws layers per its mode) and an optional model
 * replacement. Values are immutable. {@link #NONE} is the empty effect: no overlays, no
 * substitution, no replacement.
 */
public record CharacterEffect(
        List<OverlayPass> overlays,
        @Nullable Substitution substitution,
        Mode mode,
        @Nullable ModelReplacement replacement
) {

    /**
     * How a substitution is applied: {@link #SUBSTITUTE} swaps the materials of the body's
     * layers; {@link #OVERDRAW} leaves them and draws the substitution's overdraw passes on top.
     */
    public enum Mode { SUBSTITUTE, OVERDRAW }

    /**
     * Mode is irrelevant here, because there is no substitution to apply it to.
     */
    public static final CharacterEffect NONE =
            new CharacterEffect(List.of(), null, Mode.SUBSTITUTE, null);

    public CharacterEffect {
        // This is a defensive copy. List.copyOf throws on a null list or a null element.
        overlays = List.copyOf(overlays);
        // A null mode becomes SUBSTITUTE, so mode() is never null.
        mode = mode == null ? Mode.SUBSTITUTE : mode;
    }

    /** No replacement. */
    public CharacterEffect(List<OverlayPass> overlays, @Nullable Substitution substitution, Mode mode) {
        this(overlays, substitution, mode, null);
    }

    public static CharacterEffect overlays(OverlayPass... passes) {
        return new CharacterEffect(List.of(passes), null, Mode.SUBSTITUTE, null);
    }

    public static CharacterEffect substitute(Substitution substitution) {
        return new CharacterEffect(List.of(), substitution, Mode.SUBSTITUTE, null);
    }

    public static CharacterEffect replace(ModelReplacement replacement) {
        return new CharacterEffect(List.of(), null, Mode.SUBSTITUTE, replacement);
    }

    public CharacterEffect withOverlays(List<OverlayPass> passes) {
        return new CharacterEffect(passes, substitution, mode, replacement);
    }

    public CharacterEffect withSubstitution(@Nullable Substitution look) {
        return new CharacterEffect(overlays, look, mode, replacement);
    }

    public CharacterEffect withMode(Mode other) {
        return new CharacterEffect(overlays, substitution, other, replacement);
    }

    public CharacterEffect withReplacement(@Nullable ModelReplacement other) {
        return new CharacterEffect(overlays, substitution, mode, other);
    }

    /**
     * Mode is ignored: an effect that has only a mode counts as empty.
     */
    public boolean isEmpty() {
        return overlays.isEmpty() && substitution == null && replacement == null;
    }

    /** Stacks another effect on top: overlays concatenate (this first, then other); the
     *  receiver's substitution and mode win when it has a substitution, otherwise the other's
     *  are taken; likewise the receiver's replacement wins when present. */
    public CharacterEffect and(CharacterEffect other) {
        // An empty operand returns the other one unchanged, so the result keeps that operand's
        // mode.
        if (other.isEmpty()) return this;
        if (this.isEmpty()) return other;
        List<OverlayPass> passes = new ArrayList<>(overlays);
        passes.addAll(other.overlays);
        ModelReplacement model = replacement != null ? replacement : other.replacement;
        // Mode travels with the substitution it came from. If this has no substitution and other
        // has an OVERDRAW one, the result is OVERDRAW.
        return substitution != null
                ? new CharacterEffect(passes, substitution, mode, model)
                : new CharacterEffect(passes, other.substitution, other.mode, model);
    }

    public @Nullable Substitution substitution() {
        return substitution;
    }

    public @Nullable ModelReplacement replacement() {
        return replacement;
    }
}
