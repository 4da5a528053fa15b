/*
 * Draws one conjured summon per frame from the entity's state alone. creature() turns that state
 * into a Creature snapshot holding size, fade, centre, facing, time, tier, style and id, and every
 * helper reads only that snapshot. render() picks a layer family from the manipulation id. Block
 * and crystal bodies go straight through the matrix stack first. An FxPainter then repeats the
 * family layer, core, eyes and hurt flash once for each pass. Random choices are seeded from the
 * entity id and tick count, so frames within a tick, or within the same four-tick beat for ground
 * bolts, draw the same shapes.
 */
package dev.solbevan.mo_mana.client.fx;

import dev.solbevan.atlasvfx.FxBlend;
import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxPass;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.mo_mana.entity.ConjuredEntity;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;

import java.util.Random;

import net.minecraft.class_2246;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5689;
import net.minecraft.class_5691;
import net.minecraft.class_776;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Draws every conjured summon. The body is composed: a core taken from the
 * cast style, eyes, and layers keyed to the manipulation family — fire's
 * flame shell, destabilize's arcs, project's revolving glyph rings.
 * Higher tiers add detail.
 */
public final class SummonFx {

    /**
     * Shared sprite handles, built once when the class loads and reused by every summon; the
     * number after a run name is passed to FxSprite.particleRun as given.
     */
    private static final FxSprite FIRE = FxSprite.blocks("fire_0", "fire_1");
    private static final FxSprite FLAME = FxSprite.particle("flame");
    private static final FxSprite MAGMA = FxSprite.blocks("magma");
    private static final FxSprite ICE = FxSprite.blocks("packed_ice");
    private static final FxSprite BLUE_ICE = FxSprite.blocks("blue_ice");
    private static final FxSprite GLITTER = FxSprite.particleRun("glitter", 8);
    private static final FxSprite SPARK = FxSprite.particleRun("spark", 8);
    private static final FxSprite WATER = FxSprite.blocks("water_still");
    private static final FxSprite BUBBLE = FxSprite.particle("bubble");
    private static final FxSprite SPLASH = FxSprite.particleRun("splash", 4);
    private static final FxSprite SWEEP = FxSprite.particleRun("sweep", 8);
    private static final FxSprite SPELL = FxSprite.particleRun("spell", 8);
    private static final FxSprite GLYPHS = FxSprite.particleSet(
            "sga_a", "sga_b", "sga_e", "sga_g", "sga_i", "sga_k",
            "sga_n", "sga_q", "sga_r", "sga_t", "sga_w", "sga_x");

    /**
     * Tick lengths of the grow-in and shrink-out; creature() divides elapsed ticks by these.
     */
    private static final float ARRIVAL_TICKS = 12F;
    private static final float DEATH_TICKS = 20F;

    private SummonFx() {
    }

    /**
     * Per-frame snapshot; forward and right give the facing, fade runs from 1 down to 0 while
     * dying, and id seeds per-creature variation.
     */
    private record Creature(class_243 middle, class_243 forward, class_243 right,
                            float size, float fade, float time,
                            ManipulationTier tier, CastFxStyle style, int id) {
    }

