package dev.solbevan.atlasvfx.aura;

import dev.solbevan.atlasvfx.FxLife;
import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxShape;
import dev.solbevan.atlasvfx.FxStyle;
import dev.solbevan.atlasvfx.FxWorld;
import dev.solbevan.atlasvfx.SurfaceGrid;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_638;

import org.jetbrains.annotations.Nullable;

/**
 * A composable aura: ordered layers drawn around an entity. Fade-in and release fade-out are
 * shared, so every layer follows the same life (see {@link FxLife}, read through {@link #on}).
 *
 * <p>Layer order is draw order.
 */
public record Aura(FxStyle style, List<AuraLayer> layers, int fadeIn, int fadeOut, Sizing sizing) {

    /**
     * Layers are copied so later edits to the caller's list cannot change draw order; fades are
     * clamped to at least one tick so strength never divides by zero, and a null sizing falls back
     * to FIXED.
     */
    public Aura {
        layers = List.copyOf(layers);
        fadeIn = Math.max(1, fadeIn);
        fadeOut = Math.max(1, fadeOut);
        sizing = sizing == null ? Sizing.FIXED : sizing;
    }

    /** Same aura size on every entity. */
    public Aura(FxStyle style, List<AuraLayer> layers, int fadeIn, int fadeOut) {
        this(style, layers, fadeIn, fadeOut, Sizing.FIXED);
    }

    public Aura(FxStyle style, AuraLayer... layers) {
        // Varargs presets get a ten-tick fade-in and a twelve-tick release fade-out.
        this(style, List.of(layers), 10, 12, Sizing.FIXED);
    }

    /** The same aura in another style. */
    public Aura in(FxStyle other) {
        return new Aura(other, layers, fadeIn, fadeOut, sizing);
    }

    /** The same aura with a different sizing law. */
    public Aura sized(Sizing other) {
        return new Aura(style, layers, fadeIn, fadeOut, other);
    }

    /** Scale around the entity's measured body (width and height both count). */
    public Aura scaledToBody() {
        return sized(Sizing.BODY);
    }

    /**
     * Multiplies this aura's size by {@code factor} on top of its current sizing law. Sub-one
     * factors shrink; chained factors keep multiplying.
     */
    public Aura scaled(float factor) {
        // Wraps the current law rather than replacing it, so scaled(0.5f).scaled(0.5f) gives a
        // quarter size.
        return sized(sizing.times(factor));
    }

    /** A living shape bound to an entity. */
    public FxShape on(class_1297 entity, long seed) {
        return new OnEntity(this, entity, seed);
    }

    /** Strength curve: ramp up while alive, hold, fade after a release, and fade over ten ticks of death. */
    public static float strength(float age, boolean released, float sinceRelease, int fadeIn, int fadeOut,
            float deathTime) {
        // Each factor is clamped to 0..1 before multiplying; e.g. age 5 with fadeIn 10 and no
        // release or death gives 0.5.
        float in = Math.min(1f, age / fadeIn);
        float out = released ? Math.max(0f, 1f - sinceRelease / fadeOut) : 1f;
        // Death fade: deathTime 5 halves strength, 10 or more zeroes it.
        float dying = Math.max(0f, 1f - deathTime / 10f);
        return Math.max(0f, in * out * dying);
    }

    private static final class OnEntity implements FxShape {

        private final Aura aura;
        private final class_1297 entity;
        private final long seed;
        /** Reused every frame by view-relative layers (shells). */
        private final SurfaceGrid grid = new SurfaceGrid();

        OnEntity(Aura aura, class_1297 entity, long seed) {
            this.aura = aura;
            this.entity = entity;
            this.seed = seed;
        }

        @Override
        public boolean done(FxLife life) {
            // The shape ends when the entity is removed, or once a release has run a full fadeOut;
            // death alone does not end it, it only fades to zero.
            return entity.method_31481() || (life.released() && life.sinceRelease(0f) >= aura.fadeOut);
        }

        @Override
        public void tick(FxWorld world, FxLife life, float density) {
            // Particles are spawned at tick resolution, so strength is sampled with no partial
            // tick; density is scaled by strength so emission fades with the aura.
            float s = strength(life, 0f);
            if (s <= 0f || hidden()) {
                return;
            }
            for (AuraLayer layer : aura.layers) {
                layer.tick(world, aura.style, entity.method_19538(), entity.method_17682(), entity.method_17681(),
                        aura.sizing.scale(entity), density * s);
            }
        }

        @Override
        public void draw(FxPainter painter, @Nullable class_638 world, FxLife life, float tickDelta) {
            float s = strength(life, tickDelta);
            // The small threshold skips frames whose contribution would be invisible.
            if (s <= 0.004f || entity.method_31481() || hidden()) {
                return;
            }
            class_310 client = class_310.method_1551();
            // True only when the camera entity is this entity and the view is first person;
            // view-filling layers are then dropped so they do not cover the screen.
            boolean firstPerson = client.method_1560() == entity && client.field_1690.method_31044().method_31034();
            // One frame is built per draw call and shared by every layer, so each layer sees the
            // same interpolated position and time.
            AuraFrame frame = new AuraFrame(painter, world, aura.style,
                    entity.method_30950(tickDelta), entity.method_17682(), entity.method_17681(),
                    aura.sizing.scale(entity), life.age() + tickDelta, s, firstPerson, seed, grid);
            for (AuraLayer layer : aura.layers) {
                if (firstPerson && layer.fillsView()) {
                    continue;
                }
                layer.draw(frame);
            }
        }

        /** Strength for this frame: the shared fade, multiplied by the ten-tick death fade. */
        private float strength(FxLife life, float tickDelta) {
            // Death time is only counted for living entities that are dead; the partial tick keeps
            // the fade smooth between ticks.
            float deathTime = entity instanceof class_1309 living && living.method_29504()
                    ? living.field_6213 + tickDelta : 0f;
            return Aura.strength(life.age() + tickDelta, life.released(), life.sinceRelease(tickDelta), aura.fadeIn,
                    aura.fadeOut, deathTime);
        }

        /** Hidden when the entity is invisible to the local player, or is a spectator seen by a non-spectator. */
        private boolean hidden() {
            // With no local player, nothing counts as hidden.
            class_1657 viewer = class_310.method_1551().field_1724;
            if (viewer == null) {
                return false;
            }
            return entity.method_5756(viewer) || (entity.method_7325() && !viewer.method_7325());
        }
    }
}
