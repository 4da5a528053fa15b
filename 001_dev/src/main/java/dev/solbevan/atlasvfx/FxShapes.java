/*
 * Builds timed effect shapes and fires one-shot mote sprays on an FxWorld. Each shape class
 * implements FxShape.Timed and works in three stages: a fixed ticks() length, an open step or a
 * tick step that adds motes scaled by a density factor, and a draw step. The draw step turns
 * life.progress into fade, grow and radius curves and passes them to an FxPainter. Shapes hold
 * only final fields set at construction. Any Random used in draw is rebuilt from the seed, so a
 * layout stays the same from frame to frame, while open and tick draw from world.random(). Helpers
 * such as sparkleAlong, blades, flare, novaReach and clampTier are shared by several shapes.
 */
package dev.solbevan.atlasvfx;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_638;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Canned effect shapes. The factory methods return shapes to queue on an {@link FxWorld};
 * the static helpers spray motes into the world directly.
 *
 * <p>Radii and reaches are in blocks. Every shape takes an {@link FxStyle} for colour and
 * {@code int tier} where present (0 small, 1 standard, 2 big).</p>
 */
public final class FxShapes {

    /**
     * A neutral vanilla smoke mote, used by {@link #explosion} and {@link #smoke}. Public so an
     * effect can reuse the same smoke outside a shape.
     */
    public static final MoteRecipe SMOKE = new MoteRecipe(
            FxSprite.particleRun("big_smoke", 12), FxBlend.LIT, Motion.EMIT, 0x8A8A8A, 0.32f, 34,
            1f, 0.25f, 0.04f, -0.006f, 0.04f, true, false);

    /**
     * The class only holds static factories and helpers and is never instantiated.
     */
    private FxShapes() {}

    /** A short flash with an expanding ring and a few sparks. */
    public static FxShape pulse(FxStyle style, class_243 at, float size, int tier) {
        // The constructor clamps tier to 0–2, so out-of-range values act as 0 or 2.
        return new Pulse(style, at, size, tier);
    }

    /**
     * A ground ring that radiates then winds down; {@code size} is its reach.
     */
    public static FxShape nova(FxStyle style, class_243 at, float size, int tier, long seed) {
        // The nova's motes come from world.random(), and seed only sets the rotation of its flare.
        return new Nova(style, at, size, seed);
    }

    /**
     * A layered burst: a soft glow under a hot core, the style's flare, spinning blades,
     * shockwave rings, sparks and a little smoke. {@code seed} keeps the blade layout
     * reproducible.
     */
    public static FxShape explosion(FxStyle style, class_243 at, float size, int tier, long seed) {
        // Tier, clamped to 0–2, raises mote counts by 35% per step and adds three blades per step.
        return new Explosion(style, at, size, tier, seed);
    }

    /**
     * A vertical column. By default the energy rises; {@code falling} brings it down from
     * the top instead.
     */
    public static FxShape blast(FxStyle style, class_243 at, float size, int tier, long seed, boolean falling) {
        // The column height comes from size: 2.5 + 1.5·size, passed with bounds 3 and 10 to
        // class_3532.method_15363.
        return new Blast(style, at, size, falling);
    }

    /** A straight beam between two points. */
    public static FxShape beam(FxStyle style, class_243 from, class_243 to, float width) {
        // When drawn, a width below 0.05 is raised to 0.05.
        return new Beam(style, from, to, width);
    }

    /** A striking bolt. {@code seed} fixes the bolt's jitter and forks. */
    public static FxShape arc(FxStyle style, class_243 from, class_243 to, int tier, long seed) {
        // Uses Arc.DEFAULT_TICKS, a five-tick flash.
        return arc(style, from, to, tier, seed, Arc.DEFAULT_TICKS);
    }

    /**
     * A striking bolt that flashes for {@code ticks} ticks.
     */
    public static FxShape arc(FxStyle style, class_243 from, class_243 to, int tier, long seed, int ticks) {
        // A ticks value below 1 is raised to 1 in the Arc constructor.
        return new Arc(style, from, to, tier, seed, ticks);
    }