    /**
     * Whole-summon draw: bodies that use the matrix stack first, then painted layers pass by pass,
     * then the painter is finished once at the end.
     */
    public static void render(ConjuredEntity entity, float delta, class_4587 matrices, class_4597 vertices,
                              int light, Quaternionf camera) {
        Creature c = creature(entity, delta);
        // Size reaches zero when the arrival factor is 0 or the death factor is 1, so nothing is
        // drawn at those two ends of the summon's life.
        if (c.size() <= 0.01F) {
            return;
        }
        ManaManipulation manipulation = entity.manipulation();
        // A null manipulation becomes "project", which matches no case and falls through to the
        // default mana glyph look.
        String family = manipulation == null ? "project" : manipulation.id().method_12832();
        class_243 feet = entity.method_30950(delta);

        // Solid bodies are drawn as blocks or crystals first; the painted
        // layers below go on top either way.
        switch (family) {
            case "condense" -> stones(c, feet, matrices, vertices, light);
            case "extract" -> iceBody(c, feet, matrices, vertices, light);
            case "liquefy" -> waterBody(c, feet, matrices, vertices, light);
            default -> {
            }
        }

        // Created after the block bodies, so painted layers sit on top; it is anchored at the same
        // feet point the block code translates from.
        FxPainter painter = FxPainter.world(vertices, matrices.method_23760().method_23761(), camera, feet);
        // The full layer set is issued again for every pass in FxPass.ordered(); which parts show
        // in which pass is up to FxPainter.
        for (FxPass pass : FxPass.ordered()) {
            painter.begin(pass);
            switch (family) {
                case "ignite" -> fire(painter, c);
                case "extract" -> frost(painter, c);
                case "destabilize" -> lightning(painter, c, entity);
                case "liquefy" -> water(painter, c);
                // Condense gets only a warm glow here because its body is the rubble drawn earlier
                // by stones().
                case "condense" -> painter.glow(c.middle(), 0.6F * c.size(), 0xD9A066, 0.45F * c.fade());
                case "mobilize" -> wind(painter, c);
                default -> mana(painter, c);
            }
            heart(painter, c);
            eyes(painter, c);
            // Flash alpha is field_6235/10·0.8, e.g. 10 gives 0.8 and 5 gives 0.4.
            if (entity.field_6235 > 0) {
                painter.glow(c.middle(), 0.9F * c.size(), 0xFFFFFF, (entity.field_6235 / 10F) * 0.8F);
            }
        }
        painter.finish();
    }

    private static Creature creature(ConjuredEntity entity, float delta) {
        // Partial-tick time, so the animation stays smooth between ticks.
        float time = entity.field_6012 + delta;
        // Target size grows with the square root of power, e.g. power 4 gives 0.38 + 2·0.18 =
        // 0.74; the cap of 1.35 is reached at a power of about 29, and negative power counts as 0.
        float target = (float) Math.min(1.35, 0.38 + Math.sqrt(Math.max(0, entity.power())) * 0.18);
        float arrival = class_3532.method_15363(time / ARRIVAL_TICKS, 0, 1);
        // Ease-out: an input of 0.5 becomes 1 − 0.5·0.5 = 0.75, so most of the growth comes early.
        arrival = 1 - (1 - arrival) * (1 - arrival);         // ease-out
        // Death is 0 while field_6213 is not positive; otherwise it comes from dying ticks over
        // DEATH_TICKS, bounded to 0..1.
        float death = entity.field_6213 > 0
                ? class_3532.method_15363((entity.field_6213 + delta) / DEATH_TICKS, 0, 1) : 0;
        // Shrink-out uses 1 − death², so it starts slowly and speeds up; death 0.5 keeps 75%.
        // Power 4 at full arrival gives 0.74·1.15 ≈ 0.85.
        float size = target * arrival * (1 - death * death) * 1.15F;

        // Bob amplitude scales with target, so bigger summons bob further.
        float bob = class_3532.method_15374(time * 0.1F) * 0.08F * target;
        // The centre sits at 0.52 of method_17682 above the interpolated position, plus the bob.
        class_243 middle = entity.method_30950(delta).method_1031(0, entity.method_17682() * 0.52 + bob, 0);

        float yaw = (float) Math.toRadians(class_3532.method_17821(delta, entity.field_6220, entity.field_6283));
        class_243 forward = new class_243(-class_3532.method_15374(yaw), 0, class_3532.method_15362(yaw));
        // Right takes forward's first and third components swapped, with one negated, so its dot
        // product with forward is zero and its length is the same.
        class_243 right = new class_243(-forward.field_1350, 0, forward.field_1352);

        return new Creature(middle, forward, right, size, 1 - death, time, entity.tier(),
                CastFxStyles.of(entity.manipulation()), entity.method_5628());
    }

    /** The core: an outer glow, the style's layered sprites, and a pulsing hot centre. */
    private static void heart(FxPainter painter, Creature c) {
        float s = c.size();
        CastFxStyle style = c.style();
        painter.glow(c.middle(), 1.1F * s, style.glow(), 0.4F * c.fade());
        for (CastFxStyle.CoreLayer layer : style.core()) {
            // Phase is the fraction of the current cycle, e.g. time 30 with an 8-tick cycle gives
            // 3.75 % 1 = 0.75; a layer with no cycle stays at phase 0 and is flagged as not
            // animated.
            float phase = layer.cycleTicks() > 0 ? (c.time() / layer.cycleTicks()) % 1 : 0;
            painter.sprite(layer.blend(), layer.sprite(), phase, c.id(), layer.cycleTicks() > 0,
                    c.middle(), layer.size() * 2.4F * s, c.time() * layer.spinPerTick(),
                    layer.tint(), layer.alpha() * c.fade(), 15728880, false);
        }
        // Pulsing hot centre.
        float beat = 1 + 0.12F * class_3532.method_15374(c.time() * 0.2F);
        painter.glow(c.middle(), 0.28F * s * beat, style.hot(), 0.9F * c.fade());
    }

