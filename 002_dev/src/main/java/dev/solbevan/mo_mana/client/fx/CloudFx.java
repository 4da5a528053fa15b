package dev.solbevan.mo_mana.client.fx;

import dev.solbevan.atlasvfx.AtlasRef;
import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxPass;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.atlasvfx.WorldRenderHook;
import dev.solbevan.mo_mana.client.render.GroundFieldVisual;
import dev.solbevan.mo_mana.ground.CloudType;
import dev.solbevan.mo_mana.ground.GroundField;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import net.minecraft.class_1058;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_638;
import net.minecraft.class_761;
import net.minecraft.class_4608;

import org.joml.Quaternionf;

/**
 * Cloud rendering over ground fields: flat "big_smoke" puffs laid over each
 * cell, falling weather streaks below them, and lightning flashes and bolts
 * over a downpour.
 */
public final class CloudFx
{
    private static final FxSprite PUFFS = FxSprite.particleRun("big_smoke", 6);

    /** Chance of a lightning flash per tick on a downpour field. */
    private static final float FLASH_CHANCE = 0.014285714F;
    /** Share of flashes that are a forked strike rather than a diffuse glow. */
    private static final float BOLT_SHARE = 0.35F;
    /** Ticks a flash stays visible while fading out. */
    private static final int FLASH_TICKS = 4;

    /**
        A cloud-puff layer: its height above the cloud base, its
        {@code shade} factor on the cloud colour, its billboard {@code size}
        and its {@code alpha}.
    */
    private record Layer(float rise, float shade, float size, float alpha) {}
    private static final Layer[] LAYERS = {
        new Layer(-0.25F, 0.62F, 2.0F, 0.85F),
        new Layer(0.0F, 0.85F, 2.3F, 0.75F),
        new Layer(0.35F, 1.0F, 1.9F, 0.6F)
    };

    /**
     * The class is only static helpers and is never instantiated.
     */
    private CloudFx() {}

    /**
        A puff collected this frame, already positioned, sized, lit and faded,
        held so all puffs can be sorted back to front before drawing.
    */
    private record Puff(double x, double y, double z, float size, float roll,
                        int pick, int rgb, float alpha, int light,
                        double distance)
    {}

    /**
        Draws the puffs of every clouded field in one atlas buffer, sorted
        back to front, then the weather streaks and, for a downpour, the
        lightning on the glow pass.
    */
    public static void render(final WorldRenderHook.Context context,
                              final class_638 world,
                              final List<GroundField> fields)
    {
        final var consumers = context.consumers();
        final var matrices = context.matrices();
        // Without both a buffer source and a matrix stack there is nowhere to draw, so the frame
        // is skipped.
        if (consumers == null || matrices == null)
            return;

        final var camera = context.camera().method_19326();
        final var tickDelta = context.tickDelta();

        final var puffs = new ArrayList<Puff>();
        // Only fields that passed the intensity check are kept, so the second pass can rely on a
        // non-null cloud.
        final var storms = new ArrayList<GroundField>();
        for (final var field : fields) {
            final var cloud = field.cloud();
            // Age is in ticks and includes the partial tick, so motion stays smooth between ticks.
            // The division by the cloud's own alpha turns the fade into a 0 to 1 intensity. The
            // 0.01 floor keeps a zero cloud alpha from dividing by zero.
            final double age = world.method_8510() - field.startTick() + tickDelta;
            final var intensity = GroundFieldVisual.cloudAlpha(field, age) /
                Math.max(0.01F, cloud == null ? 1.0F : cloud.alpha());
            if (cloud == null || intensity <= 0.01F)
                continue;
            storms.add(field);
            puffs(world, field, cloud, age, intensity, camera, puffs);
        }
        // Returning here avoids opening and flushing the particle buffer when nothing is clouded.
        if (storms.isEmpty())
            return;

        // Farthest first, so translucent puffs blend over the ones behind them. Only the order
        // matters here, not the distance scale.
        puffs.sort(Comparator.comparingDouble(Puff::distance).reversed());

        final var entry = matrices.method_23760();
        final var buffer = consumers.getBuffer(class_1921.method_23689(AtlasRef.PARTICLE.texture()));
        for (final var puff : puffs) {
            final var sprite = PUFFS.frame(0.0F, puff.pick(), false);
            if (sprite != null)
                flatPuff(buffer, entry, camera, puff, sprite);
        }
        /* Flush the puffs now so the streaks and flashes below are drawn
          after them. */
        FxPainter.drawNow(consumers, class_1921.method_23689(AtlasRef.PARTICLE.texture()));

        final var painter = FxPainter.world(consumers, entry.method_23761(),
            new Quaternionf(context.camera().method_23767()), camera);
        painter.begin(FxPass.GLOW);
        for (final var field : storms) {
            final var cloud = field.cloud();
            final double age = world.method_8510() - field.startTick() + tickDelta;
            // This repeats the intensity formula of the first pass so the streaks and flashes fade
            // in step with the puffs.
            final var alpha = GroundFieldVisual.cloudAlpha(field, age) /
                Math.max(0.01F, cloud.alpha());
            // The intensity is capped at 1 so the weather never draws brighter than full strength.
            weather(painter, field, cloud, age, Math.min(1.0F, alpha));
            if (cloud == CloudType.DOWNPOUR)
                storm(painter, world, field, Math.min(1.0F, alpha));
        }
        painter.finish();
    }

