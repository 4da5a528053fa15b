package dev.solbevan.mo_mana.client.fx;

import dev.solbevan.atlasvfx.FxBlend;
import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxPass;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.atlasvfx.MoteRecipe;
import dev.solbevan.atlasvfx.Motion;
import dev.solbevan.mo_mana.entity.SpellProjectileEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The meteor: a dark rock of lumps with glowing magma cracks, wrapped in fire, with a fiery tail
 * streaming behind and a mark on the ground where it is heading. Everything is painted through one
 * {@link FxPainter} anchored at the entity, so the pieces move as one.
 */
public final class MeteorFx {

    private static final FxSprite ROCK = FxSprite.blocks("magma", "blackstone", "netherrack", "blackstone");

    private static final FxSprite CRACKS = FxSprite.blocks("magma");

    private static final FxSprite FIRE = FxSprite.blocks("fire_0", "fire_1");

    private static final FxSprite FLAME = FxSprite.particle("flame");

    private static final int ROCK_TINT = 0x6A5A55;

    private static final int FIRE_GLOW = 0xFF6A2B;

    private static final int FIRE_HOT = 0xFFE2A0;

    private static final int TAIL_OUTER = 0xFF5B20;

    private static final int TAIL_MID = 0xFF9A40;

    /** The flat ring that marks where it will land. */
    private static final int MARK = 0xFF7A22;

    /** The rock is built from this many deterministic lumps, so it never pops. */
    private static final int LUMPS = 5;

    private static final double MARK_REACH = 96.0;

    private static final MoteRecipe SMOKE = new MoteRecipe(
            FxSprite.particleRun("big_smoke", 12), FxBlend.LIT, Motion.EMIT, 0x2A2220,
            0.8f, 40, 1.0f, 0.3f, 0.0f, -0.004f, 0.03f, true, false);

    private static final MoteRecipe EMBER = new MoteRecipe(
            FxSprite.particle("lava"), FxBlend.EMISSIVE, Motion.EMIT, 0xFFFFFF,
            0.12f, 22, 1.0f, 0.4f, 0.0f, 0.02f, 0.2f, false, false);

    private static final MoteRecipe FLAMES = new MoteRecipe(
            FLAME, FxBlend.EMISSIVE, Motion.EMIT, 0xFFFFFF,
            0.30f, 10, 1.0f, 0.4f, 0.0f, -0.01f, 0.2f, false, false);

    private static final Map<Integer, Integer> LAST_SHED = new HashMap<>();

    private static final Random RANDOM = new Random();

    /**
     * The landing mark's size with distance: large while the meteor is far off, shrinking as it
     * closes in.
     */
    static final class MarkCurve {

        private MarkCurve() {
        }

        /** Disc radius in blocks: grows with distance, clamped between 0.7 and 3. */
        static float radius(double distance) {
            return (float) class_3532.method_15350(0.7 + distance * 0.06, 0.7, 3.0);
        }
    }

    private MeteorFx() {
    }

    /** Draws the meteor and sheds its smoke, embers and flames. */
    public static void render(
            SpellProjectileEntity entity,
            float tickDelta,
            class_4587 matrices,
            class_4597 vertices,
            int light,
            Quaternionf camera
    ) {
        class_243 center = entity.method_30950(tickDelta);
        class_243 velocity = entity.method_18798();
        // A still meteor would normalise a zero vector, so below a squared speed of 1e-6 it is
        // treated as heading straight down.
        class_243 heading = velocity.method_1027() < 1.0e-6 ? new class_243(0.0, -1.0, 0.0) : velocity.method_1029();
        float age = entity.field_6012 + tickDelta;
        // Power adds 0.05 per point up to a cap of 0.6, so scale runs 1.0 to 1.6; power 8 gives
        // 1.4, power 20 still 1.6.
        float scale = 1.0f + (float) Math.min(0.6, entity.power() * 0.05);

        // The ground mark needs the level, so find it once, here.
        class_243 mark = groundMark(entity, center, heading);

        // Every piece is drawn once per pass, in the painter's pass order.
        FxPainter painter = FxPainter.world(vertices, matrices.method_23760().method_23761(), camera, center);
        // Each pass repaints every piece; the painter decides which blend goes in which pass, so
        // adding a piece means adding it inside this loop.
        for (FxPass pass : FxPass.ordered()) {
            painter.begin(pass);
            tail(painter, center, heading, scale, age);
            envelope(painter, center, heading, scale, age, entity.method_5628());
            rock(painter, center, scale, age, entity.method_5628());
            if (mark != null) {
                mark(painter, mark, center.method_1022(mark), age);
            }
        }
        // Finish only after all passes, once, or later passes would be lost.
        painter.finish();

        // Shedding runs every frame, but shed itself limits it to once per entity per tick.
        shed(entity, center, heading, scale);
    }