    private static void eyes(FxPainter painter, Creature c) {
        float s = c.size();
        // The offsets are multiples of s, so the eyes keep their place on the face as the summon
        // grows or shrinks.
        class_243 ahead = c.middle().method_1019(c.forward().method_1021(0.36 * s)).method_1031(0, 0.2 * s, 0);
        // A quick blink now and then, offset per creature.
        boolean blink = (c.time() + c.id() * 17) % 90 < 3;
        float open = blink ? 0.15F : 1;
        // Side takes only −1 and +1, giving two mirrored eyes 0.14·s either side of centre.
        for (int side = -1; side <= 1; side += 2) {
            class_243 eye = ahead.method_1019(c.right().method_1021(side * 0.14 * s));
            painter.glow(eye, 0.16F * s, c.style().glow(), 0.7F * open * c.fade());
            painter.glow(eye, 0.06F * s, 0xFFFFFF, open * c.fade());
        }
    }

    private static void fire(FxPainter painter, Creature c) {
        float s = c.size();
        // The flame shell: several billboards, different scales and spins,
        // so it never reads as one sprite turning.
        for (int k = 0; k < 4; k++) {
            // Each shell layer has its own flicker phase (k·1.7), so the layers do not pulse
            // together.
            float flicker = 0.85F + 0.15F * class_3532.method_15374(c.time() * 0.8F + k * 1.7F);
            // Layer heights are (k − 1.2)·0.32·s, i.e. −0.38, −0.06, 0.26 and 0.58 times s. Layers
            // shrink upward, from 1.25 down to 0.59, and fade from 0.9 down to 0.54. Spin
            // alternates direction by k parity, and the id + k argument differs per layer.
            class_243 at = c.middle().method_1031(0, (k - 1.2) * 0.32 * s, 0);
            painter.sprite(FxBlend.EMISSIVE, FIRE, 0, c.id() + k, false, at,
                    (1.25F - k * 0.22F) * s * flicker, c.time() * 0.03F * (k % 2 == 0 ? 1 : -1),
                    0xFFFFFF, (0.9F - k * 0.12F) * c.fade(), 15728880, false);
        }
        // Flames circling the body, rising and fading.
        int flames = 6 + c.tier().ordinal() * 2;
        for (int i = 0; i < flames; i++) {
            float angle = i * (float) (Math.PI * 2) / flames + c.time() * 0.12F;
            // Rise wraps from 1 back to 0, so each flame loops from the bottom; i·0.37 staggers
            // them. At rise 0.5 a flame is 0.21·s wide at alpha 0.5.
            float rise = (c.time() * 0.03F + i * 0.37F) % 1;
            class_243 at = c.middle().method_1031(class_3532.method_15362(angle) * 0.45 * s,
                    (rise - 0.5) * 1.1 * s, class_3532.method_15374(angle) * 0.45 * s);
            painter.sprite(FxBlend.EMISSIVE, FLAME, 0, 0, false, at, 0.3F * s * (1 - rise * 0.6F),
                    angle, 0xFFFFFF, (1 - rise) * c.fade(), 15728880, false);
        }
        // A magma core at tier III: a lit layer with a pulsing emissive one over it.
        if (c.tier() == ManipulationTier.III) {
            // The lit magma layer is slightly larger (0.55 vs 0.53), so the pulsing emissive copy
            // sits just inside it.
            painter.sprite(FxBlend.LIT, MAGMA, 0, 0, false, c.middle(), 0.55F * s,
                    c.time() * 0.05F, 0x7A605A, c.fade(), 15728880, false);
            painter.sprite(FxBlend.EMISSIVE, MAGMA, 0, 0, false, c.middle(), 0.53F * s,
                    c.time() * 0.05F, 0xFFFFFF, (0.6F + 0.3F * class_3532.method_15374(c.time() * 0.25F)) * c.fade(),
                    15728880, false);
        }
    }