    /** A solid cone flame — flamethrowers, spitters. */
    public static FxShape cone(FxStyle style, class_243 at, class_243 axis, float halfAngle, float reach, int tier, long seed) {
        // The Cone constructor falls back to (0,1,0) for a near-zero axis, bounds halfAngle with 0
        // and 89, and raises reach to at least 0.1.
        return new Cone(style, at, axis, halfAngle, reach, tier, seed);
    }

    /** The go-to fire-and-forget: a pulse plus a spray of debris and hot accents. */
    public static void burst(FxWorld world, FxStyle style, class_243 at, float radius, int count, long seed, FxDensity host) {
        // Every count below is multiplied by host.effective() and then raised to at least 1, so
        // even zero density still sprays something. For example, count 10 at density 0.5 gives 5
        // debris motes and round(2.0) = 2 accent motes.
        float density = host.effective();
        // The pulse is 0.6 of the radius but never smaller than 0.3, so a radius of 0.4 gives 0.3.
        world.add(pulse(style, at, Math.max(0.3f, radius * 0.6f), 0), host);                        // core shockwave
        world.spray(style.debris(), at, radius, Math.max(1, Math.round(count * density)));          // debris outward
        world.spray(style.accent(), at, radius, Math.max(1, Math.round(count * density * 0.4f)));   // a few hot accents
    }

    /** A wisp trickle — smoke, heat, drift. Re-invoke every few ticks to sustain. */
    public static void wisp(FxWorld world, FxStyle style, class_243 at, float radius, int count, float density) {
        // The count rounds and then has a floor of 1: count 3 at density 0.1 gives round(0.3) = 0,
        // which is raised to 1.
        world.scatter(style.wisp(), at, radius, Math.max(1, Math.round(count * density)), 0.02);
    }

    /**
     * Scatters {@link #SMOKE} motes around {@code at}.
     */
    public static void smoke(FxWorld world, class_243 at, float radius, int count, float density) {
        world.scatter(SMOKE, at, radius, Math.max(1, Math.round(count * density)), 0.03);
    }

    /** Falling motes spread across {@code radius} — weather, falling debris. */
    public static void rain(FxWorld world, FxStyle style, class_243 at, float radius, int count, float density) {
        // Uses the style's own falling recipe when it has one. Otherwise it uses the debris recipe
        // with drifting(0.02f).
        MoteRecipe base = style.falling() != null ? style.falling() : style.debris().drifting(0.02f);
        MoteRecipe recipe = base.lasting(1.6f);       // rain lasts longer than the recipe's default lifetime
        Random random = world.random();
        int total = Math.max(1, Math.round(count * density));
        // The loop stops as soon as world.hasRoom() is false, so a crowded world gets fewer than
        // total motes.
        for (int i = 0; i < total && world.hasRoom(); i++) {
            double a = random.nextDouble() * Math.PI * 2;
            // Taking the square root of the uniform draw spreads origins evenly over the disc's
            // area instead of bunching them at the centre. A draw of 0.25, for example, lands at
            // half the radius.
            double r = Math.sqrt(random.nextDouble()) * radius;
            // Angle a and distance r give the horizontal terms cos(a)·r and sin(a)·r, and the
            // middle argument is random in [0, 0.5).
            class_243 origin = at.method_1031(Math.cos(a) * r, random.nextDouble() * 0.5, Math.sin(a) * r);
            // The y component lies in (-0.25, -0.15], since nextDouble is in [0, 1).
            class_243 velocity = new class_243(0, -0.15 - random.nextDouble() * 0.1, 0);
            world.motes().add(Mote.free(recipe, origin, velocity, random, 1.3f));
        }
    }

    // ----- the shapes ------------------------------------------------------------------

    private static final class Pulse implements FxShape.Timed {
        /**
         * s supplies both the debris recipe sprayed in open and the glow and hot colours used in
         * draw.
         */
        private final FxStyle s; private final class_243 at; private final float size; private final int tier;

        Pulse(FxStyle s, class_243 at, float size, int tier) {
            this.s = s; this.at = at; this.size = size; this.tier = clampTier(tier);
        }

        /**
         * draw passes this eight-tick length to life.progress.
         */
        @Override public int ticks() { return 8; }

        @Override
        public void open(FxWorld world, float dense) {
            // The multiplier grows 0.35 per tier. Tier 2 at density 1 gives 1.7, so round(5·1.7) =
            // round(8.5) = 9 debris motes.
            float count = (1f + 0.35f * tier) * dense;
            world.spray(s.debris(), at, size * 0.6f, Math.round(5 * count));
        }

