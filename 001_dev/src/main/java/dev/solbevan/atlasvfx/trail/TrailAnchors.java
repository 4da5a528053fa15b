package dev.solbevan.atlasvfx.trail;

import dev.solbevan.atlasvfx.FxAnchor;

import net.minecraft.class_1297;
import net.minecraft.class_243;

import org.jetbrains.annotations.Nullable;

/**
 * {@link FxAnchor} factories that follow a live entity.
 */
public final class TrailAnchors {

    /**
     * Only static factories; never instantiated.
     */
    private TrailAnchors() {}

    /**
     * A point on the entity's look line: its interpolated eye lowered by {@code drop}, stepped
     * {@code forward} along the view and {@code right} to the side. Once the entity is removed,
     * {@link FxAnchor#held} is false and the position is null.
     */
    public static FxAnchor look(class_1297 entity, double drop, double forward, double right) {
        return new FxAnchor() {
            // Checked on each call, so the anchor lets go as soon as the entity is removed.
            @Override public boolean held() { return !entity.method_31481(); }

            // Always reported as not in view.
            @Override public boolean inView() { return false; }

            @Override public @Nullable class_243 position(float tickDelta) {
                // Checked every frame, since a removed entity yields no position.
                if (entity.method_31481()) return null;
                SweepFrame frame = SweepFrame.of(
                        entity.method_5836(tickDelta).method_1023(0.0, drop, 0.0),
                        entity.method_5705(tickDelta), entity.method_5695(tickDelta));
                // Forward and right are stepped from the lowered eye in the frame's own axes, so
                // they turn with the view.
                return frame.origin().method_1019(frame.forward().method_1021(forward))
                        .method_1019(frame.right().method_1021(right));
            }
        };
    }

    /** The entity's interpolated body center. */
    public static FxAnchor body(class_1297 entity) {
        return new FxAnchor() {
            @Override public boolean held() { return !entity.method_31481(); }

            @Override public boolean inView() { return false; }

            @Override public @Nullable class_243 position(float tickDelta) {
                // Raised by half of method_17682 from the interpolated position; null once the
                // entity is removed.
                return entity.method_31481() ? null
                        : entity.method_30950(tickDelta).method_1031(0.0, entity.method_17682() * 0.5, 0.0);
            }
        };
    }
}