    private static void iceBody(Creature c, class_243 feet, class_4587 matrices, class_4597 vertices, int light) {
        float s = c.size();
        // The main body: one upright crystal.
        crystal(vertices, matrices, feet, c.middle(), new class_243(0, 1, 0),
                ICE, 0xDDF4FF, 0.30F * s, 1.4F * s, 5, c.time() * 0.02F, 0.9F * c.fade(), light, c);
        // Smaller shards orbiting it, pointing outward.
        int shards = 2 + c.tier().ordinal();
        for (int i = 0; i < shards; i++) {
            float angle = i * (float) (Math.PI * 2) / shards + c.time() * 0.05F;
            // The 0.25 vertical component tilts each shard's outward direction slightly upward
            // before normalising; the + i term gives each shard its own bob phase.
            class_243 out = new class_243(class_3532.method_15362(angle), 0.25, class_3532.method_15374(angle)).method_1029();
            class_243 at = c.middle().method_1019(out.method_1021(0.75 * s)).method_1031(0,
                    class_3532.method_15374(c.time() * 0.1F + i) * 0.10 * s, 0);
            crystal(vertices, matrices, feet, at, out, BLUE_ICE,
                    0xCFEFFF, 0.10F * s, 0.5F * s, 4, c.time() * 0.1F, 0.85F * c.fade(), light, c);
        }
    }

    private static void frost(FxPainter painter, Creature c) {
        float s = c.size();
        for (int i = 0; i < 6; i++) {
            float phase = i * 1.9F;
            // Negative values are cut to 0, so each spot shows only part of the time; the phase
            // i·1.9 spreads spots both around the body and in time.
            float twinkle = Math.max(0, class_3532.method_15374(c.time() * 0.3F + phase));
            class_243 spot = c.middle().method_1031(
                    class_3532.method_15362(phase) * 0.35 * s,
                    (i % 3 - 1) * 0.40 * s,
                    class_3532.method_15374(phase) * 0.35 * s);
            painter.sprite(FxBlend.EMISSIVE, GLITTER, (c.time() * 0.05F + i * 0.3F) % 1, 0, true, spot,
                    0.3F * s, 0, 0xE8FAFF, twinkle * c.fade(), 15728880, false);
        }
    }

    private static void lightning(FxPainter painter, Creature c, ConjuredEntity entity) {
        float s = c.size();
        // The seed uses whole ticks only, so every frame within a tick redraws the same arcs.
        Random jag = new Random(c.id() * 31L + (long) c.time());

        // Arcs jumping across the body, reshuffled every tick.
        int arcs = 4 + c.tier().ordinal() * 2;
        for (int i = 0; i < arcs; i++) {
            Vector3f from = unit(jag).mul(0.45F * s);
            Vector3f to = unit(jag).mul(0.45F * s);
            class_243 a = c.middle().method_1031(from.x, from.y, from.z);
            class_243 b = c.middle().method_1031(to.x, to.y, to.z);
            // Each arc bends at a midpoint jittered by up to ±0.15·s per axis; because unit() may
            // draw a varying number of values, the draws stay deterministic only through the
            // shared seed.
            class_243 mid = a.method_35590(b, 0.5).method_1031(
                    (jag.nextDouble() - 0.5) * 0.3 * s, (jag.nextDouble() - 0.5) * 0.3 * s,
                    (jag.nextDouble() - 0.5) * 0.3 * s);
            painter.beam(a, mid, 0.08F * s, 0xE6D0FF, 0.9F * c.fade());
            painter.beam(mid, b, 0.08F * s, 0xE6D0FF, 0.9F * c.fade());
        }

        // Every few ticks there is a chance of a jagged bolt to the ground beside it.
        long beat = (long) (c.time() / 4F);
        Random strike = new Random(c.id() * 7919L + beat);
        if (strike.nextFloat() < 0.3F) {
            // The ground point uses partial tick 0 plus an offset of up to ±0.5 on two axes and
            // 0.05 on the middle one.
            class_243 ground = entity.method_30950(0).method_1031(
                    strike.nextDouble() - 0.5, 0.05, strike.nextDouble() - 0.5);
            class_243 previous = c.middle();
            for (int i = 1; i <= 4; i++) {
                // Four segments: the inner points lie at quarters of the way down with ±0.15
                // jitter, and the last point is exactly the ground point, so the bolt always lands
                // where the glow is drawn.
                class_243 next = i == 4 ? ground : c.middle()
                        .method_35590(ground, i / 4.0)
                        .method_1031((strike.nextDouble() - 0.5) * 0.3, 0, (strike.nextDouble() - 0.5) * 0.3);
                // Each segment is drawn twice, a wide violet beam and a thin white core.
                painter.beam(previous, next, 0.14F * s, 0xC8A2FF, 0.7F * c.fade());
                painter.beam(previous, next, 0.04F * s, 0xFFFFFF, c.fade());
                previous = next;
            }
            painter.glow(ground, 0.4F * s, 0xC8A2FF, 0.7F * c.fade());
        }

        if (c.tier() != ManipulationTier.I) {
            painter.rift(c.middle(), 0.20F * s, c.time() * 0.005F);
            painter.ring(c.middle(), painter.facing(), 0.21F * s, 0.05F * s, 0xC8A2FF, 0.9F * c.fade());
        }
        painter.sprite(FxBlend.EMISSIVE, SPARK, (c.time() * 0.12F) % 1, 0, true, c.middle(),
                1.1F * s, c.time() * 0.3F, 0xE6D0FF, 0.8F * c.fade(), 15728880, false);
    }