        @Override
        public void draw(FxPainter dc, @Nullable class_638 world, FxLife life, float tickDelta) {
            float progress = life.progress(tickDelta, ticks());
            // The fade is quadratic: at progress 0.5 the alpha factor is already 0.25.
            float fade = (1f - progress) * (1f - progress);
            // grow reaches 1 after the first 20% of the life and stays there, so progress 0.1
            // gives 0.5.
            float grow = Math.min(1f, progress / 0.2f);
            float r = size;
            // The outer glow radius goes from 0.42·size at the start to 0.7·size once grow reaches
            // 1.
            dc.glow(at, r * 0.7f * (0.6f + 0.4f * grow), s.glow(), 0.75f * fade);
            dc.glow(at, r * 0.22f, s.hot(), fade);
            // The ring radius expands from 0.25·size to 1.25·size while its thickness and alpha
            // fall linearly to 0.
            dc.ring(at, dc.facing(), r * (0.25f + 1.0f * progress), r * 0.18f * (1 - progress), s.hot(), 0.8f * (1 - progress));
        }
    }

    private static final class Nova implements FxShape.Timed {
        private final FxStyle s; private final class_243 at; private final float size; private final long seed;

        Nova(FxStyle s, class_243 at, float size, long seed) {
            this.s = s; this.at = at; this.size = size; this.seed = seed;
        }

        /**
         * Both tick and draw measure progress against this fourteen-tick length.
         */
        @Override public int ticks() { return 14; }

        @Override
        public void tick(FxWorld world, FxLife life, float dense) {
            // Progress here uses whole ticks, not tickDelta. Emission stops above 0.6, so ages 0
            // to 8 emit (8/14 ≈ 0.57) and age 9 (≈ 0.64) does not.
            float progress = (float) life.age() / ticks();
            if (progress > 0.6f) return;
            Random random = world.random();
            // Motes are placed on the current ring radius, and because draw uses the same
            // novaReach curve, they track the drawn ring.
            float radius = size * novaReach(progress);
            // For size 2 at density 1 this gives round(3 + 5) = 8 motes per tick.
            int count = Math.round((3 + size * 2.5f) * dense);
            for (int i = 0; i < count && world.hasRoom(); i++) {
                double ang = random.nextDouble() * Math.PI * 2;
                // This is a horizontal unit direction, with a y component of 0.
                class_243 out = new class_243(Math.cos(ang), 0, Math.sin(ang));
                class_243 origin = at.method_1019(out.method_1021(radius)).method_1031(0, 0.1, 0);
                // The random y term added through method_1031 lies in [0.05, 0.11).
                class_243 velocity = out.method_1021(0.04).method_1031(0, 0.05 + random.nextDouble() * 0.06, 0);
                world.motes().add(Mote.free(s.debris().drifting(-0.004f), origin, velocity, random, 1.0f));
            }
        }

        @Override
        public void draw(FxPainter dc, @Nullable class_638 world, FxLife life, float tickDelta) {
            float progress = life.progress(tickDelta, ticks());
            float fade = (1f - progress) * (1f - progress);
            float r = size;
            class_243 ground = at.method_1031(0, 0.08, 0);
            float radius = r * novaReach(progress);
            // Thickness has a floor of 0.1 before the taper: size 0.5 gives max(0.1, 0.06) = 0.1,
            // which thins to 40% of that by the end.
            float t = Math.max(0.1f, r * 0.12f) * (1 - 0.6f * progress);
            // FLAT is a rotation of π/2 about X, so the ground glow and both rings lie in the
            // floor plane.
            dc.glow(ground, FLAT, radius * 1.05f, s.glow(), 0.2f * (1 - progress));
            dc.ring(ground, FLAT, radius, t * 2f, s.glow(), 0.9f * (1 - progress));
            dc.ring(ground, FLAT, radius * 0.85f, t * 0.7f, s.hot(), 0.75f * (1 - progress));
            dc.glow(at.method_1031(0, 0.4, 0), r * 0.35f, s.hot(), 0.9f * fade);
            // The flare's size is 0.9·size, and it fades with the same progress as the rings.
            flare(dc, s, at.method_1031(0, 0.4, 0), r * 0.9f, progress, seed);
        }
    }