    private static void rock(FxPainter painter, class_243 center, float scale, float age, int seed) {
        // Lumps scattered around the centre, seeded by the entity id so they stay put.
        Random lumps = new Random(seed * 31L);
        for (int i = 0; i < LUMPS; i++) {
            Vector3f offset = new Vector3f(
                lumps.nextFloat() - 0.5f, lumps.nextFloat() - 0.5f, lumps.nextFloat() - 0.5f
            ).mul(0.45f * scale);

            class_243 lump = center.method_1031(offset.x, offset.y, offset.z);
            float size = (0.75f + lumps.nextFloat() * 0.4f) * scale;
            // Even lumps spin one way and odd the other, 0.08 radians per tick, on top of a fixed
            // random start angle.
            float roll = lumps.nextFloat() * 6.2831855f + age * 0.08f * (i % 2 == 0 ? 1.0f : -1.0f);
            // The draw order of nextFloat and nextInt calls fixes each lump's values; reordering
            // them reshuffles every meteor's rock.
            int pick = lumps.nextInt(64);

            painter.sprite(
                FxBlend.LIT, ROCK, 0.0f, pick, false, lump, size,
                roll,
                ROCK_TINT, 1.0f, 0xF000F0, false
            );

            // Magma in the cracks, pulsing on its own light.
            float heat = 0.55f + 0.35f * class_3532.method_15374(age * 0.25f + i * 1.3f);
            // Slightly smaller than the rock sprite so the dark edge stays visible around the
            // glow.
            painter.sprite(
                FxBlend.EMISSIVE, CRACKS, 0.0f, 0, false, lump, size * 0.92f,
                roll, 0xFFFFFF, heat, 0xF000F0, false
            );
        }
    }

    private static void envelope(
            FxPainter painter, class_243 center, class_243 heading, float scale, float age, int seed
    ) {
        // Fire trailing just behind the rock.
        for (int i = 0; i < 4; i++) {
            // Fires sit 0.35, 0.65, 0.95 and 1.25 blocks behind the centre, each smaller and
            // dimmer: alpha 0.85 down to 0.4.
            class_243 base = center.method_1020(heading.method_1021(0.35 + i * 0.3));
            float flicker = 0.8f + 0.2f * class_3532.method_15374(age * 0.9f + i * 2.1f);
            painter.sprite(
                FxBlend.EMISSIVE, FIRE, 0.0f, seed + i, false, base,
                (1.9f - i * 0.25f) * scale * flicker, age * 0.05f + i * 1.7f,
                0xFFFFFF, 0.85f - i * 0.15f, 0xF000F0, false
            );
        }

        // A little whirl of flames around the center.
        for (int i = 0; i < 6; i++) {
            // Six flames spaced 60 degrees apart, rotating 0.2 radians per tick; the 1.3 on the
            // vertical term bobs them out of step with the circle.
            float angle = i * 6.2831855f / 6.0f + age * 0.2f;
            class_243 around = center.method_1031(
                class_3532.method_15362(angle) * 0.5 * scale,
                class_3532.method_15374(angle * 1.3f) * 0.4 * scale,
                class_3532.method_15374(angle) * 0.5 * scale
            ).method_1020(heading.method_1021(0.2));

            painter.sprite(
                FxBlend.EMISSIVE, FLAME, 0.0f, 0, false, around, 0.55f * scale,
                angle, 0xFFFFFF, 0.8f, 0xF000F0, false
            );
        }

        // Two glowing cores, and a pulsing ring just ahead, facing the way it flies.
        painter.glow(center, 1.7f * scale, FIRE_GLOW, 0.7f);
        painter.glow(center, 0.55f * scale, FIRE_HOT, 0.85f);

        class_243 ahead = center.method_1019(heading.method_1021(0.7 * scale));
        // Turns the ring's +Z normal onto the heading; heading is unit length, so the ring faces the
        // way it flies.
        Quaternionf facing = new Quaternionf().rotationTo(
            0.0f, 0.0f, 1.0f, (float) heading.field_1352, (float) heading.field_1351, (float) heading.field_1350
        );
        float pulse = 0.75f + 0.25f * class_3532.method_15374(age * 0.7f);
        painter.ring(ahead, facing, 0.75f * scale * pulse, 0.25f * scale, FIRE_HOT, 0.35f);
    }