    /**
     * One ten-sided, wide and translucent crystal (alpha 0.75) in water texture serves as the
     * whole body.
     */
    private static void waterBody(Creature c, class_243 feet, class_4587 matrices, class_4597 vertices, int light) {
        float s = c.size();
        // The body: one wide crystal textured with still water.
        crystal(vertices, matrices, feet, c.middle(), new class_243(0, 1, 0),
                WATER, 0x3F76E4, 0.5F * s, 1.5F * s, 10, c.time() * 0.01F, 0.75F * c.fade(), light, c);
    }

    private static void water(FxPainter painter, Creature c) {
        float s = c.size();
        for (int i = 0; i < 5; i++) {
            // Bubbles loop upward through heights from −0.65·s to +0.65·s, with i·0.21 staggering
            // them; alpha is taken from rise·π.
            float rise = (c.time() * 0.02F + i * 0.21F) % 1;
            float angle = i * 2.3F + c.time() * 0.04F;
            class_243 at = c.middle().method_1031(class_3532.method_15362(angle) * 0.55 * s,
                    (rise - 0.5) * 1.3 * s, class_3532.method_15374(angle) * 0.55 * s);
            painter.sprite(FxBlend.EMISSIVE, BUBBLE, 0, 0, false, at, 0.14F * s, 0, 0xFFFFFF,
                    class_3532.method_15374(rise * (float) Math.PI) * c.fade(), 15728880, false);
        }
        // The splash sits 0.6·s below centre, near the base of the body.
        painter.sprite(FxBlend.EMISSIVE, SPLASH, (c.time() * 0.08F) % 1, 0, true,
                c.middle().method_1031(0, -0.6 * s, 0), 0.9F * s, c.time() * 0.02F,
                0xCFEBFF, 0.5F * c.fade(), 15728880, false);
    }