    private static final class Explosion implements FxShape.Timed {
        private final FxStyle s; private final class_243 at; private final float size;
        private final int tier; private final long seed;

        Explosion(FxStyle s, class_243 at, float size, int tier, long seed) {
            this.s = s; this.at = at; this.size = size; this.tier = clampTier(tier); this.seed = seed;
        }

        /**
         * open sprays once, and draw runs its progress over these eleven ticks.
         */
        @Override public int ticks() { return 11; }

        @Override
        public void open(FxWorld world, float dense) {
            float r = size;
            float count = (1f + 0.35f * tier) * dense;
            // For size 1, tier 1 and density 1 the multiplier is 1.35. That gives round(24·1.35) =
            // 32 debris motes, and the next line gives round(11·1.35) = 15 embers.
            world.spray(s.debris(), at, r, Math.round((14 + r * 10f) * count));   // debris
            world.spray(s.accent(), at, r, Math.round((6 + r * 5f) * count));      // hot embers
            // Smoke ignores tier: size 1 at density 1 gives round(4) = 4 motes.
            world.scatter(SMOKE, at, r * 0.5f, Math.round((2 + r * 2f) * dense), 0.04);
        }

        @Override
        public void draw(FxPainter dc, @Nullable class_638 world, FxLife life, float tickDelta) {
            float progress = life.progress(tickDelta, ticks());
            float fade = (1f - progress) * (1f - progress);
            float grow = Math.min(1f, progress / 0.2f);
            float r = size;
            if (s.rift()) {
                // The rift swells open and shut again, with a bright ring on its edge.
                float open = (float) Math.sin(Math.PI * Math.min(1f, progress * 1.3f));
                // Progress is scaled by 1.3 and capped at 1, so sin(π·x) peaks at progress ≈ 0.38
                // and reaches zero at ≈ 0.77. The rift stays shut for the last part of the life.
                dc.rift(at, r * 0.45f * open, progress * 0.5f);
                dc.ring(at, dc.facing(), r * 0.47f * open, r * 0.07f, s.glow(), 0.9f * open);
            }
            // A soft diffuse bloom under a tight hot core.
            dc.glow(at, r * (0.5f + 0.7f * grow), s.glow(), 0.9f * fade);
            // The hot core shrinks to half its starting radius by the end.
            dc.glow(at, r * 0.3f * (1 - 0.5f * progress), s.hot(), fade);
            // The style's flare, with the blades on top of it.
            flare(dc, s, at, r * 2.2f * (0.6f + 0.6f * progress), progress, seed);
            // This draws 8, 11 or 14 blades for tiers 0–2. It shares the flare's seed, and each
            // stays fixed across frames.
            blades(dc, at, s, r, grow, progress, fade, 8 + tier * 3, seed);
            // The first shockwave lies in dc.facing()'s plane and the second lies flat. The flat
            // one expands faster, at 1.8 against 1.5 per unit of progress.
            dc.ring(at, dc.facing(), r * (0.3f + 1.5f * progress), r * 0.2f * (1 - progress), s.hot(), 0.8f * (1 - progress));
            dc.ring(at, FLAT, r * (0.4f + 1.8f * progress), r * 0.25f * (1 - progress), s.glow(), 0.6f * (1 - progress));
        }
    }

    private static final class Blast implements FxShape.Timed {
        private final FxStyle s; private final class_243 at; private final float size; private final boolean falling;

        Blast(FxStyle s, class_243 at, float size, boolean falling) {
            this.s = s; this.at = at; this.size = size; this.falling = falling;
        }

        /**
         * Both tick and draw measure progress against this sixteen-tick length.
         */
        @Override public int ticks() { return 16; }

        /**
         * The height is recomputed on each call from size, so tick and draw agree on it; size 2
         * gives 5.5 before the bounds call.
         */
        private float height() { return class_3532.method_15363(2.5f + size * 1.5f, 3f, 10f); }

