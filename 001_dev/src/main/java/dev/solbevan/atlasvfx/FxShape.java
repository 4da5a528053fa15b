package dev.solbevan.atlasvfx;

import net.minecraft.class_638;

import org.jetbrains.annotations.Nullable;

/**
 * A shape drawn as part of an effect.
 */
public interface FxShape {
    /**
     * Prepare the shape when it opens. Does nothing by default.
     */
    default void open(FxWorld world, float quality) {}

    /**
     * Advance the shape one tick. Does nothing by default.
     */
    default void tick(FxWorld world, FxLife life, float quality) {}

    /**
     * True once nothing will ever draw again.
     */
    boolean done(FxLife life);

    /**
     * Draw the shape at the given life and partial tick.
     *
     * @param level the world it draws in, or null without one
     */
    void draw(FxPainter painter, @Nullable class_638 level, FxLife life, float partialTick);

    /** A shape that is done after a fixed number of ticks. */
    interface Timed extends FxShape {
        /**
         * The age, counted in ticks, at which this shape is done.
         */
        int ticks();

        @Override
        default boolean done(FxLife life) {
            // It is done from the tick where age reaches ticks(), so ticks() of zero or less is
            // done at once.
            return life.age() >= ticks();
        }
    }
}
