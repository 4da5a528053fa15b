package dev.solbevan.atlasvfx.aura;

import dev.solbevan.atlasvfx.FxBlend;
import dev.solbevan.atlasvfx.FxShapes;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.atlasvfx.FxStyle;
import dev.solbevan.atlasvfx.FxWorld;
import dev.solbevan.atlasvfx.MoteRecipe;
import dev.solbevan.atlasvfx.UvWindow;

import java.util.Random;

import net.minecraft.class_243;
import net.minecraft.class_3532;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * One layer of an {@link Aura}, drawn around a moving entity every frame.
 */
public sealed interface AuraLayer
        permits AuraLayer.GroundSigil, AuraLayer.Shell, AuraLayer.Orbit, AuraLayer.Rise, AuraLayer.Helix {

    /** True if the layer should be skipped for the viewer's own entity in first person. */
    boolean fillsView();

    /**
     * Called every frame with the shared frame; layers must not keep it beyond the call.
     */
    void draw(AuraFrame frame);

    /** Spawn any particles this layer emits. Default: none. */
    default void tick(FxWorld world, FxStyle style, class_243 feet, float height, float width, float scale,
            float density) {
    }

    /**
     * Sigil lying on the ground: a soft glow, an outer rim, an inner ring, and an optional ring of
     * rotating {@code sga_*} glyph decals. {@code spin} rad/tick (negative = reverse).
     */
    record GroundSigil(float radius, float spin, int glyphs) implements AuraLayer {

        private static final FxSprite GLYPHS = FxSprite.particleSet("sga_a", "sga_c", "sga_e", "sga_h", "sga_k",
                "sga_m", "sga_o", "sga_r", "sga_u", "sga_x");

        @Override
        public boolean fillsView() {
            return false;
        }

        @Override
        public void draw(AuraFrame f) {
            float s = f.strength();
            float r = radius * f.scale();
            // Lifted slightly above the feet so the flat decals do not sit exactly on the ground
            // surface.
            class_243 base = f.feet().method_1031(0, 0.02, 0);
            FxStyle st = f.style();
            float breathe = 0.85f + 0.15f * class_3532.method_15374(f.time() * 0.08f);
            f.painter().glow(base, FxShapes.FLAT, r * 1.15f, st.glow(), 0.16f * s * breathe); // ground bloom
            f.painter().ring(base, FxShapes.FLAT, r, r * 0.06f, st.glow(), 0.75f * s); // rim
            f.painter().ring(base, FxShapes.FLAT, r * 0.74f, r * 0.035f, st.hot(), 0.55f * s * breathe); // inner ring
            if (glyphs <= 0) {
                return;
            }
            float turn = f.time() * spin;
            float size = r * 0.24f;
            for (int i = 0; i < glyphs; i++) {
                // Glyphs are spaced evenly on the circle; e.g. 12 glyphs sit about 0.52 rad apart,
                // all turning by time times spin.
                float a = turn + i * 6.2831855f / glyphs;
                class_243 p = base.method_1031(
                        class_3532.method_15362(a) * r * 0.87f,
                        0.005,
                        class_3532.method_15374(a) * r * 0.87f);
                // Glyphs take the style's hot colour and flicker individually.
                float flicker = 0.65f + 0.35f * class_3532.method_15374(f.time() * 0.15f + i * 1.7f);
                // The seed plus index picks each glyph's sprite, so one aura keeps a stable glyph
                // pattern while different seeds vary it; the negated angle turns each glyph with
                // its position.
                f.painter().sprite(FxBlend.EMISSIVE, GLYPHS, 0f, (int) (f.seed() + i),
                        false, p, FxShapes.FLAT, size, -a, st.hot(), s * flicker, 0xF000F0, false);
            }
        }
    }

    /**
     * Shell following the entity's bounds: {@code sphere}, {@code dome} (upper half rising from the
     * feet), or {@code cylinder}. {@code rim} and {@code face} are opacities at grazing and facing
     * view angles; {@code shimmer} adds travelling horizontal bands.
     */
    record Shell(ShellShape shape, float scale, float rim, float face, float shimmer) implements AuraLayer {

        @Override
        public boolean fillsView() {
            return true;
        }

        @Override
        public void draw(AuraFrame f) {
            float scale = this.scale;
            // A per-layer scale multiplies the body dimensions; the aura-wide sizing scale is not
            // applied here.
            float height = f.height() * 1.1f * scale;
            float radius = switch (this.shape) {
                // Sphere radius covers the larger body dimension: a 1.8-tall, 0.6-wide player gets
                // about 0.99.
                case SPHERE -> Math.max(f.height(), f.width()) * 0.55f * scale;
                case DOME -> Math.max(f.height() * 1.05f, f.width()) * scale;
                case CYLINDER -> f.width() * 0.9f * scale;
            };
            // The sphere is centred on the body; dome and cylinder already start at the feet.
            class_243 base = shape == ShellShape.SPHERE
                    ? f.feet().method_1031(0, f.height() * 0.5 - radius, 0) : f.feet();
            // The grid is owned by the aura instance and refilled here, so shells drawn in turn
            // reuse it one after another.
            Shells.fill(f.grid(), this.shape, base, radius, height, f.painter().viewer(),
                    f.style().glow(), f.style().hot(), this.rim, this.face,
                    this.shimmer, f.time(), f.strength());
            f.painter().surface(f.grid(), FxBlend.GLOW, null, UvWindow.FULL, 0,
                    0xF000F0, new Vector3f(0, 1, 0), 0f);
        }
    }

    /**
     * Beads circling the entity on tilted orbits, each trailed by a fading beam.
     */
    record Orbit(int count, float reach, float level, float speed, float size) implements AuraLayer {

        private static final int TAIL = 5;

        @Override
        public boolean fillsView() {
            return true;
        }

        @Override
        public void draw(AuraFrame f) {
            float s = f.strength();
            float reach = f.width() * 0.5f + this.reach * f.scale();
            float size = this.size * f.scale();
            FxStyle st = f.style();
            for (int i = 0; i < count; i++) {
                // Beads are spread evenly around the circle; the seed shifts each bead's tilt so
                // auras differ.
                float phase = i * 6.2831855f / count;
                float tilt = 0.25f * class_3532.method_15374(phase * 3 + f.seed() % 7);
                class_243 head = point(f, reach, phase, tilt, f.time());
                f.painter().glow(head, size, st.glow(), 0.85f * s);
                f.painter().glow(head, size * 0.4f, st.hot(), s); // bright core
                class_243 previous = head;
                for (int k = 1; k <= TAIL; k++) {
                    class_243 p = point(f, reach, phase, tilt, f.time() - k * 1.2f);
                    // Tail segments step 1.2 ticks back in time; width and opacity fall linearly,
                    // e.g. the fifth segment keeps 1/6 of each.
                    f.painter().beam(previous, p, size * 0.5f * (1f - k / (TAIL + 1f)), st.glow(),
                            0.5f * s * (1f - k / (TAIL + 1f)));
                    previous = p;
                }
            }
        }

        private class_243 point(AuraFrame f, float reach, float phase, float tilt, float time) {
            float a = phase + time * speed;
            // The tilt makes the orbit rise and fall with the angle, and a slow small bob is added
            // on top.
            double y = f.height() * level + class_3532.method_15374(a) * tilt * reach
                    + 0.08 * class_3532.method_15374(time * 0.1f + phase);
            return f.feet().method_1031(class_3532.method_15362(a) * reach, y, class_3532.method_15374(a) * reach);
        }
    }

    /**
     * Motes rising around the entity via {@link FxWorld} particles.
     */
    record Rise(@Nullable MoteRecipe mote, float rate, float spread, float speed) implements AuraLayer {

        @Override
        public boolean fillsView() {
            return false;
        }

        @Override
        public void draw(AuraFrame frame) {
        }

        @Override
        public void tick(FxWorld world, FxStyle style, class_243 feet, float height, float width, float scale,
                float density) {
            // Uses the aura-wide scale, so sized-up auras throw motes faster.
            float speed = this.speed * scale; // larger entities' motes rise faster
            Random random = world.random();
            float wanted = rate * density;
            // The fractional part is spawned by chance: a rate of 0.8 yields one mote on 80% of
            // ticks, averaging the wanted rate.
            int count = (int) wanted + (random.nextFloat() < wanted - (int) wanted ? 1 : 0);
            // Null mote falls back to the style's wisp.
            MoteRecipe recipe = mote != null ? mote : style.wisp();
            // Stops early when the particle world has no room, so the count is an upper bound.
            for (int i = 0; i < count && world.hasRoom(); i++) {
                float a = random.nextFloat() * 6.2831855f;
                // The square root spreads motes evenly over the disc instead of crowding the
                // centre.
                float r = (float) Math.sqrt(random.nextFloat()) * width * spread;
                class_243 at = feet.method_1031(
                        class_3532.method_15362(a) * r,
                        0.1 + random.nextFloat() * height * 0.3,
                        class_3532.method_15374(a) * r);
                world.spawn(recipe, at, new class_243(
                        (random.nextFloat() - 0.5f) * 0.01,
                        speed * (0.7f + random.nextFloat() * 0.6f),
                        (random.nextFloat() - 0.5f) * 0.01), 1f);
            }
        }

        @Nullable
        public MoteRecipe mote() {
            return mote;
        }
    }

    /**
     * Spiral strands climbing the entity, each drawn as a chain of beams between sampled points.
     * Beam width swells mid-span and narrows at the ends.
     */
    record Helix(int strands, float reach, float turns, float speed, float width) implements AuraLayer {

        private static final int SEGMENTS = 24;

        @Override
        public boolean fillsView() {
            return true;
        }

        @Override
        public void draw(AuraFrame f) {
            float s = f.strength();
            float r = f.width() * 0.5f + reach * f.scale();
            float width = this.width * f.scale();
            float height = f.height() * 1.05f;
            for (int strand = 0; strand < strands; strand++) {
                // Strands are evenly spaced around the body and rotate together over time.
                float phase = strand * 6.2831855f / strands + f.time() * speed;
                class_243 prev = null;
                for (int k = 0; k <= SEGMENTS; k++) {
                    float t = k / (float) SEGMENTS;
                    float a = phase + turns * 6.2831855f * t;
                    class_243 p = f.feet().method_1031(class_3532.method_15362(a) * r, t * height,
                            class_3532.method_15374(a) * r);
                    if (prev != null) {
                        // The envelope is sampled at each segment's midpoint, so it peaks
                        // mid-height and nearly vanishes at both ends.
                        float envelope = class_3532.method_15374(3.1415927f * (t - 0.5f / SEGMENTS));
                        f.painter().beam(prev, p, width * (0.4f + 0.6f * envelope), f.style().glow(),
                                0.7f * s * envelope);
                    }
                    prev = p;
                }
            }
        }
    }
}