        @Override
        public void tick(FxWorld world, FxLife life, float dense) {
            float progress = (float) life.age() / ticks();
            // Motes are added while progress is at most 0.7, which covers ages 0 to 11 (11/16 ≈
            // 0.69).
            if (progress > 0.7f) return;
            Random random = world.random();
            float height = height();
            // For size 2 at density 1 this gives round(2 + 3) = 5 motes per tick.
            int count = Math.round((2 + size * 1.5f) * dense);
            for (int i = 0; i < count && world.hasRoom(); i++) {
                Vector3f dir = FxWorld.unit(random);
                // The horizontal spread is 0.3·size along dir.x and dir.z, and the middle term is
                // random over the full column height.
                class_243 origin = at.method_1031(dir.x * size * 0.3, random.nextDouble() * height, dir.z * size * 0.3);
                // A falling column sends motes down and a rising one sends them up. vy is then
                // multiplied by a random factor in [0.6, 1.2).
                double vy = falling ? -0.18 : 0.14;
                world.motes().add(Mote.free(s.debris().drifting(0f), origin,
                        new class_243(dir.x * 0.02, vy * (0.6 + random.nextDouble() * 0.6), dir.z * 0.02), random, 1.0f));
            }
        }

        @Override
        public void draw(FxPainter dc, @Nullable class_638 world, FxLife life, float tickDelta) {
            float progress = life.progress(tickDelta, ticks());
            float fade = (1f - progress) * (1f - progress);
            float grow = Math.min(1f, progress / 0.2f);
            float r = size;
            class_243 top = at.method_1031(0, height(), 0);
            // A falling column reaches full length after a third of the life (progress·3), and a
            // rising one after a fifth (grow).
            float extend = falling ? Math.min(1f, progress * 3f) : grow;
            class_243 from = falling ? top : at;
            // extend is the fraction argument to method_35590, running from top toward at when
            // falling and from at toward top otherwise.
            class_243 to = falling ? top.method_35590(at, extend) : at.method_35590(top, extend);
            // The thickness starts at 0.55·size and narrows to 30% of that.
            float thick = r * 0.55f * (1 - 0.7f * progress);
            dc.beam(from, to, thick, s.glow(), 0.85f * fade);
            dc.beam(from, to, thick * 0.3f, s.hot(), fade);
            dc.glow(at.method_1031(0, 0.2, 0), r * 0.8f, s.glow(), 0.8f * fade);
            // The hot glow follows the moving end of the column.
            dc.glow(to, r * 0.45f, s.hot(), 0.8f * fade);
            dc.ring(at.method_1031(0, 0.08, 0), FLAT, r * (0.3f + 1.2f * progress), r * 0.22f * (1 - progress), s.glow(), 0.8f * (1 - progress));
        }
    }

    private static final class Beam implements FxShape.Timed {
        private final FxStyle s; private final class_243 from, to; private final float width;

        Beam(FxStyle s, class_243 from, class_243 to, float width) {
            this.s = s; this.from = from; this.to = to; this.width = width;
        }

        @Override public int ticks() { return 8; }

        /**
         * The beam's sparkles are laid down once, when the shape opens.
         */
        @Override public void open(FxWorld world, float dense) { sparkleAlong(world, s, from, to, dense); }

        @Override
        public void draw(FxPainter dc, @Nullable class_638 world, FxLife life, float tickDelta) {
            // The fade is quadratic in progress, as in the other shapes.
            float fade = (1f - life.progress(tickDelta, ticks())) * (1f - life.progress(tickDelta, ticks()));
            // The width has a floor of 0.05 and narrows to 70% of that by the end.
            float w = Math.max(0.05f, width) * (1f - 0.3f * life.progress(tickDelta, ticks()));
            dc.beam(from, to, w, s.glow(), 0.85f * fade);
            dc.beam(from, to, w * 0.35f, s.hot(), 1f * fade);
            dc.glow(from, w * 1.5f, s.hot(), 0.8f * fade);
            dc.glow(to, w * 2f, s.glow(), 0.9f * fade);
        }
    }

    private static final class Arc implements FxShape.Timed {
        static final int DEFAULT_TICKS = 5;
        private final FxStyle s; private final class_243 from, to; private final int tier; private final long seed;
        private final int ticks;

        Arc(FxStyle s, class_243 from, class_243 to, int tier, long seed, int ticks) {
            this.s = s; this.from = from; this.to = to; this.tier = clampTier(tier); this.seed = seed;
            // The floor keeps ticks() at 1 or more, however small the value passed in.
            this.ticks = Math.max(1, ticks);
        }

