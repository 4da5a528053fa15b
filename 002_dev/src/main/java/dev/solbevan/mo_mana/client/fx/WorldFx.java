/*
 * Turns spell effect events into visible client effects. accept reads a packet, picks a
 * SpellFx.Kind and a CastFxStyle, and play dispatches on the kind: most kinds go straight to
 * FxShapes helpers in the shared FxWorld, while rupture, crumble, stalactite and strike are built
 * here from nested Timed shapes plus free motes. The motes and the timed shapes both draw on the
 * same FxWorld, its Random and its hasRoom budget, so every spawn loop here checks hasRoom and
 * stops as soon as the world is full. The fall helpers are shared by the stalactite's lifetime and
 * its drawing so the two stay in step.
 */
package dev.solbevan.mo_mana.client.fx;

import dev.solbevan.atlasvfx.AtlasRef;
import dev.solbevan.atlasvfx.FxBlend;
import dev.solbevan.atlasvfx.FxLife;
import dev.solbevan.atlasvfx.FxLight;
import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxShape;
import dev.solbevan.atlasvfx.FxShapes;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.atlasvfx.FxStyle;
import dev.solbevan.atlasvfx.FxWorld;
import dev.solbevan.atlasvfx.Mote;
import dev.solbevan.atlasvfx.MoteRecipe;
import dev.solbevan.atlasvfx.Motion;
import dev.solbevan.mo_mana.block.ModBlocks;
import dev.solbevan.mo_mana.network.SpellFxS2CPayload;
import dev.solbevan.mo_mana.spell.SpellFx;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.stream.IntStream;

import net.minecraft.class_1058;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_638;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Where spell effect events from the server meet the world: each event is
 * resolved into a style and a shape and handed to the effects engine.
 */
public final class WorldFx {
    /**
     * Lifetime of a Rupture shape in ticks; the crack fade in its draw is measured against this
     * total through life.progress.
     */
    private static final int RUPTURE_TICKS = 36;

    private WorldFx() {
    }

