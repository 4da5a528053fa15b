package dev.solbevan.atlasvfx;

import org.jetbrains.annotations.Nullable;

/**
 * How one kind of mote looks and moves. Each mote randomises its own copy of these values (see
 * {@link Mote}).
 *
 * @param sprite  its frames; null draws a glow disc
 * @param tint    0xRRGGBB
 * @param size    drawn size in blocks
 * @param life    lifetime in ticks
 * @param rate    motes per tick for a stream, or the count of a burst
 * @param radius  spawn spread, or the circle an anchored mote keeps
 * @param speed   launch speed; for orbits, the turn rate
 * @param gravity taken off the vertical speed each tick; negative rises
 * @param spin    roll per tick, in radians
 * @param flips   whether the frames play through over the life instead of one picked frame
 * @param crumb   whether only a small piece of the sprite is drawn
 */
public record MoteRecipe(@Nullable FxSprite sprite, FxBlend blend, Motion motion, int tint, float size, int life,
                         float rate, float radius, float speed, float gravity, float spin, boolean flips,
                         boolean crumb) {

    /** This recipe with another gravity. */
    public MoteRecipe drifting(float gravity) {
        return new MoteRecipe(sprite, blend, motion, tint, size, life, rate, radius, speed, gravity, spin, flips, crumb);
    }

    /** This recipe living {@code factor} times as long. */
    public MoteRecipe lasting(float factor) {
        return new MoteRecipe(sprite, blend, motion, tint, size, Math.round(life * factor), rate, radius, speed,
                gravity, spin, flips, crumb);
    }

    /** This recipe in another colour. */
    public MoteRecipe tinted(int tint) {
        return new MoteRecipe(sprite, blend, motion, tint, size, life, rate, radius, speed, gravity, spin, flips, crumb);
    }

    /** This recipe shaded by the world's light instead of glowing. */
    public MoteRecipe lit() {
        return new MoteRecipe(sprite, FxBlend.LIT, motion, tint, size, life, rate, radius, speed, gravity, spin, flips, crumb);
    }

    /** This recipe drawn as crumbs. */
    public MoteRecipe asCrumb() {
        return new MoteRecipe(sprite, blend, motion, tint, size, life, rate, radius, speed, gravity, spin, flips, true);
    }
}