        @Override public int ticks() { return ticks; }

        @Override public void open(FxWorld world, float dense) { sparkleAlong(world, s, from, to, dense); }

        @Override
        public void draw(FxPainter dc, @Nullable class_638 world, FxLife life, float tickDelta) {
            float progress = life.progress(tickDelta, ticks());
            float fade = (1f - progress) * (1f - progress);
            // The bolt is a fresh jagged path each tick — its own seeded jitter, so it strobes.
            Random jag = new Random(seed + life.age() * 31L);
            // jag is seeded from seed + age·31, so every frame inside one tick redraws the same
            // path. Jitter is 0.18, 0.23 or 0.28 for tiers 0–2.
            List<class_243> path = jagged(from, to, jag, 0.18f + tier * 0.05f);
            strokes(dc, path, s, fade, 1f);
            // There are as many forks as the clamped tier, from 0 to 2.
            for (int fork = 0; fork < tier; fork++) {
                // The index falls in 1..size−2, so a fork never starts at an endpoint. jagged
                // returns at least four points, which leaves at least two choices.
                class_243 start = path.get(1 + jag.nextInt(Math.max(1, path.size() - 2)));
                Vector3f dir = FxWorld.unit(jag);
                // Each fork reaches 30% of from.method_1022(to) in a random direction from
                // FxWorld.unit.
                class_243 end = start.method_1031(dir.x * from.method_1022(to) * 0.3, dir.y * from.method_1022(to) * 0.3, dir.z * from.method_1022(to) * 0.3);
                // Forks use a smaller jitter and a stroke scale of 0.6, so they read as thinner
                // branches.
                strokes(dc, jagged(start, end, jag, 0.12f), s, fade, 0.6f);
            }
            dc.glow(from, 0.25f, s.hot(), 0.8f * fade);
            dc.glow(to, 0.35f, s.glow(), 0.9f * fade);
        }

        private static void strokes(FxPainter dc, List<class_243> path, FxStyle s, float fade, float scale) {
            // Each pair of neighbouring points becomes two beams: a wide glow (0.16·scale) under a
            // thin hot core (0.05·scale).
            for (int i = 1; i < path.size(); i++) {
                dc.beam(path.get(i - 1), path.get(i), 0.16f * scale, s.glow(), 0.9f * fade);
                dc.beam(path.get(i - 1), path.get(i), 0.05f * scale, s.hot(), 1f * fade);
            }
        }

        private static List<class_243> jagged(class_243 from, class_243 to, Random jag, float jitter) {
            // The segment count tracks the span's length, with at least three segments.
            class_243 span = to.method_1020(from);
            // A span of length 2 gives ceil(5) = 5 segments and 6 points, while length 0.4 gives
            // ceil(1) = 1, which is raised to 3.
            int steps = Math.max(3, (int) Math.ceil(span.method_1033() * 2.5));
            List<class_243> path = new ArrayList<>(steps + 1);
            path.add(from);
            // Only interior points are jittered. Both endpoints are added unmoved, so the bolt
            // always joins from and to.
            for (int i = 1; i < steps; i++) {
                Vector3f off = FxWorld.unit(jag);
                // Point i sits at the fraction i/steps along the span, shifted by jitter times a
                // vector from FxWorld.unit.
                path.add(from.method_1019(span.method_1021((double) i / steps))
                        .method_1031(off.x * jitter, off.y * jitter, off.z * jitter));
            }
            path.add(to);
            return path;
        }
    }

    private static final class Cone implements FxShape.Timed {
        private final FxStyle s; private final class_243 at; private final class_243 axis;
        private final float halfAngle; private final float reach; private final int tier;
        /**
         * The streak directions, their length factors and the ring rotation are fixed once in the
         * constructor and reused by every draw.
         */
        private final Vector3f[] streaks; private final float[] lengths; private final Quaternionf facing;

