package dev.solbevan.atlasvfx.appearance;

import dev.solbevan.atlasvfx.character.CharacterEffect;
import dev.solbevan.atlasvfx.model.ModelReplacement;

import net.minecraft.class_2561;
import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

/**
 * A selectable appearance: an id, a name shown in the picker, an optional
 * description, and a {@link ModelReplacement} worn over the player's body.
 */
public final class Appearance {
    private final class_2960 id;
    private final class_2561 name;
    @Nullable
    private final class_2561 description;
    private final ModelReplacement replacement;
    private final CharacterEffect effect;

    public Appearance(
            final class_2960 id, final class_2561 name,
            @Nullable final class_2561 description, final ModelReplacement replacement) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.replacement = replacement;
        // The effect is built once from the original replacement and shared by every caller of
        // effect().
        this.effect = CharacterEffect.replace(replacement);
    }

    public class_2960 id() {
        return this.id;
    }

    public class_2561 name() {
        return this.name;
    }

    @Nullable
    public class_2561 description() {
        return this.description;
    }

    public ModelReplacement replacement() {
        return this.replacement;
    }

    /**
     * The animated form, or {@code null} when the replacement has no animator.
     * The character effect uses the original replacement, not this.
     */
    @Nullable
    public ModelReplacement animated() {
        // Returns null rather than an animated copy when there is no animator, so callers must
        // check for null.
        if (this.replacement.animator() == null) return null;
        // Each call builds a new ModelReplacement that keeps every field except posing, which
        // becomes ANIMATED.
        return new ModelReplacement(this.replacement.geo(), this.replacement.texture(), this.replacement.animations(),
                ModelReplacement.Posing.ANIMATED, this.replacement.animator(), this.replacement.hides(),
                this.replacement.followLook());
    }

    public CharacterEffect effect() {
        return this.effect;
    }
}
