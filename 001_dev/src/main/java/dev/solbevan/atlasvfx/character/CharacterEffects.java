package dev.solbevan.atlasvfx.character;

import dev.solbevan.atlasvfx.compat.IrisCompat;
import dev.solbevan.atlasvfx.model.ModelReplacement;
import dev.solbevan.atlasvfx.model.Replacements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_583;
import net.minecraft.class_630;

import org.jetbrains.annotations.Nullable;

/**
 * Per-entity {@link CharacterEffect}s, assembled from local storage plus registered
 * {@link Source}s.
 *
 * Sources are queried during rendering.
 */
public final class CharacterEffects {

    /** One effect generator, queried each time an entity's effect is resolved.
     *
     * Returns null when this source has nothing for the entity.
     */
    @FunctionalInterface
    public interface Source {
        @Nullable CharacterEffect effectOf(class_1297 entity);
    }

    /**
     * This is a copy-on-write list, so of() can iterate it without locking while register runs.
     */
    private static volatile List<Source> sources = List.of();
    /** Session override for every effect's mode. Null defers to each effect's own mode. */
    private static volatile CharacterEffect.@Nullable Mode forced;
    /**
     * The map has no synchronization, so all set, get, clear and of calls must stay on one thread.
     */
    private static final Map<Integer, CharacterEffect> BY_ENTITY = new HashMap<>();

    private CharacterEffects() {}

    /** Register an effect generator. */
    public static synchronized void register(Source source) {
        var next = new ArrayList<>(sources);
        next.add(source);
        sources = List.copyOf(next);
    }

    /** Assert an effect on an entity; a null or empty effect removes it. */
    public static void set(int entityId, @Nullable CharacterEffect effect) {
        if (effect == null || effect.isEmpty()) {
            BY_ENTITY.remove(entityId);
        } else {
            BY_ENTITY.put(entityId, effect);
        }
    }

    /** The stored effect for this entity (no sources), or {@link CharacterEffect#NONE}. */
    public static CharacterEffect get(int entityId) {
        return BY_ENTITY.getOrDefault(entityId, CharacterEffect.NONE);
    }

    public static void clear(int entityId) {
        BY_ENTITY.remove(entityId);
    }

    /** Wipe every stored effect. */
    public static void clearAll() {
        BY_ENTITY.clear();
    }

    /** Set (or clear) the session mode override applied to every effect's resolved mode. */
    public static void forceMode(CharacterEffect.@Nullable Mode mode) {
        forced = mode;
    }

    public static CharacterEffect.@Nullable Mode forcedMode() {
        return forced;
    }

    /** Anything stored, any source registered, or a preview running? The cheap gate that lets
     *  the renderer hot paths skip everything when no effects are in play. */
    public static boolean any() {
        return !BY_ENTITY.isEmpty() || !sources.isEmpty() || previewing != null;
    }

    // Preview: while a preview draw runs, lookups for the previewed entity return the
    // previewed effect instead of the stored one.

    private static @Nullable class_1297 previewing;
    /**
     * These fields are neither volatile nor locked, so previews must run on the rendering thread.
     */
    private static CharacterEffect previewed = CharacterEffect.NONE;

    /**
     * Runs {@code draw} with {@code entity} resolving to {@code effect} (no sources). Nested
     * previews restore the outer one when they finish, also on exceptions.
     */
    public static void preview(class_1297 entity, CharacterEffect effect, Runnable draw) {
        // The outer preview is saved first so that nested calls unwind correctly in the finally
        // block.
        var wasPreviewing = previewing;
        var wasEffect = previewed;
        previewing = entity;
        previewed = effect;
        try {
            draw.run();
        } finally {
            previewing = wasPreviewing;
            previewed = wasEffect;
        }
    }

    /** The stored effect combined with every source's contribution, in registration order
     *  (see {@link CharacterEffect#and}). A previewed entity returns its previewed effect. */
    public static CharacterEffect of(class_1297 entity) {
        // The check compares object identity, so only the exact previewed entity object matches.
        // The stored effect and all sources are skipped for it.
        if (entity == previewing) return previewed;
        // The map is keyed by the entity's int id, the same key used by set and clear.
        var effect = BY_ENTITY.getOrDefault(entity.method_5628(), CharacterEffect.NONE);
        for (var source : sources) {
            // Sources run on every call during rendering. An earlier contribution's substitution
            // and replacement beat later ones, per and().
            var more = source.effectOf(entity);
            if (more != null) effect = effect.and(more);
        }
        return effect;
    }