        Cone(FxStyle s, class_243 at, class_243 axis, float halfAngle, float reach, int tier, long seed) {
            this.s = s; this.at = at;
            // When method_1027 of the axis is below 1e-8 the axis falls back to (0,1,0); otherwise
            // it goes through method_1029.
            this.axis = axis.method_1027() < 1.0e-8 ? new class_243(0, 1, 0) : axis.method_1029();
            // The bounds 0 and 89 keep the tan(halfAngle) in draw away from 90°.
            this.halfAngle = class_3532.method_15363(halfAngle, 0f, 89f);
            this.reach = Math.max(0.1f, reach);
            this.tier = clampTier(tier);
            Random random = new Random(seed);
            Vector3f d = new Vector3f((float) this.axis.field_1352, (float) this.axis.field_1351, (float) this.axis.field_1350);
            // Fixed streaks from the seed, so the shape doesn't shimmer.
            int count = 6 + this.tier * 3;
            // count is 6, 9 or 12 streaks for tiers 0–2.
            this.streaks = new Vector3f[count];
            this.lengths = new float[count];
            for (int i = 0; i < count; i++) {
                streaks[i] = FxCone.sample(d, this.halfAngle, random);
                // Each streak reaches between 60% and 100% of reach.
                lengths[i] = 0.6f + random.nextFloat() * 0.4f;
            }
            // rotationTo turns +Z onto the axis, so the front ring drawn with this rotation faces
            // along the cone.
            this.facing = new Quaternionf().rotationTo(0, 0, 1, d.x, d.y, d.z);
        }

        @Override public int ticks() { return 10; }

        @Override
        public void open(FxWorld world, float dense) {
            // The multiplier is 1 + 0.6·tier. Tier 2 at density 1 gives 2.2, which means 22 debris
            // motes and round(8.8) = 9 accents. The accents use a cone narrowed and shortened to
            // 80%.
            float count = (1f + 0.6f * tier) * dense;
            world.jet(s.debris(), at, axis, halfAngle, reach, Math.max(1, Math.round(10 * count)));
            world.jet(s.accent(), at, axis, halfAngle * 0.8f, reach * 0.8f, Math.max(1, Math.round(4 * count)));
        }

        @Override
        public void draw(FxPainter dc, @Nullable class_638 world, FxLife life, float tickDelta) {
            float progress = life.progress(tickDelta, ticks());
            float fade = (1f - progress) * (1f - progress);
            // At progress 0.5, lance is 0.75.
            float lance = 1f - (1f - progress) * (1f - progress);          // fast out, slow settle
            // The mouth radius is 0.3, 0.4 or 0.5 for tiers 0–2.
            float r = 0.3f + 0.1f * tier;
            dc.glow(at, r * (1f + 0.5f * lance), s.glow(), 0.8f * fade);                  // the mouth
            dc.glow(at, r * 0.4f, s.hot(), fade);
            float thick = (0.10f + 0.04f * tier) * (1f - 0.6f * progress);
            for (int i = 0; i < streaks.length; i++) {
                Vector3f d = streaks[i];
                float len = reach * lengths[i];
                float head = len * lance;
                // The tail stays at 0 until about progress 0.23, then trails the head. At lance 1
                // the head is at len and the tail at 0.6·len.
                float tail = len * Math.max(0f, lance - 0.4f);             // the tail follows once the head is past 0.4
                class_243 from = at.method_1031(d.x * tail, d.y * tail, d.z * tail);
                class_243 to = at.method_1031(d.x * head, d.y * head, d.z * head);
                dc.beam(from, to, thick, s.glow(), 0.7f * fade);
                dc.beam(from, to, thick * 0.35f, s.hot(), 0.9f * fade);
            }
            // The leading front ring moving with the streaks.
            float frontDist = reach * lance * 0.85f;
            // The ring matches the cone's width at that distance. For example, reach 4, lance 1
            // and a half-angle of 30° give frontDist 3.4 and frontR ≈ 1.96.
            float frontR = frontDist * (float) Math.tan(Math.toRadians(halfAngle));
            class_243 front = at.method_1019(axis.method_1021(frontDist));
            // The radius has a floor of 0.1 and the thickness a floor of 0.05 before the thickness
            // tapers with progress.
            dc.ring(front, facing, Math.max(0.1f, frontR), Math.max(0.05f, frontR * 0.18f) * (1 - progress),
                    s.glow(), 0.6f * fade);
        }
    }

