package dev.solbevan.atlasvfx.trail;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;

/** Supplies the frame a directed sweep works in, as it stands this render frame. Returns
 *  {@code null} when no frame is available. */
@FunctionalInterface
public interface SweepFrameSource {
    @Nullable
    SweepFrame frame(float tickDelta);

    /** Whether the frame is the local camera's own first-person view. */
    default boolean viewer() {
        return false;
    }

    /** A source that always returns the given frame. */
    static SweepFrameSource fixed(SweepFrame frame) {
        // Same frame on every call, whatever tickDelta is.
        return tickDelta -> frame;
    }

    /** A frame at the entity's eyes, lowered by {@code drop} times its height and facing where it
     *  looks; {@code null} once the entity is removed. */
    static SweepFrameSource eyes(class_1297 entity, float drop) {
        return new SweepFrameSource() {
            @Override
            @Nullable
            public SweepFrame frame(float tickDelta) {
                // A null return makes a sweep keep its last frame.
                if (entity.method_31481()) return null;
                // Example: height 1.8, drop 0.25 lowers the origin by 0.45 blocks.
                var origin = entity.method_5836(tickDelta).method_1023(0.0, entity.method_17682()
                        * drop, 0.0);
                return SweepFrame.of(origin, entity.method_5705(tickDelta),
                        entity.method_5695(tickDelta));
            }

            @Override
            public boolean viewer() {
                var client = class_310.method_1551();
                // True only when the entity is the camera entity and the view is first person.
                return entity == client.method_1560()
                        && client.field_1690.method_31044().method_31034();
            }
        };
    }
}