    /** Block pieces orbiting the middle, with a core block added at tier III. */
    private static void stones(Creature c, class_243 feet, class_4587 matrices, class_4597 vertices, int light) {
        // Block-based rubble is drawn straight through the matrix stack, which is why it runs
        // before the painter exists.
        class_776 blocks = class_310.method_1551().method_1541();
        float s = c.size();
        int tier = c.tier().ordinal();
        // A mix of block kinds, so the pile reads as rubble, not a row of
        // clones.
        class_2680[] rubble = {class_2246.field_10445.method_9564(), class_2246.field_28888.method_9564(),
                class_2246.field_27165.method_9564()};
        class_2680 spike = class_2246.field_28048.method_9564()
                .method_11657(class_5689.field_28050, class_2350.field_11036)
                .method_11657(class_5689.field_28051, class_5691.field_28065);
        // The piece count is 3 + 2·ordinal. For ordinal 2 that is 7 pieces at radius 0.75·s and
        // size 0.40·s, with pieces 0, 2, 4 and 6 as spikes.
        int count = 3 + tier * 2;
        for (int i = 0; i < count; i++) {
            // Odd pieces orbit at 0.04 and even ones at 0.03, so the ring slowly shuffles rather
            // than turning as one.
            float angle = i * (float) (Math.PI * 2) / count + c.time() * (0.03F + 0.01F * (i % 2));
            float lift = class_3532.method_15374(c.time() * 0.07F + i * 1.3F) * 0.25F;
            class_243 out = new class_243(class_3532.method_15362(angle), lift,
                    class_3532.method_15374(angle)).method_1029();
            class_243 at = c.middle().method_1019(out.method_1021((0.55 + tier * 0.10) * s));
            // Every piece is pushed and popped, so one piece's rotation and scale never carry into
            // the next.
            matrices.method_22903();
            // Translations are relative to feet because the stack's origin is the feet point.
            matrices.method_22904(at.field_1352 - feet.field_1352, at.field_1351 - feet.field_1351, at.field_1350 - feet.field_1350);
            float piece = (0.30F + tier * 0.05F) * s;
            if (tier >= 1 && i % 2 == 0) {
                // Above the lowest tier, every other piece is a spike block
                // turned to point outward.
                matrices.method_22907(new Quaternionf().rotationTo(0, 1, 0,
                        (float) out.field_1352, (float) out.field_1351, (float) out.field_1350));
                matrices.method_22905(piece * 1.4F, piece * 1.4F, piece * 1.4F);
                // The −0.5 shift, applied after rotating and scaling, puts the drawn block's point
                // (0.5, 0.5, 0.5) at the piece position, so pieces turn about their middle.
                matrices.method_22904(-0.5, -0.5, -0.5);
                blocks.method_3353(spike, matrices, vertices, light, class_4608.field_21444);
            } else {
                matrices.method_22907(new Quaternionf().rotationXYZ(c.time() * 0.03F + i, c.time() * 0.05F, i * 0.7F));
                matrices.method_22905(piece, piece, piece);
                matrices.method_22904(-0.5, -0.5, -0.5);
                // i % 3 cycles through the three rubble kinds.
                blocks.method_3353(rubble[i % rubble.length], matrices, vertices, light, class_4608.field_21444);
            }
            matrices.method_22909();
        }
        if (c.tier() == ManipulationTier.III) {
            // A slowly turning core block in the middle.
            matrices.method_22903();
            class_243 at = c.middle();
            matrices.method_22904(at.field_1352 - feet.field_1352, at.field_1351 - feet.field_1351, at.field_1350 - feet.field_1350);
            matrices.method_22907(new Quaternionf().rotationXYZ(0.3F, c.time() * 0.02F, 0.2F));
            float heart = 0.5F * s;
            matrices.method_22905(heart, heart, heart);
            matrices.method_22904(-0.5, -0.5, -0.5);
            blocks.method_3353(class_2246.field_28904.method_9564(), matrices, vertices, light, class_4608.field_21444);
            matrices.method_22909();
        }
    }

    /** Sweep streaks stacked up the body, and spiralling ribbons. */
    private static void wind(FxPainter painter, Creature c) {
        float s = c.size();
        for (int k = 0; k < 5; k++) {
            // Streak heights run from −0.6·s to 0.6·s; width and spin rate grow with k, so upper
            // streaks are wider and faster.
            float height = (k - 2) * 0.30F * s;
            painter.sprite(FxBlend.EMISSIVE, SWEEP, (c.time() * 0.1F + k * 0.2F) % 1, 0, true,
                    c.middle().method_1031(0, height, 0), (0.55F + 0.22F * k) * s,
                    c.time() * (0.3F + k * 0.06F), 0xE8FFF0, 0.55F * c.fade(), 15728880, false);
        }
        // Curling ribbons twisting around the body.
        int strands = 3;
        for (int strand = 0; strand < strands; strand++) {
            class_243 previous = null;
            // Eleven points give ten segments per strand; the first point only seeds previous.
            for (int i = 0; i <= 10; i++) {
                float along = i / 10F;
                // Strands are a third of a turn apart, and each twists 7 radians from bottom to
                // top.
                float angle = c.time() * 0.35F + strand * (float) (Math.PI * 2) / strands + along * 7F;
                // The radius widens from 0.15·s to 0.6·s, and alpha rises from 0.4 to 1.0 of 0.6
                // toward the top.
                float r = (0.15F + 0.45F * along) * s;
                class_243 point = c.middle().method_1031(class_3532.method_15362(angle) * r,
                        (along - 0.5) * 1.4 * s, class_3532.method_15374(angle) * r);
                if (previous != null) {
                    painter.beam(previous, point, 0.06F * s, 0xEAFFF2, 0.6F * c.fade() * (0.4F + along * 0.6F));
                }
                previous = point;
            }
        }
    }