    private static void tail(
            FxPainter painter, class_243 center, class_243 heading, float scale, float age
    ) {
        float length = 7.0f * scale;
        int segments = 4;
        for (int i = 0; i < segments; i++) {
            // With four segments, from runs 0, 0.25, 0.5, 0.75, so fade runs 1 down to 0.25 and
            // the tail never fades fully to zero.
            float from = i / (float) segments;
            float to = (i + 1) / (float) segments;
            float fade = 1.0f - from;

            // The tail runs behind the centre along the heading, 7 blocks at scale 1, 11.2 at the
            // 1.6 cap.
            class_243 a = center.method_1020(heading.method_1021(length * from));
            class_243 b = center.method_1020(heading.method_1021(length * to));
            float waver = 1.0f + 0.08f * class_3532.method_15374(age * 1.1f + i);

            // Three plumes, the widest and dimmest outermost, thinning toward the end.
            painter.beam(a, b, 1.5f * scale * fade * waver, TAIL_OUTER, 0.35f * fade);
            painter.beam(a, b, 0.75f * scale * fade, TAIL_MID, 0.5f * fade);
            painter.beam(a, b, 0.25f * scale * fade, FIRE_HOT, 0.7f * fade);
        }
    }

    /** The point it will hit within {@link #MARK_REACH} blocks along its heading, or null. */
    private static class_243 groundMark(SpellProjectileEntity entity, class_243 center, class_243 heading) {
        // Without a loaded level there is nothing to cast against, so no mark is drawn.
        if (class_310.method_1551().field_1687 == null) {
            return null;
        }
        class_3965 hit = class_310.method_1551().field_1687.method_17742(new class_3959(
            center, center.method_1019(heading.method_1021(MARK_REACH)),
            class_3959.class_3960.field_17558, class_3959.class_242.field_1347, entity
        ));
        // A miss returns the ray's end point, not a surface, so a miss means no mark.
        return hit.method_17783() == class_239.class_240.field_1333 ? null : hit.method_17784();
    }

    private static void mark(FxPainter painter, class_243 mark, double distance, float age) {
        // Closeness is 0 at 40 blocks or more and 1 on contact; 20 blocks away gives 0.5.
        float closeness = 1.0f - (float) class_3532.method_15350(distance / 40.0, 0.0, 1.0);
        float radius = MarkCurve.radius(distance);
        // The beat speeds up from 0.3 to 1.2 radians per tick as the meteor closes in.
        float beat = 0.6f + 0.4f * class_3532.method_15374(age * (0.3f + 0.9f * closeness));

        // Lifted 0.05 blocks so the flat ring does not fight the ground surface.
        class_243 on = mark.method_1031(0.0, 0.05, 0.0);
        Quaternionf flat = new Quaternionf().rotationX(1.5707964f);

        painter.ring(on, flat, radius, 0.18f + 0.1f * closeness, MARK, (0.4f + 0.45f * closeness) * beat);
        painter.glow(on, flat, radius * 0.9f, MARK, (0.12f + 0.3f * closeness) * beat);

        // Close in: a hot glow at the heart of the mark.
        if (closeness > 0.8f) {
            // Fades in over the last fifth of closeness: 0 at 0.8, full 0.8 alpha at contact.
            painter.glow(on, flat, 0.6f, FIRE_HOT, (closeness - 0.8f) / 0.2f * 0.8f);
        }
    }

    private static void shed(SpellProjectileEntity entity, class_243 center, class_243 heading, float scale) {
        // put records this tick before the check, so the first call in a tick sheds and repeats in
        // the same tick return.
        Integer last = LAST_SHED.put(entity.method_5628(), entity.field_6012);
        if (last != null && last == entity.field_6012) {
            return; // one dropping per tick
        }
        // Past 32 entries, ids no longer found in the level are dropped; live meteors keep their
        // entries.
        if (LAST_SHED.size() > 32) { // don't let a churn of dying meteors leak
            LAST_SHED.keySet().removeIf(
                id -> entity.method_37908().method_8469(id) == null);
        }
        float density = MoManaFx.density();
        class_243 behind = center.method_1020(heading.method_1021(0.6 * scale));

        // Smoke always gets at least one puff; embers and flames may round to zero at low density.
        int smoke = Math.max(1, Math.round(2 * density));
        for (int i = 0; i < smoke; i++) {
            WorldFx.spawn(SMOKE, behind, new class_243(
                (RANDOM.nextDouble() - 0.5) * 0.04, 0.02, (RANDOM.nextDouble() - 0.5) * 0.04), scale);
        }

        int embers = Math.round(4 * density);
        for (int i = 0; i < embers; i++) {
            WorldFx.spawn(EMBER, behind, new class_243(
                (RANDOM.nextDouble() - 0.5) * 0.2, RANDOM.nextDouble() * 0.1,
                (RANDOM.nextDouble() - 0.5) * 0.2), 1.0f);
        }

        int flames = Math.round(3 * density);
        for (int i = 0; i < flames; i++) {
            // Flames drift slowly backwards along the heading, 0.05 blocks per tick, plus a slight
            // upward push.
            WorldFx.spawn(FLAMES, behind, heading.method_1021(-0.05).method_1031(
                (RANDOM.nextDouble() - 0.5) * 0.06, 0.03, (RANDOM.nextDouble() - 0.5) * 0.06), scale);
        }
    }
}