    /** The entity's substitution when it should swap materials now, or null: not when nothing
     *  is in play, when the effect has no substitution or doesn't swap, or during a shadow pass. */
    public static @Nullable Substitution substituting(class_1297 entity) {
        // This is the cheap gate, checked before any source is queried.
        if (!any()) return null;
        var effect = of(entity);
        if (effect.substitution() == null) return null;
        if (!swaps(effect)) return null;
        // Even a swapping effect returns null during a shadow pass, so shadows keep the original
        // materials.
        if (IrisCompat.renderingShadowPass()) return null;
        return effect.substitution();
    }

    /** The entity's active model replacement, or null. */
    public static @Nullable ModelReplacement replacing(class_1297 entity) {
        Replacements.Active active = Replacements.active(entity);
        return active == null ? null : active.replacement();
    }

    /**
     * The overlay passes to draw for an entity: the effect's own passes, followed by the
     * substitution's {@link Substitution#overdraw} passes when the substitution does not swap.
     */
    public static List<OverlayPass> overlaysOf(class_1297 entity) {
        var effect = of(entity);
        var look = effect.substitution();
        // When nothing is appended, the effect's own immutable list is returned without copying.
        if (look == null || swaps(effect) || look.overdraw().isEmpty()) return effect.overlays();
        var passes = new ArrayList<>(effect.overlays());
        passes.addAll(look.overdraw());
        return passes;
    }

    /** Whether this effect swaps materials rather than overdraws: its effective mode (the
     *  forced one if set) is SUBSTITUTE, it has a substitution, and that substitution is
     *  shader-safe or no shader pack is in use. */
    static boolean swaps(CharacterEffect effect) {
        // A forced mode overrides the effect's own mode in both directions.
        var effectiveMode = forced != null ? forced : effect.mode();
        var look = effect.substitution();
        return effectiveMode == CharacterEffect.Mode.SUBSTITUTE && look != null
                && (look.safeUnderShaders() || !IrisCompat.shaderPackInUse());
    }

    /** Whether overlays may be drawn for this entity now: never in a shadow pass, and not
     *  when the entity is invisible to the local player. */
    static boolean drawable(class_1297 entity) {
        if (IrisCompat.renderingShadowPass()) return false;
        class_1657 viewer = class_310.method_1551().field_1724;
        // With no local player there is no one to be hidden from, so the entity is drawn.
        return viewer == null || !entity.method_5756(viewer);
    }

    /** Draws each pass over one model part. Emissive passes use full brightness. */
    static void drawPart(List<OverlayPass> passes, class_630 part,
                         class_2960 skin, class_4587 matrices,
                         class_4597 consumers, int light, float time) {
        for (var pass : passes) {
            part.method_22699(matrices, consumers.getBuffer(pass.layer(skin, time)),
                    pass.emissive() ? 0xF000F0 : light, class_4608.field_21444,
                    pass.color(time));
        }
    }

    /** Draws each pass over the whole model. Emissive passes use full brightness. */
    static void drawModel(List<OverlayPass> passes, class_583<?> model,
                          class_2960 skin, class_4587 matrices,
                          class_4597 consumers, int light, float time) {
        for (var pass : passes) {
            model.method_2828(matrices, consumers.getBuffer(pass.layer(skin, time)),
                    pass.emissive() ? 0xF000F0 : light, class_4608.field_21444,
                    pass.color(time));
        }
    }

    /** Draws the player's overlay passes over the first-person arm and, when given, its
     *  sleeve. */
    public static void drawArm(class_1657 player, class_630 arm,
                                @Nullable class_630 sleeve, class_2960 skin,
                                class_4587 matrices, class_4597 consumers,
                                int light) {
        // Both checks run before overlaysOf, so sources are not queried when nothing is in play.
        if (!any() || !drawable(player)) return;
        var passes = overlaysOf(player);
        if (passes.isEmpty()) return;
        // Entity age plus the partial tick, so time-based passes animate in first person too
        float time = player.field_6012 + class_310.method_1551()
                .method_60646().method_60637(false);
        for (var pass : passes) {
            int partLight = pass.emissive() ? 0xF000F0 : light;
            // One buffer per pass, shared by arm and sleeve
            class_4588 buffer = consumers.getBuffer(pass.layer(skin, time));
            arm.method_22699(matrices, buffer, partLight, class_4608.field_21444,
                    pass.color(time));
            if (sleeve != null) {
                sleeve.method_22699(matrices, buffer, partLight, class_4608.field_21444,
                        pass.color(time));
            }
        }
    }
}