    /** The default look: tilted rings of revolving glyphs. */
    private static void mana(FxPainter painter, Creature c) {
        float s = c.size();
        // Tier III adds a third ring; other tiers draw two.
        int rings = 2 + (c.tier() == ManipulationTier.III ? 1 : 0);
        for (int ring = 0; ring < rings; ring++) {
            Quaternionf tilt = new Quaternionf().rotationXYZ(0.6F + ring * 0.9F, ring * 1.1F, 0);
            int glyphs = 8;
            for (int i = 0; i < glyphs; i++) {
                // Odd rings run the other way, and each ring is faster by 0.02 per index.
                float angle = i * (float) (Math.PI * 2) / glyphs + c.time() * (0.06F + ring * 0.02F)
                        * (ring % 2 == 0 ? 1 : -1);
                // Each ring's tilt rotates a flat circle of points, then the result is scaled to a
                // radius of (0.6 + 0.12·ring)·s.
                Vector3f at = tilt.transform(new Vector3f(class_3532.method_15362(angle), 0,
                        class_3532.method_15374(angle))).mul((0.6F + ring * 0.12F) * s);
                // The index c.id() + ring·8 + i differs for each glyph in a ring, so neighbouring
                // glyphs pass different values into the GLYPHS set.
                painter.sprite(FxBlend.EMISSIVE, GLYPHS, 0, c.id() + ring * 8 + i, false,
                        c.middle().method_1031(at.x, at.y, at.z), 0.22F * s, 0, 0xF7C8FA,
                        0.9F * c.fade(), 15728880, false);
            }
        }
        // Faint spell motes drifting through it.
        painter.sprite(FxBlend.EMISSIVE, SPELL, (c.time() * 0.08F) % 1, 0, true, c.middle(),
                1.0F * s, c.time() * 0.05F, 0xF3AADF, 0.7F * c.fade(), 15728880, false);
    }

    /** One faceted crystal along the given axis, positioned relative to the feet. */
    private static void crystal(class_4597 vertices, class_4587 matrices, class_243 feet,
                                class_243 at, class_243 axis, FxSprite face, int tint,
                                float radius, float length, int sides, float roll,
                                float alpha, int light, Creature c) {
        class_243 heading = axis.method_1029();
        Vector3f h = new Vector3f((float) heading.field_1352, (float) heading.field_1351, (float) heading.field_1350);
        // The helper axis is swapped to (1,0,0) when the heading is nearly vertical, so the cross
        // product never comes from two almost parallel vectors.
        Vector3f helper = Math.abs(h.y) < 0.9F ? new Vector3f(0, 1, 0) : new Vector3f(1, 0, 0);
        // Across and up form, with heading, three mutually perpendicular unit vectors for the
        // crystal's frame.
        Vector3f across = new Vector3f(helper).cross(h).normalize();
        Vector3f up = new Vector3f(h).cross(across).normalize();
        // Translates to the crystal's spot relative to feet, then pops afterwards, so the caller's
        // stack is left unchanged.
        matrices.method_22903();
        matrices.method_22904(at.field_1352 - feet.field_1352, at.field_1351 - feet.field_1351, at.field_1350 - feet.field_1350);
        ProjectileFx.crystal(vertices, matrices,
                new ProjectileFx.Body(at, heading, across, up, 1, c.time(), c.tier(), tint, c.id()),
                face, tint, radius, length, sides, roll, alpha, light);
        matrices.method_22909();
    }

    /**
     * Rejection sampling keeps only points inside the unit ball, and not too close to zero, so
     * normalising gives an evenly spread direction; the number of draws per call varies.
     */
    private static Vector3f unit(Random random) {
        Vector3f v = new Vector3f();
        do {
            v.set(random.nextFloat() * 2 - 1, random.nextFloat() * 2 - 1, random.nextFloat() * 2 - 1);
        } while (v.lengthSquared() < 1e-3F || v.lengthSquared() > 1);
        return v.normalize();
    }
}