    /** Collects this cloud's puffs, positioned, sized and faded, onto
        {@code out}. */
    private static void puffs(final class_638 world, final GroundField field,
                              final CloudType cloud, final double age,
                              final float alpha, final class_243 camera,
                              final List<Puff> out)
    {
        final var rgb = cloud.color();
        for (final var cell : field.cells()) {
            final var x = field.origin().method_10263() + cell.dx();
            final var z = field.origin().method_10260() + cell.dz();
            final var hash = hash(x, z);
            /* Cells with fewer covered neighbours get fainter puffs. */
            final var shore = shore(field, x, z);
            if (shore <= 0.01F) continue;
            final var base = field.origin().method_10264() + cell.surfaceYOffset()
               + 5.0;
            // Light is sampled at the cloud base rather than at the surface, so the puffs are lit
            // as they would be where they float.
            final var light = class_761.method_23794(
                world, new class_2338(x, class_3532.method_15357(base), z));

            for (var layer = 0; layer < LAYERS.length; layer++) {
                final var puff = LAYERS[layer];
                /* The middle layer is always drawn, the others only on some
                  columns. */
                if (layer != 1 && (hash >> (layer * 3) & 3) == 0)
                    continue;
                final var phase = unit(hash * 31 + layer * 7) * (float) (Math.PI * 2.0);
                /* Slow drift of every layer plus a breathing size, so the
              puffs move rather than sit still. */
                final var sway = Math.sin(age * 0.012 + phase) * 0.35;
                // The offset spreads the puffs within ±0.4 of the cell centre, and the sway adds
                // ±0.35.
                final var px = x + 0.5 + (unit(hash * 13 + layer) - 0.5) * 0.8 + sway;
                final var pz = z + 0.5 + (unit(hash * 17 + layer) - 0.5) * 0.8 +
                    Math.cos(age * 0.01 + phase) * 0.3;
                // The dx and dz terms shift the bob per cell, so neighbouring puffs do not rise
                // and fall together.
                final var py = base + puff.rise() +
                    Math.sin((age + cell.dx() * 3 + cell.dz() * 5) * 0.03) * 0.2;
                final var size = puff.size() *
                    (0.8F + 0.4F * unit(hash * 5 + layer)) *
                    (1.0F + 0.06F * class_3532.method_15374((float) (age * 0.05) + phase));
                /* A slow spin, its direction picked per puff. */
                final var roll = phase + (float) (age * 0.002) *
                    (unit(hash + layer) > 0.5F ? 1 : -1);
                // Offsetting the pick per layer gives the stacked puffs of one column different
                // smoke frames.
                out.add(new Puff(px, py, pz, size, roll, hash + layer * 101,
                    shade(rgb, puff.shade()), alpha * puff.alpha() * shore, light,
                    camera.method_1028(px, py, pz)));
            }
        }
    }

    /**
        Counts how many of the eight neighbours of the column are covered by
        the field and turns that into an alpha factor via {@link #shoreShare}.
    */
    static float shore(final GroundField field, final int x, final int z)
    {
        int covered = 0;
        for (var dx = -1; dx <= 1; dx++) {
            for (var dz = -1; dz <= 1; dz++) {
                if ((dx != 0 || dz != 0) && field.surfaceAt(x + dx, z + dz) != null)
                    covered++;
            }
        }
        return shoreShare(covered);
    }

    /** Alpha floor of {@link #shoreShare} on the boundary. */
    private static final float SHORE_FLOOR = 0.25F;

    /**
        Maps the number of covered neighbours (0 to 8) to an alpha factor,
        rising quadratically from {@link #SHORE_FLOOR} to 1.
    */
    static float shoreShare(final int neighbours)
    {
        // The clamp keeps out-of-range counts on the curve. With 4 covered neighbours the share is
        // 0.5, giving 0.25 + 0.75 × 0.25 = 0.4375; with 8 it gives 1.
        final var share = class_3532.method_15340(neighbours, 0, 8) / 8.0F;
        return SHORE_FLOOR + (1.0F - SHORE_FLOOR) * share * share;
    }

