package dev.solbevan.mo_mana.client.fx;

import dev.solbevan.atlasvfx.FxBlend;
import dev.solbevan.atlasvfx.FxColor;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.atlasvfx.FxStyle;
import dev.solbevan.atlasvfx.MoteRecipe;
import dev.solbevan.atlasvfx.Motion;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * One cast field, as DATA: layered sprite recipes plus a few ambient knobs.
 *
 * @param glow          center glow / release-burst tint
 * @param hot           the pale core
 * @param core          the orbital core as a sprite-material stack (see {@link CoreLayer})
 * @param charge        the rising particles while channelling
 * @param burst         the release burst
 * @param releaseSprite sprite for the release burst; null = particles
 * @param releaseTint   its tint
 * @param rift          whether the rift palette is used
 * @param fx            the neutral effect style
 */
public record CastFxStyle(int glow, int hot, List<CastFxStyle.CoreLayer> core, List<MoteRecipe> charge, List<MoteRecipe> burst,
                          @Nullable FxSprite releaseSprite, int releaseTint, boolean rift, FxStyle fx) {
    /**
     * One layer of the core's sprite-material stack: its sprite, blend, tint, size and alpha,
     * with its own spin per tick and cycle length.
     */
    public record CoreLayer(FxSprite sprite, FxBlend blend, int tint, float size, float alpha, float spinPerTick, float cycleTicks) {
        /** This layer shifted to warning red. */
        CoreLayer reddened() {
            return new CoreLayer(sprite, blend, CastFxStyle.red(tint), size, alpha, spinPerTick, cycleTicks);
        }
    }

    // Warning red: the hue is forced to red, the saturation floored and the lightness capped, so
    // even a muted palette reads as red. Every colour goes through the same {@link #red}.
    private static final float RED_HUE = 0f;
    /**
     * The saturation floor and lightness cap keep pale or grey tints from washing out to pink or
     * white.
     */
    private static final float RED_MIN_SATURATION = 0.85f;
    private static final float RED_MAX_LIGHTNESS = 0.62f;

    /** This style with every layer shifted to warning red (see the constants above). */
    public CastFxStyle reddened() {
        // The sprite, the rift flag and the flare sprite are kept as they are; only the colours
        // change.
        return new CastFxStyle(red(glow), red(hot),
                core.stream().map(CoreLayer::reddened).toList(),
                charge.stream().map(CastFxStyle::red).toList(),
                burst.stream().map(CastFxStyle::red).toList(),
                releaseSprite, red(releaseTint), rift,
                new FxStyle(red(fx.glow()), red(fx.hot()), red(fx.debris()), red(fx.accent()), red(fx.wisp()),
                        fx.falling() == null ? null : red(fx.falling()), fx.flare(), red(fx.flareTint()), fx.rift()));
    }

    private static MoteRecipe red(MoteRecipe recipe) {
        return recipe.tinted(red(recipe.tint()));
    }

    /** One colour shifted to warning red (see the constants above). */
    public static int red(int rgb) {
        float[] hsl = FxColor.toHsl(rgb);
        // Only the hue is replaced; saturation and lightness are clamped so the original shading
        // still shows through.
        return FxColor.fromHsl(RED_HUE, Math.max(RED_MIN_SATURATION, hsl[1]), Math.min(RED_MAX_LIGHTNESS, hsl[2]));
    }

    @Override
    public @Nullable FxSprite releaseSprite() {
        return releaseSprite;
    }

    /** The three ambient faces of this style, delegated to the neutral core ({@link FxStyle}). */
    public MoteRecipe debris() {
        return fx.debris();
    }

    public MoteRecipe accent() {
        return fx.accent();
    }

    public MoteRecipe wisp() {
        return fx.wisp();
    }

    /** Derives the neutral core from the presentation recipes. */
    public CastFxStyle(int glow, int hot, List<CoreLayer> core, List<MoteRecipe> charge, List<MoteRecipe> burst,
                       @Nullable FxSprite releaseSprite, int releaseTint, boolean rift) {
        // This constructor is shorter because the neutral FxStyle is derived from the recipes
        // instead of passed in.
        this(glow, hot, core, charge, burst, releaseSprite, releaseTint, rift, neutralStyle(glow, hot, charge, burst, releaseSprite, releaseTint, rift));
    }

    private static FxStyle neutralStyle(int glow, int hot, List<MoteRecipe> charge, List<MoteRecipe> burst,
                                        @Nullable FxSprite releaseSprite, int releaseTint, boolean rift) {
        // burst must not be empty, because its first recipe is the debris fallback; if there is a
        // second recipe it becomes the accent, otherwise debris is reused.
        MoteRecipe debris = burst.get(0);
        MoteRecipe accent = burst.size() > 1 ? burst.get(1) : debris;
        MoteRecipe wisp = null;
        MoteRecipe falling = null;
        for (MoteRecipe m : charge) {
            // The first EMIT or FALL charge recipe becomes the wisp, and the first FALL recipe is
            // also kept as falling, so one recipe can fill both roles.
            if (wisp == null && (m.motion() == Motion.EMIT || m.motion() == Motion.FALL)) {
                wisp = m;
            }
            if (falling == null && m.motion() == Motion.FALL) {
                falling = m;
            }
        }
        if (wisp == null) {
            // When no charge recipe rises or falls, a slowly drifting copy of the debris recipe
            // stands in as the wisp, and falling stays null.
            wisp = debris.drifting(-0.002f);
        }
        return new FxStyle(glow, hot, debris, accent, wisp, falling, releaseSprite, releaseTint, rift);
    }
}
