package dev.solbevan.atlasvfx.aura;

import net.minecraft.class_1297;

/** Size factor of an aura, derived from the entity it is on. */
@FunctionalInterface
public interface Sizing {

    /** The measurement baseline in blocks (vanilla player dimensions). */
    float PLAYER_WIDTH = 0.6f;
    float PLAYER_HEIGHT = 1.8f;

    /** The same size on every entity. */
    Sizing FIXED = entity -> 1f;

    /** Scale relative to the player's build, from the entity's measured body. */
    Sizing BODY = entity -> body(entity.method_17681(), entity.method_17682());

    float scale(class_1297 entity);

    /** This law, then multiplied: chained factors compound ({@code scaledToBody().scaled(0.8f)}). */
    default Sizing times(float factor) {
        // Evaluates the wrapped law on every call, so body-based sizing still follows a changing
        // entity size.
        return entity -> scale(entity) * factor;
    }

    /**
     * A constant factor, independent of the entity.
     */
    static Sizing of(float factor) {
        return entity -> factor;
    }

    /** Body size relative to the player baseline: the larger of the width and height ratios, at least 0.05. */
    static float body(float width, float height) {
        // The larger ratio wins: a 1.2-wide, 1.8-tall entity gives 2; the floor keeps tiny
        // entities from losing their aura.
        return Math.max(Math.max(width / PLAYER_WIDTH, height / PLAYER_HEIGHT), 0.05f);
    }
}