    /**
        Draws one puff as a horizontal quad, rotated by its {@code roll},
        with both faces so it shows from above and below.
    */
    private static void flatPuff(final class_4588 out, final class_4587.class_4665 entry,
                                 final class_243 camera, final Puff puff,
                                 final class_1058 sprite)
    {
        final var cx = (float) (puff.x() - camera.field_1352);
        final var cy = (float) (puff.y() - camera.field_1351);
        final var cz = (float) (puff.z() - camera.field_1350);

        final var half = puff.size() * 0.5F;
        final var c = class_3532.method_15362(puff.roll()) * half;
        final var s = class_3532.method_15374(puff.roll()) * half;
        final var u0 = sprite.method_4594();
        final var u1 = sprite.method_4577();
        final var v0 = sprite.method_4593();
        final var v1 = sprite.method_4575();
        /* Corners as {x, z, u, v}, rotated by the roll. */
        final var corners = new float[][] {
            {cx - c + s, cz - s - c, u0, v0}, // uv0
            {cx - c - s, cz - s + c, u0, v1}, // uv1
            {cx + c - s, cz + s + c, u1, v1}, // uv2
            {cx + c + s, cz + s - c, u1, v0}, // uv3
        };
        /* Both faces: the down-facing one first, then the up-facing one in
        reverse winding. */
        for (var i = 0; i < 4; i++)
            vertex(out, entry, corners[i], cy, puff, -1);
        // Walking the same corners backwards flips the winding for the up-facing face.
        for (var i = 3; i >= 0; i--)
            vertex(out, entry, corners[i], cy, puff, 1);
    }

    private static void vertex(final class_4588 out, final class_4587.class_4665 entry,
                               final float[] corner, final float y, final Puff puff,
                               final float normalY)
    {
        final var rgb = puff.rgb();
        // Alpha is clamped before scaling so the channel stays within 0 to 255.
        out.method_56824(entry, corner[0], y, corner[1]).method_1336(
            rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF,
            (int) (class_3532.method_15363(puff.alpha(), 0.0F, 1.0F) * 255)
        ).method_22913(corner[2], corner[3]).method_22922(class_4608.field_21444)
            .method_60803(puff.light()).method_60831(entry, 0.0F, normalY, 0.0F);
    }

    /**
        The falling weather streaks: rain for a downpour, slower drifting
        flakes otherwise. Each streak loops down a fixed fall height above
        its cell's surface and fades in at the top and out near the ground.
    */
    private static void weather(final FxPainter painter, final GroundField field,
                                final CloudType cloud, final double age,
                                final float alpha)
    {
        final var rain = cloud == CloudType.DOWNPOUR;
        final var fallHeight = 4.6F;
        final var speed = rain ? 0.9F : 0.11F;
        final var length = rain ? 0.75F : 0.12F;
        final var width = rain ? 0.03F : 0.07F;
        final var colour = rain ? 0x9DB8D8 : 0xF4FBFF;
        final var strength = (rain ? 0.32F : 0.7F) * alpha;

        for (final var cell : field.cells()) {
            final var x = field.origin().method_10263() + cell.dx();
            final var z = field.origin().method_10260() + cell.dz();
            final var hash = hash(x, z);
            final var ground = field.origin().method_10264() + cell.surfaceYOffset();

            final var streaks = rain ? 2 : 3;
            for (var i = 0; i < streaks; i++) {
                final var phase = unit(hash * 7 + i * 13);
                // Each streak loops through the fall height, offset by its phase. For rain at age
                // 10 with phase 0.5, 9 + 2.3 = 11.3, which wraps to 2.1 fallen, so the top sits
                // 2.5 above the ground.
                final var fallen = (age * speed + phase * fallHeight) % fallHeight;
                final var top = ground + fallHeight - fallen;
                /* Flakes wander sideways, rain falls straight. */
                final var wander = rain ? 0.0 : Math.sin(age * 0.08 + phase * 20.0) * 0.25;
                final var px = x + unit(hash * 11 + i) + wander;
                final var pz = z + unit(hash * 19 + i) +
                    (rain ? 0.0 : Math.cos(age * 0.07 + phase * 20.0) * 0.2);
                final var from = new class_243(px, top, pz);
                final var to = new class_243(px + (rain ? 0.08 : 0.04), top - length,
                    pz + (rain ? 0.05 : 0.02));
                /* Fade in just after the start and out near the ground. */
                final var edge = (float) Math.min(1.0, Math.min(fallen / 0.6, (top - length - ground) / 0.4));
                if (edge > 0)
                    painter.beam(from, to, width, colour, strength * edge);
            }
        }
    }