    private static void sparkleAlong(FxWorld world, FxStyle s, class_243 from, class_243 to, float dense) {
        Random random = world.random();
        class_243 span = to.method_1020(from);
        // The +1 guarantees one sparkle even at zero length or density. A span of length 2 at
        // density 1 gives round(6) + 1 = 7.
        int count = Math.round((float) span.method_1033() * 3 * dense) + 1;
        // Like the other sprays, this stops early once world.hasRoom() is false.
        for (int i = 0; i < count && world.hasRoom(); i++) {
            // Each origin sits at a random fraction of span from the start point.
            class_243 origin = from.method_1019(span.method_1021(random.nextDouble()));
            Vector3f dir = FxWorld.unit(random);
            // The FxWorld.unit direction is multiplied by 0.03 to give a slow drift in a random
            // direction.
            world.motes().add(Mote.free(s.debris(), origin, new class_243(dir.x, dir.y, dir.z).method_1021(0.03), random, 0.7f));
        }
    }

    // ----- helper painters -------------------------------------------------------------

    /**
     * Spinning, tapered petals around {@code at} in the painter's facing plane. {@code seed}
     * fixes the layout; {@code grow}/{@code fade} follow the core's swell.
     */
    public static void blades(FxPainter painter, class_243 at, FxStyle style, float r, float grow, float t, float fade, int count, long seed) {
        // right and up span the painter's facing plane, and look is its normal.
        Quaternionf facing = painter.facing();
        Vector3f right = facing.transform(new Vector3f(1, 0, 0));
        Vector3f up = facing.transform(new Vector3f(0, 1, 0));
        Vector3f look = facing.transform(new Vector3f(0, 0, 1));
        // Random draws happen in a fixed order: spin first, then two per blade. Reordering them
        // changes every layout for a given seed.
        Random random = new Random(seed);
        float spin = random.nextFloat() * 6.2831855f;
        float mid = r * 0.18f;
        for (int i = 0; i < count; i++) {
            // Angles are evenly spaced and then jittered by up to ±0.2 rad; with count 8 the
            // blades sit about 0.785 rad apart.
            float theta = spin + (6.2831855f * i) / count + (random.nextFloat() - 0.5f) * 0.4f;
            Vector3f radial = new Vector3f(right).mul((float) Math.cos(theta)).add(new Vector3f(up).mul((float) Math.sin(theta)));
            // The tangent lies in the plane at right angles to the radial direction, which gives
            // each petal its width axis.
            Vector3f tangent = new Vector3f(look).cross(radial).normalize();
            // The shaft is 0.9–1.7·r, multiplied by grow and shortened by up to 30% as t reaches
            // 1.
            float shaft = r * (0.9f + 0.8f * random.nextFloat()) * grow * (1 - 0.3f * t);
            painter.petal(at, radial, tangent, shaft, mid, style.hot(), style.glow(), 0.9f * fade);
        }
    }

    /**
     * Draws the style's flare sprite at {@code at}, rotated by {@code seed} and fading as
     * {@code t} runs out. Does nothing for styles without a flare.
     */
    public static void flare(FxPainter painter, FxStyle style, class_243 at, float size, float t, long seed) {
        // With a null flare the method returns before drawing anything.
        if (style.flare() == null) return;
        // The rotation is (seed % 628)/100, so seed 1000 gives 3.72, and negative seeds give
        // negative angles. Alpha falls linearly to 0 as t reaches 1.
        painter.sprite(FxBlend.EMISSIVE, style.flare(), t, (int) seed, true, at, size,
                (seed % 628) / 100f, style.flareTint(), 0.9f * (1f - t), 0xF000F0, false);
    }

    /** The expanding reach of a nova: fast out, slow settle, starting just above zero. */
    public static float novaReach(float t) {
        // At t = 0.5, out is 0.875, so the reach is 0.08 + 0.92·0.875 ≈ 0.885.
        float out = 1f - (1f - t) * (1f - t) * (1f - t);   // fast out, slow settle
        // The reach runs from 0.08 at t = 0 to exactly 1.0 at t = 1.
        return 0.08f + 0.92f * out;
    }

    /** Clamp a tier into the 0–2 range the shapes build around. */
    private static int clampTier(int tier) {
        // Pulse, Explosion, Arc and Cone pass their tier through this method in their
        // constructors.
        return class_3532.method_15340(tier, 0, 2);
    }

    /** Ground facing for effects that lie flat on the floor. */
    public static final Quaternionf FLAT = new Quaternionf().rotationX((float) (Math.PI / 2));
}