    /** Resolves a spell effect packet into its kind and style and plays it, if a level is loaded. */
    public static void accept(SpellFxS2CPayload payload) {
        // Nothing is played when client.field_1687 is null; the packet is dropped rather than
        // queued.
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) {
            return;
        }
        SpellFx.Kind[] kinds = SpellFx.Kind.values();
        // The kind index from the packet goes through class_3532.method_15340 with the bounds 0
        // and kinds.length - 1 before it indexes the enum values.
        SpellFx.Kind kind = kinds[class_3532.method_15340(payload.kind(), 0, kinds.length - 1)];
        // The named family style is resolved first, then handed to maybeCatastrophic together with
        // the packet's catastrophe value, which decides the final style.
        CastFxStyle style = CastFxStyles.maybeCatastrophic(
                CastFxStyles.named(payload.family()),
                payload.catastrophe());
        play(
                kind,
                style,
                payload.at(),
                payload.to(),
                payload.size(),
                payload.strength(),
                payload.seed(),
                MoManaFx.density());
    }

    /**
     * Shared entry for packets and local callers. WISP, RAIN, SMOKE, RUPTURE, CRUMBLE and STRIKE
     * pass the caller's density on; the other kinds pass MoManaFx.DENSITY to the world instead.
     */
    static void play(
            SpellFx.Kind kind,
            CastFxStyle style,
            class_243 at,
            class_243 to,
            float size,
            int strength,
            long seed,
            float density) {
        FxWorld world = FxWorld.get();

        FxStyle fx = style.fx();
        // Size is floored at 0.1 so a zero or negative size still yields a visible shape; RUPTURE
        // and STALACTITE read the raw size themselves below.
        float radius = Math.max(0.1F, size);
        switch (kind) {
            case WISP -> FxShapes.wisp(world, fx, at, radius, strength, density);
            case RAIN -> FxShapes.rain(world, fx, at, radius, strength, density);
            case SMOKE -> FxShapes.smoke(world, at, radius, strength, density);
            case BURST -> FxShapes.burst(world, fx, at, radius, strength, seed, MoManaFx.DENSITY);
            case PULSE -> world.play(FxShapes.pulse(fx, at, radius, strength), MoManaFx.DENSITY);
            case NOVA -> world.play(FxShapes.nova(fx, at, radius, strength, seed), MoManaFx.DENSITY);
            case EXPLOSION -> world.play(FxShapes.explosion(fx, at, radius, strength, seed), MoManaFx.DENSITY);
            case BLAST -> world.play(FxShapes.blast(fx, at, radius, strength, seed, false), MoManaFx.DENSITY);
            case BEAM -> world.play(FxShapes.beam(fx, at, to, radius), MoManaFx.DENSITY);
            case ARC -> world.play(FxShapes.arc(fx, at, to, strength, seed), MoManaFx.DENSITY);
            // For RUPTURE the size is rounded to a whole ring radius in blocks, so 2.4 gives a
            // ring of radius 2, and anything that rounds to 0 or less makes rupture return at
            // once.
            case RUPTURE -> rupture(at, Math.round(size), strength, seed, density);
            // For CRUMBLE the strength value is handed over as rawState, the block state the chips
            // are textured from.
            case CRUMBLE -> crumble(at, strength, density);
            // For STALACTITE, to is the floor the spike falls onto and size, floored at 1, is the
            // number of forming ticks before the fall.
            case STALACTITE -> world.add(new Stalactite(at, to, Math.max(1.0F, size), seed), MoManaFx.DENSITY);
            case STRIKE -> strike(at, strength, seed, density);
        }
    }
    /**
     * Plays the blast shape with its final flag set to true, unlike the BLAST kind in play, which
     * passes false.
     */
    static void playFalling(CastFxStyle style, class_243 at, float radius, int tier, long seed) {
        FxWorld.get().play(FxShapes.blast(style.fx(), at, radius, tier, seed, true), MoManaFx.DENSITY);
    }

    /** Impact for the given descriptor form. */
    public static void impact(CastFxStyle style, String form, class_243 at, float radius, int tier, long seed) {
        FxWorld world = FxWorld.get();
        FxStyle fx = style.fx();
        // Unknown form strings fall through to a small explosion, so a new descriptor form still
        // shows something.
        switch (form) {
            // A projectile explodes at 70% of the radius but never below 0.6, e.g. radius 2 gives
            // 1.4 and radius 0.5 gives 0.6.
            case "projectile" -> world.add(FxShapes.explosion(
                            fx,
                            at,
                            Math.max(0.6F, radius * 0.7F),
                            tier,
                            seed),
                    MoManaFx.DENSITY);
            case "nova" -> world.add(FxShapes.nova(fx, at, Math.max(1.0F, radius), tier, seed), MoManaFx.DENSITY);
            // A blast layers two effects: a falling blast at 35% of the radius (at least 0.6) and
            // a nova at the full radius (at least 1).
            case "blast" -> {
                playFalling(style, at, Math.max(0.6F, radius * 0.35F), tier, seed);
                world.add(FxShapes.nova(fx, at, Math.max(1.0F, radius), tier, seed), MoManaFx.DENSITY);
            }
            // The summon pulse is lifted 0.8 blocks above the impact point, with a radius of at
            // least 0.8.
            case "summon" -> world.add(FxShapes.pulse(fx, at.method_1031(0.0, 0.8, 0.0), Math.max(0.8F, radius), tier), MoManaFx.DENSITY);
            default -> world.add(FxShapes.explosion(fx, at, Math.max(0.5F, radius * 0.5F), tier, seed), MoManaFx.DENSITY);
        }
    }

    /** Spawns one mote. */
    public static void spawn(MoteRecipe recipe, class_243 at, class_243 velocity, float scale) {
        FxWorld.get().spawn(recipe, at, velocity, scale);
    }

    /**
     * Adds one free mote built from the style's debris recipe (primary) or its
     * accent recipe, if the world has room for it.
     */
    public static void patternMote(CastFxStyle style, boolean primary, class_243 at, class_243 velocity) {
        FxWorld world = FxWorld.get();
        if (!world.hasRoom()) {
            return;
        }
        // The recipe is adjusted to zero drift and a lasting factor of 1.4 before the mote is
        // made, so pattern motes act differently from the base debris and accent recipes.
        MoteRecipe recipe = (primary ? style.debris() : style.accent()).drifting(0.0F).lasting(1.4F);
        world.motes().add(Mote.free(recipe, at, velocity, world.random(), 1.1F));
    }

    // === Rupture: the ground grows spikes ===

    /** The block destruction stages 3 to 9, drawn flat on the ground as cracks. */
    private static final FxSprite CRACKS = new FxSprite(
            AtlasRef.BLOCK,
            IntStream.rangeClosed(3, 9)
                    .mapToObj(i -> class_2960.method_60656("block/destroy_stage_" + i))
                    .toList());

    /**
     * Warm glow colours for spikes and seams, with AMBER_HOT used for the thin bright core beams
     * laid over the wider AMBER ones; CRACK_TINT colours the crack sprites.
     */
    private static final int AMBER = 0xD9A066;
    private static final int AMBER_HOT = 0xFFE8C8;
    private static final int CRACK_TINT = 0x3A2E24;

    /**
     * Rock chips textured from dripstone and tuff blocks, shared by rupture, stalactite and
     * strike.
     */
    private static final MoteRecipe ROCK = new MoteRecipe(
            FxSprite.blocks("dripstone_block", "tuff"), FxBlend.LIT, Motion.EMIT,
            0xFFFFFF, 0.075F, 22, 1.0F, 0.15F, 0.0F, 0.04F, 0.3F, false, true);
    /**
     * Dust puff on the smoke sprite, shared by rupture, crumble, stalactite and strike.
     */
    private static final MoteRecipe DUST = new MoteRecipe(
            FxShapes.SMOKE.sprite(), FxBlend.LIT, Motion.EMIT,
            0xA8927A, 0.36F, 30, 1.0F, 0.3F, 0.0F, -0.003F, 0.04F, true, false);

    /**
     * Lifetime of a Strike shape in ticks; its crack fades over the last 30% of this.
     */
    private static final int STRIKE_TICKS = 30;
    /**
     * Ticks the ceiling cracks take to fade out after a stalactite has fallen; also added to the
     * stalactite's lifetime.
     */
    private static final int CEILING_FADE_TICKS = 10;
    private static final int STONE_DUST = 0xC8B49A;

    /**
     * Finds the ground along a ring around the center, orders the spots by
     * angle, and plays the rupture there with flying rocks and dust.
     */
    private static void rupture(class_243 center, int ring, int tier, long seed, float density) {
        class_638 level = class_310.method_1551().field_1687;
        // A ring of 0 or less would give no cells, so it returns early, as it also does when no
        // level is loaded.
        if (level == null || ring <= 0) {
            return;
        }
        class_2338 origin = class_2338.method_49638(center);
        List<class_243> points = new ArrayList<>();
        List<Double> angles = new ArrayList<>();
        for (int dx = -ring; dx <= ring; dx++) {
            for (int dz = -ring; dz <= ring; dz++) {
                double distance = Math.sqrt((double) dx * dx + (double) dz * dz);
                // Keeps only the cells whose distance from the center lies in the half-open band
                // from ring - 0.5 to ring + 0.5: ring 1 gives the 4 cells at distance 1 and the 4
                // diagonals at about 1.41, 8 in all; ring 2 gives 12 cells.
                if (distance < ring - 0.5 || distance >= ring + 0.5) {
                    continue;
                }
                // Cells with no usable ground within the scan are dropped, so the ring can have
                // gaps.
                class_2338 ground = spikeGround(level, origin.method_10069(dx, 0, dz));
                if (ground == null) {
                    continue;
                }
                // Each spike stands at the center of the top face of its ground block.
                points.add(new class_243(ground.method_10263() + 0.5, ground.method_10264() + 1.0,
                        ground.method_10260() + 0.5));
                // The angle is from the cell offset, not the ground position, so all points of one
                // cell column share the same sort key.
                angles.add(Math.atan2(dz, dx));
            }
        }
        if (points.isEmpty()) {
            return;
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            order.add(i);
        }
        // Sorting index lists by atan2 puts the feet in order around the ring, from angles near
        // minus pi up to pi, which lets Rupture join each foot to the next one with a seam.
        order.sort((a, b) -> Double.compare(angles.get(a), angles.get(b)));
        List<class_243> sorted = new ArrayList<>(points.size());
        for (int i : order) {
            sorted.add(points.get(i));
        }

        FxWorld world = FxWorld.get();
        world.add(new Rupture(sorted, seed), MoManaFx.DENSITY);

        Random random = world.random();
        // Rocks per foot grow with tier, capped at tier 2, and scale with density but never drop
        // below 1: tier 2 at density 1 gives 7, tier 0 at density 0.1 gives 1.
        int rocks = Math.max(1, Math.round((3 + 2 * Math.min(2, tier)) * density));
        for (class_243 foot : sorted) {
            // The loop also stops on a full world, so later feet in the sorted order can get fewer
            // rocks or none.
            for (int i = 0; i < rocks && world.hasRoom(); i++) {
                world.motes().add(Mote.free(
                        ROCK,
                        foot.method_1031(0.0, 0.1, 0.0),
                        new class_243((random.nextDouble() - 0.5) * 0.16, 0.18 + random.nextDouble() * 0.2, (random.nextDouble() - 0.5) * 0.16),
                        random,
                        1.0F));
            }
            // At most one dust puff per foot, kept with chance equal to density.
            if (random.nextFloat() < density && world.hasRoom()) {
                world.motes().add(Mote.free(
                        DUST,
                        foot.method_1031(0.0, 0.2, 0.0),
                        new class_243((random.nextDouble() - 0.5) * 0.04, 0.03, (random.nextDouble() - 0.5) * 0.04),
                        random,
                        1.0F));
            }
        }
    }

    /** The block a spike grows from, scanning from one above down to four below the given spot. */
    @Nullable
    private static class_2338 spikeGround(class_638 level, class_2338 from) {
        class_2338.class_2339 cursor = from.method_25503();
        // Scans six heights from one above the spot down to four below, top first, so the highest
        // match wins.
        for (int dy = 1; dy >= -4; dy--) {
            cursor.method_10103(from.method_10263(), from.method_10264() + dy, from.method_10260());
            // Positions for which level.method_31606 is true are skipped without testing their
            // block.
            if (level.method_31606(cursor)) {
                continue;
            }
            class_2680 above = level.method_8320(cursor.method_10084());
            // A spot counts when its own state passes method_26212 and the block above passes
            // method_45474 or is the mod's dripstone block.
            if (level.method_8320(cursor).method_26212(level, cursor)
                    && (above.method_45474() || above.method_27852(ModBlocks.DRIPSTONE.get()))) {
                // The result comes from cursor.method_10062 rather than the cursor itself, since
                // the cursor is moved on every pass of the loop.
                return cursor.method_10062();
            }
        }
        return null;
    }

    /**
     * Chips in the block's own texture fly off where it broke, followed by a
     * puff of dust.
     */
    private static void crumble(class_243 at, int rawState, float density) {
        // States for which method_26215 is true produce no chips and no dust.
        class_2680 state = class_2248.method_9531(rawState);
        if (state.method_26215()) {
            return;
        }
        // The block state's own sprite is looked up through the client and wrapped as a one-frame
        // FxSprite, so the chips match the broken block; the chips recipe is built anew on every
        // call.
        class_1058 picture = class_310.method_1551().method_1541().method_3351().method_3339(state);
        FxSprite own = new FxSprite(AtlasRef.BLOCK, List.of(picture.method_45851().method_45816()));
        MoteRecipe chips = new MoteRecipe(
                own, FxBlend.LIT, Motion.EMIT,
                0xFFFFFF, 0.08F, 24, 1.0F, 0.35F, 0.0F, 0.04F, 0.3F, false, true);

        FxWorld world = FxWorld.get();
        Random random = world.random();
        // Chip count is 10 times density, but at least 2: density 0.3 gives 3.
        int count = Math.max(2, Math.round(10 * density));
        for (int i = 0; i < count && world.hasRoom(); i++) {
            world.motes().add(Mote.free(
                    chips,
                    at,
                    new class_243((random.nextDouble() - 0.5) * 0.12, 0.04 + random.nextDouble() * 0.1, (random.nextDouble() - 0.5) * 0.12),
                    random,
                    1.0F));
        }
        // The dust puff comes after the chips, so it is the first thing lost when the world is
        // nearly full.
        if (world.hasRoom()) {
            world.motes().add(Mote.free(DUST, at, new class_243(0.0, 0.02, 0.0), random, 0.9F));
        }
    }

    /** The quake: the ground cracks along a ring, amber along the seam. */
    private record Rupture(List<class_243> points, long seed) implements FxShape.Timed {
        /**
         * Points must be in ring order for the seams to connect neighbours; rupture sorts them by
         * angle before building this record.
         */
        @Override
        public int ticks() {
            return RUPTURE_TICKS;
        }

        @Override
        public void draw(FxPainter painter, @Nullable class_638 level, FxLife life, float tickDelta) {
            int age = life.age();
            float time = age + tickDelta;
            // t is the life fraction over RUPTURE_TICKS; the other factors below run on raw ticks,
            // so they finish well before the shape ends.
            float t = life.progress(tickDelta, ticks());
            // The crack stage advances over the first 4 ticks and is held just under 1.
            float spread = Math.min(0.999F, time / 4.0F);
            // Cracks stay full until 70% of the life, then fade linearly: at t = 0.85 the fade is
            // 0.5.
            float crackFade = t > 0.7F ? (1.0F - t) / 0.3F : 1.0F;
            // Spikes shrink to nothing over 8 ticks, seams over 14; reach raises the spike top
            // from the foot to 2.2 blocks over the first 2 ticks.
            float thrust = Math.max(0.0F, 1.0F - time / 8.0F);
            float seam = Math.max(0.0F, 1.0F - time / 14.0F);
            float reach = Math.min(1.0F, time / 2.0F);

            for (int i = 0; i < points.size(); i++) {
                class_243 foot = points.get(i);
                // The pick value comes from the seed and the index, so each foot gets its own
                // value, and it stays the same from frame to frame.
                int pick = (int) (seed + i * 7919L);
                painter.sprite(
                        FxBlend.LIT,
                        CRACKS,
                        spread,
                        pick,
                        true,
                        foot.method_1031(0.0, 0.02, 0.0),
                        FxShapes.FLAT,
                        1.5F,
                        (pick & 1023) * 0.0061F,
                        CRACK_TINT,
                        0.85F * crackFade,
                        FxLight.at(level, foot),
                        false);
                // Each spike is two beams, a wide AMBER one and a thin AMBER_HOT core, both
                // narrowing and dimming with thrust.
                if (thrust > 0.0F) {
                    class_243 top = foot.method_1031(0.0, 2.2 * reach, 0.0);
                    painter.beam(foot, top, 0.5F * thrust, AMBER, 0.7F * thrust);
                    painter.beam(foot, top, 0.15F * thrust, AMBER_HOT, thrust);
                }
                if (seam > 0.0F) {
                    painter.glow(foot.method_1031(0.0, 0.03, 0.0), FxShapes.FLAT, 0.7F, AMBER, 0.6F * seam);
                    // The index wraps from last to first, and the method_1025 test against 2.6
                    // decides which neighbouring pairs are joined by a seam beam.
                    class_243 next = points.get((i + 1) % points.size());
                    if (points.size() > 1 && foot.method_1025(next) <= 2.6) {
                        class_243 a = foot.method_1031(0.0, 0.05, 0.0);
                        class_243 b = next.method_1031(0.0, 0.05, 0.0);
                        painter.beam(a, b, 0.22F, AMBER, 0.75F * seam);
                        painter.beam(a, b, 0.07F, AMBER_HOT, seam);
                    }
                }
            }
        }
    }

    /**
     * Ticks until simulated gravity has covered {@code height} blocks, found
     * by stepping the fall tick by tick, capped at 400.
     */
    static int fallTicks(double height) {
        // Zero or negative heights need no fall, so they return 0 at once.
        if (height <= 0.0) {
            return 0;
        }
        double fallen = 0.0;
        double speed = 0.0;
        int ticks = 0;
        // Each tick speed gains 0.04 downward, fallen adds it, then speed keeps 98%; height 1 is
        // first passed after 7 ticks, and very tall drops stop at the 400-tick cap.
        while (fallen < height && ticks < 400) {
            speed -= 0.04;
            fallen -= speed;
            speed *= 0.98;
            ticks++;
        }
        return ticks;
    }

    /** Height fallen after {@code ticks}, interpolated between whole ticks. */
    static double fallen(float ticks) {
        double fallen = 0.0;
        double speed = 0.0;
        double previous = 0.0;
        // Negative tick counts are treated as 0, so fallen never returns a negative height.
        int whole = (int) Math.floor(Math.max(0.0F, ticks));
        // The loop runs whole + 1 steps, leaving previous at the height after whole steps and
        // fallen one step further, so fallen(1.0) is 0.04 and fallen(1.5) is halfway between 0.04
        // and 0.1192, about 0.0796.
        for (int i = 0; i <= whole; i++) {
            previous = fallen;
            speed -= 0.04;
            fallen -= speed;
            speed *= 0.98;
        }
        double fraction = Math.max(0.0F, ticks) - whole;
        return previous + (fallen - previous) * fraction;
    }

    /**
     * A spike that forms at the ceiling point spike for form ticks, then falls to floor; the
     * ticks, tick and draw methods each split time at form.
     */
    private record Stalactite(class_243 spike, class_243 floor, float form, long seed) implements FxShape.Timed {
        @Override
        public int ticks() {
            // Lifetime is forming ticks, plus the fall across the gap spike.field_1351 - 0.5 -
            // floor.field_1351, plus the crack fade; draw computes the fall with the same
            // expression so the fade starts when the fall ends.
            return Math.round(form) + fallTicks(spike.field_1351 - 0.5 - floor.field_1351) + CEILING_FADE_TICKS;
        }

        @Override
        public void tick(FxWorld world, FxLife life, float density) {
            int age = life.age();
            // Falling rocks and dust only trickle from the ceiling while the spike forms, not
            // during the fall or the fade.
            if (age >= form) {
                return;
            }
            Random random = world.random();
            // Per tick, a rock drops from a random spot near the ceiling with chance 0.6 times
            // density, and a slower dust puff with chance 0.12 times density.
            if (random.nextFloat() < 0.6F * density && world.hasRoom()) {
                class_243 from = spike.method_1031((random.nextDouble() - 0.5) * 0.8, 0.45, (random.nextDouble() - 0.5) * 0.8);
                world.motes().add(Mote.free(ROCK, from, class_243.field_1353, random, 0.6F));
            }
            if (random.nextFloat() < 0.12F * density && world.hasRoom()) {
                world.motes().add(Mote.free(DUST, spike.method_1031(0.0, 0.3, 0.0), new class_243(0.0, -0.02, 0.0), random, 0.6F));
            }
        }

        @Override
        public void draw(FxPainter painter, @Nullable class_638 level, FxLife life, float tickDelta) {
            int age = life.age();
            float time = age + tickDelta;
            class_243 ground = floor.method_1031(0.0, 0.04, 0.0);
            int pick = (int) seed;
            // Ceiling cracks stay full while forming and falling, then fade to 0 over
            // CEILING_FADE_TICKS.
            float cracks = time < form
                    ? 1.0F
                    : Math.max(0.0F, 1.0F - (time - form - fallTicks(spike.field_1351 - 0.5 - floor.field_1351)) / CEILING_FADE_TICKS);
            painter.sprite(
                    FxBlend.LIT,
                    CRACKS,
                    Math.min(0.999F, time / form),
                    pick,
                    true,
                    spike.method_1031(0.0, 0.48, 0.0),
                    FxShapes.FLAT,
                    1.4F,
                    (pick & 1023) * 0.0061F,
                    CRACK_TINT,
                    0.85F * cracks,
                    FxLight.at(level, spike),
                    false);

            // While forming, p runs from 0 to 1; the floor ring shrinks from radius 1.3 to 0.3 and
            // brightens, all modulated by a beat term whose rate rises with p.
            if (time < form) {
                float p = time / form;
                float beat = 0.6F + 0.4F * class_3532.method_15374(time * (0.3F + 0.9F * p));
                float radius = 1.3F - 1.0F * p;
                painter.ring(ground, FxShapes.FLAT, radius, 0.12F, AMBER, (0.35F + 0.45F * p) * beat);
                painter.glow(ground, FxShapes.FLAT, radius * 0.9F, AMBER, (0.15F + 0.25F * p) * beat);
                painter.beam(spike.method_1031(0.0, 0.5, 0.0), spike.method_1031(0.0, -0.45, 0.0), 0.28F, AMBER, 0.3F * p * beat);
                // A small hot glow on the floor fades in over the last 15% of forming, reaching
                // 0.8 at the moment the spike drops.
                if (p > 0.85F) {
                    painter.glow(ground, FxShapes.FLAT, 0.35F, AMBER_HOT, (p - 0.85F) / 0.15F * 0.8F);
                }
                return;
            }

            float falling = time - form;
            double drop = fallen(falling);
            // The top of the spike falls along the shared fall curve, starting half a block above
            // the spike point.
            double top = spike.field_1351 + 0.5 - drop;
            // Once the top is within a block of the floor the spike counts as landed, and from
            // then on only the fading ceiling cracks are drawn.
            if (top - 1.0 <= floor.field_1351) {
                return; // landed
            }
            // Impact tell on the floor, then the speed tell trailing the cone.
            painter.ring(ground, FxShapes.FLAT, 0.3F, 0.14F, AMBER_HOT, 0.85F);
            painter.glow(ground, FxShapes.FLAT, 0.5F, AMBER, 0.5F);
            // Speed is taken as the height gained over the next tick; the trail is three times
            // that, capped at 1.8 blocks, so just after release the speed is 0.04 and the trail
            // 0.12.
            double speed = fallen(falling + 1.0F) - drop;
            float trail = (float) Math.min(1.8, speed * 3.0);
            if (trail > 0.05F) {
                class_243 from = new class_243(spike.field_1352, top, spike.field_1350);
                class_243 to = from.method_1031(0.0, trail, 0.0);
                painter.beam(from, to, 0.34F, STONE_DUST, 0.45F);
                painter.beam(from, to, 0.08F, AMBER, 0.5F);
            }
        }
    }

    // === Strike: one amplifier's moment ===

    /**
     * A crack blooms under the bolt and a ring-wave rolls out, with rocks and
     * dust thrown up around it.
     */
    private static void strike(class_243 at, int tier, long seed, float density) {
        FxWorld world = FxWorld.get();
        // Tier is bounded to 0 through 2 before it reaches the Strike record, which keeps the
        // crack size in its range.
        world.add(new Strike(at, class_3532.method_15340(tier, 0, 2), seed), MoManaFx.DENSITY);

        Random random = world.random();
        // Rocks are 6 plus 2 per tier, capped at tier 2, times density, at least 2: tier 1 at
        // density 0.5 gives 4.
        int rocks = Math.max(2, Math.round((6 + 2 * Math.min(2, tier)) * density));
        for (int i = 0; i < rocks && world.hasRoom(); i++) {
            Vector3f v = FxWorld.unit(random);
            world.motes().add(Mote.free(
                    ROCK,
                    at.method_1031(0.0, 0.15, 0.0),
                    new class_243(v.x * 0.14, 0.12 + random.nextDouble() * 0.16, v.z * 0.14),
                    random,
                    1.0F));
        }
        int dust = Math.max(1, Math.round(4 * density));
        for (int i = 0; i < dust && world.hasRoom(); i++) {
            // Dust puffs are spaced evenly around the full circle, each turned by up to 0.5
            // radians at random, so they roll outward as a rough ring.
            double angle = Math.PI * 2.0 * i / dust + random.nextDouble() * 0.5;
            world.motes().add(Mote.free(
                    DUST,
                    at.method_1031(0.0, 0.15, 0.0),
                    new class_243(Math.cos(angle) * 0.06, 0.015, Math.sin(angle) * 0.06),
                    random,
                    1.0F));
        }
    }

    /**
     * The tier held here is expected to be 0 to 2, as strike passes it.
     */
    private record Strike(class_243 at, int tier, long seed) implements FxShape.Timed {
        @Override
        public int ticks() {
            return STRIKE_TICKS;
        }

        @Override
        public void draw(FxPainter painter, @Nullable class_638 level, FxLife life, float tickDelta) {
            int age = life.age();
            float time = age + tickDelta;
            float t = life.progress(tickDelta, ticks());
            class_243 floor = at.method_1031(0.0, 0.02, 0.0);
            int pick = (int) seed;

            // The crack blooms, then fades over the last 30% of the life.
            float crackFade = t > 0.7F ? (1.0F - t) / 0.3F : 1.0F;
            // The crack reaches its last stage in 3 ticks, and its size grows with tier from 1.6
            // to 2.0.
            painter.sprite(
                    FxBlend.LIT,
                    CRACKS,
                    Math.min(0.999F, time / 3.0F),
                    pick,
                    true,
                    floor,
                    FxShapes.FLAT,
                    1.6F + 0.2F * tier,
                    (pick & 1023) * 0.0061F,
                    CRACK_TINT,
                    0.85F * crackFade,
                    FxLight.at(level, floor),
                    false);

            // The wave runs from 1 to 0 over the first 8 ticks; it spreads from radius 0.2 to 1.6
            // while its width and brightness shrink.
            float ring = Math.max(0.0F, 1.0F - time / 8.0F);
            if (ring > 0.0F) {
                float reach = 0.2F + 1.4F * (1.0F - ring);
                painter.ring(floor.method_1031(0.0, 0.03, 0.0), FxShapes.FLAT, reach, 0.2F * ring, AMBER, 0.8F * ring);
                painter.glow(floor.method_1031(0.0, 0.03, 0.0), FxShapes.FLAT, 0.8F, AMBER_HOT, 0.6F * ring);
            }
        }
    }
}
