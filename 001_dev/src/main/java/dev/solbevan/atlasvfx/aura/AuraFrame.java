package dev.solbevan.atlasvfx.aura;

import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxStyle;
import dev.solbevan.atlasvfx.SurfaceGrid;

import net.minecraft.class_243;
import net.minecraft.class_638;

import org.jetbrains.annotations.Nullable;

/**
 * Everything a layer needs to draw one frame; one frame is shared by all layers of an aura.
 * {@link #centre()} allocates.
 */
public record AuraFrame(
        FxPainter painter,
        @Nullable class_638 world,
        FxStyle style,
        class_243 feet,
        float height,
        float width,
        float scale,
        float time, // age in ticks
        float strength, // shared fade curve, 0..1
        boolean firstPerson, // camera is the entity - view-filling layers must drop out
        long seed, // the aura's seed: per-instance variation for layers that need an anchor
        SurfaceGrid grid) {

    /**
     * Returns a new vector each call, so layers that use it often should keep the result.
     */
    public class_243 centre() {
        return feet.method_1031(0, height * 0.5, 0);
    }

    /**
     * Restates the accessor only to carry the Nullable marker; layers must handle a missing world.
     */
    @Override
    public @Nullable class_638 world() {
        return this.world;
    }
}
