package dev.solbevan.atlasvfx;

import org.jetbrains.annotations.Nullable;

/**
 * The colours and motes an effect shape is drawn with.
 *
 * @param glow      the soft outer colour
 * @param hot       the pale core colour
 * @param debris    motes thrown out by bursts
 * @param accent    the few hot motes among the debris
 * @param wisp      slow drifting motes
 * @param falling   motes for rain; null falls back to drifting debris
 * @param flare     sprite drawn over explosions; null for none
 * @param flareTint the flare's tint
 * @param rift      whether explosions tear a rift
 */
public record FxStyle(int glow, int hot, MoteRecipe debris, MoteRecipe accent, MoteRecipe wisp,
                      @Nullable MoteRecipe falling, @Nullable FxSprite flare, int flareTint, boolean rift) {
}