    /**
        Lightning of a downpour. Each of the last {@link #FLASH_TICKS} ticks
        rolls its own seeded chance of a flash, so a flash stays visible and
        fades over several ticks; a flash glows inside the cloud over a
        random cell and sometimes forks down to the ground.
    */
    private static void storm(final FxPainter painter, final class_638 world,
                              final GroundField field, final float alpha)
    {
        final var cells = field.cells();
        if (cells.isEmpty())
            return;

        final var now = world.method_8510();
        for (var ago = 0; ago < FLASH_TICKS; ago++) {
            final var tick = now - ago;
            // The seed depends only on the field and the tick, so every frame inside one tick
            // rolls the same flash. A flash from up to three ticks back can therefore be rebuilt
            // and faded without storing it. The draws must stay in this order (chance, cell, bolt
            // share, two tip offsets, then the bolt's jitter), because reordering them changes
            // every flash that has already started.
            final var roll = new Random(
               field.startTick() * 341873128712L + tick * 132897987541L +
                  field.origin().method_10063());
            // FLASH_CHANCE is about 1 in 70 per tick.
            if (roll.nextFloat() >= FLASH_CHANCE)
                continue;

            // The tick right after a flash is dimmed to make it flicker. With alpha 1, the fades
            // for ago 0 to 3 are 1.0, 0.75 × 0.45 = 0.3375, 0.5 and 0.25. Ago never reaches
            // FLASH_TICKS, so the fade stays above zero.
            final var pulse = ago == 1 ? 0.45F : 1.0F;
            final var fade = (1.0F - ago / (float) FLASH_TICKS) * alpha * pulse;
            // The cell is picked with nextInt, which needs a non-empty list; the early return
            // above guarantees one.
            final var from = cells.get(roll.nextInt(cells.size()));
            final var x = field.origin().method_10263() + from.dx() + 0.5;
            final var z = field.origin().method_10260() + from.dz() + 0.5;
            final var ground = field.origin().method_10264() + from.surfaceYOffset();
            final var top = new class_243(x, ground + 5.0,
                z);
            /* A wide glow inside the cloud with a brighter core just below
            it. */
            painter.glow(top, 3.5F, 0xC8D8FF, 0.55F * fade);
            painter.glow(top.method_1031(0.0, -0.3, 0.0), 1.5F, 0xFFFFFF, 0.6F * fade);
            if (roll.nextFloat() < BOLT_SHARE)
                bolt(painter, roll, top, new class_243(x + roll.nextDouble() - 0.5,
                    ground + 0.1, z + roll.nextDouble() - 0.5), fade);
        }
    }

    /**
        Draws a single bolt from {@code top} to {@code tip}: a jagged
        polyline of wide blue strokes with a thin white stroke overlaid, plus
        a glow at the strike point.
        Each interior point is jittered horizontally using the seeded
        {@code roll}.
    */
    private static void bolt(final FxPainter painter, final Random roll,
                             final class_243 top, final class_243 tip,
                             final float fade)
    {
        final var steps = 7;
        var previous = top;
        for (var i = 1; i <= steps; i++) {
            /* Each interior point along the straight top-to-tip line plus a
              sideways jitter, so the path is not straight. */
            final var point = i == steps ? tip :
                top.method_35590(tip, (double) i / steps)
                    .method_1031((roll.nextDouble() - 0.5) * 0.7, 0.0,
                        (roll.nextDouble() - 0.5) * 0.7);
            painter.beam(previous, point, 0.3F, 0xB8CCFF, 0.7F * fade);
            painter.beam(previous, point, 0.08F, 0xFFFFFF, 1.0F * fade);
            previous = point;
        }
        painter.glow(tip, 1.2F, 0xD8E4FF, 0.8F * fade);
    }

    /** Scales each channel of {@code rgb} by {@code by}, capped at 255. */
    private static int shade(final int rgb, final float by)
    {
        // The cap keeps a shade factor above 1 from overflowing into the next channel.
        final var r = Math.min(255, (int) ((rgb >> 16 & 0xFF) * by));
        final var g = Math.min(255, (int) ((rgb >> 8 & 0xFF) * by));
        final var b = Math.min(255, (int) ((rgb & 0xFF) * by));
        return r << 16 | g << 8 | b;
    }

    /** A deterministic per-column value in {@code [0, 0x7FFFFFFF]}, shared by
        the puffs and the weather streaks. */
    private static int hash(final int x, final int z)
    {
        // Int overflow wraps on purpose as part of the mixing. The final mask keeps the result
        // non-negative, so callers' shifts and multiplies start from a positive value.
        var h = x * 374761393 + z * 668265263 + 1540483477;
        h = (h ^ h >>> 13) * 1103515245;
        return (h ^ h >>> 16) & 0x7FFFFFFF;
    }

    /** Maps {@code seed} to {@code [0, 1]} by a multiply and an xor-shift,
        keeping the low 16 bits. */
    private static float unit(final int seed)
    {
        // The low 16 bits divided by 65535 give the closed range, so 0xFFFF maps to exactly 1.0.
        int v = seed * -1640531527;
        v ^= v >>> 15;
        return (v & 0xFFFF) / 65535.0F;
    }
}
