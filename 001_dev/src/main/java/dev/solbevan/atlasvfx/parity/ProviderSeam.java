package dev.solbevan.atlasvfx.parity;

import dev.solbevan.atlasvfx.character.CharacterEffects;
import dev.solbevan.atlasvfx.character.Substitution;
import dev.solbevan.atlasvfx.model.ModelReplacement;

import net.minecraft.class_1297;
import net.minecraft.class_1306;
import net.minecraft.class_1657;
import net.minecraft.class_4597;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;

/**
 * Wraps the buffer provider an entity or first-person arm is drawn with.
 *
 * <p>With a capture armed, every request is recorded. With a character effect on the entity, layers may be swapped or hidden.
 * With neither, the provider is returned as it is.
 *
 * <p>An immediate provider is wrapped in a {@link SeamImmediate} so it stays an immediate provider; anything else in a
 * {@link Seam.Plain}.
 */
@ApiStatus.Internal
public final class ProviderSeam {
    private ProviderSeam() {}

    public static class_4597 wrap(class_1297 entity, class_4597 provider) {
        return open(entity, provider, ParityCapture.Mode.ENTITY, new LayerSource.Dispatcher());
    }

    /**
     * The same wrapping for a first-person arm, with the arm's side as the initial source.
     */
    public static class_4597 wrapArm(class_1657 player, class_1306 side, class_4597 provider) {
        return open(player, provider, ParityCapture.Mode.ARM, new LayerSource.FirstPersonArm(side));
    }

    private static class_4597 open(class_1297 entity, class_4597 provider, ParityCapture.Mode mode, LayerSource initial) {
        boolean armed = ParityCapture.armed();
        // The fast path: with no capture armed and no character effects, nothing is wrapped and
        // nothing is pushed, so finish on the result does nothing.
        if (!armed && !CharacterEffects.any()) {
            return provider;
        }
        class_4597 base = provider;
        // Already wrapped: keep it for the same entity, unwrap it for another one
        if (provider instanceof Seam.Holder holder) {
            if (holder.seam().owner == entity) {
                return provider;
            }
            // Unwrapping to the original provider keeps a different entity from being routed
            // through the first entity's seam and session.
            base = holder.seam().delegate;
        }
        Substitution look = CharacterEffects.substituting(entity);
        ModelReplacement replacement = CharacterEffects.replacing(entity);
        ParitySession session = armed ? ParityCapture.begin(entity, mode, base) : null;
        if (look == null && replacement == null && session == null) {
            // Nothing is pushed on this path either, so the unwrapped result also leaves finish
            // balanced.
            return base;
        }
        // Pushed only when a wrapper is returned; finish pops only for wrappers, which keeps the
        // stack balanced.
        DrawScope.enter(initial);
        Seam seam = new Seam(entity, base, session, look, replacement);
        // Callers that need an immediate provider still get one when wrapped.
        return base instanceof class_4597.class_4598 immediate
                ? new SeamImmediate(immediate, seam)
                : new Seam.Plain(seam);
    }

    /**
     * Closes a provider returned by {@link #wrap} or {@link #wrapArm}: pops the source it pushed and ends its capture session,
     * if any. Anything that is not a wrapped provider is left alone.
     */
    public static void finish(class_4597 wrapped) {
        if (wrapped instanceof Seam.Holder holder) {
            // Exit is called before the session ends, so the pop always happens even when there is
            // no session.
            DrawScope.exit();
            ParitySession session = holder.seam().session;
            if (session != null) {
                ParityCapture.end(session);
            }
        }
    }

    /**
     * Whether any source is being drawn right now.
     */
    public static boolean scoped() {
        return DrawScope.active();
    }

    /**
     * What is being drawn, innermost first; null when nothing is.
     */
    static @Nullable LayerSource current() {
        return DrawScope.current();
    }

    /**
     * Pushes the source that is about to draw.
     */
    public static void enter(LayerSource source) {
        DrawScope.enter(source);
    }

    /**
     * Pops the innermost source (see {@link DrawScope#exit()}).
     */
    public static void exit() {
        DrawScope.exit();
    }
}
