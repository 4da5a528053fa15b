package dev.solbevan.mo_mana.client.fx;

import dev.solbevan.atlasvfx.AtlasRef;
import dev.solbevan.atlasvfx.FxLayers;
import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxPass;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.atlasvfx.WorldRenderHook;
import dev.solbevan.mo_mana.client.render.GroundFieldVisual;
import dev.solbevan.mo_mana.ground.GroundEffectType;
import dev.solbevan.mo_mana.ground.GroundField;
import dev.solbevan.mo_mana.ground.SurfaceFlood;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.class_1058;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_638;
import net.minecraft.class_761;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * All ground-effect FX, painted as quads over the covered cells. Each cell's corners are feathered by
 * how many of the four surrounding cells are covered, so the sheet fades out at its edges instead of
 * ending in a hard cut.
 *
 * <ul>
 *   <li><b>WET and DESTABILIZED</b> use {@code water_still} as the lit base layer.</li>
 *   <li><b>FROZEN</b> uses the {@code frosted_ice} stages, cracking further as the cell nears expiry.</li>
 *   <li><b>BURNING</b> uses {@code magma} with a pulsing emissive glow and crossed flame quads.</li>
 *   <li><b>Accents</b>: twinkling glints on wet/frozen/destabilized cells and jagged arcs between nearby
 *       cells on destabilized.</li>
 *   <li>Newly arrived cells get a brief flat glow.</li>
 * </ul>
 */
public final class GroundFx {

    /** Raise painted quads just above the tile top so they clear the block's own quads (no z-fight). */
    private static final float OVERLAY_LIFT = 0.006f;
    /** Rotation that lays a painter glow flat on the ground. */
    private static final Quaternionf FLAT = new Quaternionf().rotationX((float) (Math.PI / 2));

    // Sprites used by the passes below.
    private static final FxSprite WATER = FxSprite.blocks("water_still");
    private static final FxSprite MAGMA = FxSprite.blocks("magma");
    private static final FxSprite FIRE = FxSprite.blocks("fire_0", "fire_1");
    /** Crack stages of frosted ice, from intact (index 0) to most cracked. */
    private static final FxSprite ICE_STAGES = FxSprite.blocks(
            "frosted_ice_0", "frosted_ice_1", "frosted_ice_2", "frosted_ice_3");
    private static final FxSprite GLITTER = FxSprite.particleRun("glitter", 8);
    private static final FxSprite SPARK = FxSprite.particleRun("spark", 8);

    /** Everything about painting one effect type. */
    private record Look(
            FxSprite base, int baseTint,
            /** Emissive layer added over the base, or {@code null}. */
            @Nullable FxSprite glow, int glowTint, float glowAlpha, float glowBeat,
            /** Twinkling accent across the patch, or {@code null} for none. */
            @Nullable FxSprite glint, int glintTint, int glintEvery,
            /** Hot tint for the arrival glows and the arcs. */
            int hot,
            boolean flames, boolean arcs) {}

    private static Look look(GroundEffectType type) {
        return switch (type) {
            case WET -> new Look(WATER, 0x3F76E4, null, 0, 0f, 0f,
                    GLITTER, 0xCFEFFF, 5, 0xBDE6FF, false, false);
            case DESTABILIZED -> new Look(WATER, 0x5A4FC8, WATER, 0x9A6BFF, 0.45f, 0.35f,
                    SPARK, 0xE6D0FF, 4, 0xE6D0FF, false, true);
            case FROZEN -> new Look(ICE_STAGES, 0xDDF4FF, null, 0, 0f, 0f,
                    GLITTER, 0xE8FAFF, 3, 0xFFFFFF, false, false);
            case BURNING -> new Look(MAGMA, 0x8A6A60, MAGMA, 0xFFFFFF, 0.85f, 0.12f,
                    null, 0, 0, 0xFFD08A, true, false);
        };
    }

    /** One cell's resolved paint inputs, computed once and reused by every pass below. */
    private record CellView(
            int x, int z, float y, float alpha,
            /** Per-corner alpha ((-,-), (-,+), (+,+), (+,-) of the cell): cell alpha times corner factor. */
            float a00, float a01, float a11, float a10,
            int light, int hash,
            double sinceArrival, double untilExpiry) {}

    private GroundFx() {}

    public static void render(WorldRenderHook.Context ctx, class_638 world, List<GroundField> fields) {
        class_4597 consumers = ctx.consumers();
        class_4587 matrices = ctx.matrices();
        if (consumers == null || matrices == null || fields.isEmpty()) return;
        class_243 camera = ctx.camera().method_19326();
        float pt = ctx.tickDelta();

        // Resolve every visible cell ONCE; the four passes below would otherwise each sample the terrain.
        List<GroundField> drawn = new ArrayList<>();
        List<List<CellView>> views = new ArrayList<>();
        for (GroundField field : fields) {
            double age = world.method_8510() - field.startTick() + pt;
            List<CellView> cells = cells(world, field, age);
            if (!cells.isEmpty()) {
                drawn.add(field);
                views.add(cells);
            }
        }
        if (drawn.isEmpty()) return;

        class_4587.class_4665 entry = matrices.method_23760();
        Matrix4f matrix = entry.method_23761();
        // Lit base layer on each cell top; frozen cells show a crack stage chosen by the time left.
        class_4588 lit = consumers.getBuffer(class_1921.method_23689(AtlasRef.BLOCK.texture()));
        for (int f = 0; f < drawn.size(); f++) {
            GroundField field = drawn.get(f);
            Look look = look(field.type());
            for (CellView cell : views.get(f)) {
                class_1058 sprite = field.type() == GroundEffectType.FROZEN
                        // The crack spreads as expiry nears.
                        ? ICE_STAGES.frame(crackStage(cell.untilExpiry()), 0, true)
                        : look.base().frame(0f, cell.hash(), false);
                if (sprite != null) flatLit(lit, entry, camera, cell, sprite, look.baseTint());
            }
        }
        // Flush the lit layer before the additive passes draw over it.
        FxPainter.drawNow(consumers, class_1921.method_23689(AtlasRef.BLOCK.texture()));

        // Additive pass on the block atlas: the pulsing glow layer and the flames.
        class_4588 add = consumers.getBuffer(FxLayers.emissive(AtlasRef.BLOCK));
        for (int f = 0; f < drawn.size(); f++) {
            GroundField field = drawn.get(f);
            Look look = look(field.type());
            double age = world.method_8510() - field.startTick() + pt;
            for (CellView cell : views.get(f)) {
                if (look.glow() != null) {
                    class_1058 sprite = look.glow().frame(0f, cell.hash(), false);
                    float beat = 0.7f + 0.3f * class_3532.method_15374((float) (age * look.glowBeat()
                            + (cell.hash() & 63) * 0.1f));
                    // Destabilized glow also flickers from tick to tick.
                    if (field.type() == GroundEffectType.DESTABILIZED) {
                        beat *= 0.75f + 0.25f * noise(cell.hash() + (int) age * 7919);
                    }
                    if (sprite != null) flatAdd(add, matrix, camera, cell, sprite, look.glowTint(), look.glowAlpha() * beat, OVERLAY_LIFT);
                }
                if (look.flames() && cell.hash() % 3 == 0) {
                    class_1058 sprite = FIRE.frame(0f, cell.hash() >> 3, false);
                    if (sprite != null) flame(add, matrix, camera, cell, sprite, age);
                }
            }
        }
        FxPainter.drawNow(consumers, FxLayers.emissive(AtlasRef.BLOCK));

        // The twinkling accent: small additive quads lying flat on the patch.
        class_4588 sparkle = consumers.getBuffer(FxLayers.emissive(AtlasRef.PARTICLE));
        for (int f = 0; f < drawn.size(); f++) {
            GroundField field = drawn.get(f);
            Look look = look(field.type());
            if (look.glint() == null) continue;
            double age = world.method_8510() - field.startTick() + pt;
            for (CellView cell : views.get(f)) {
                if (cell.hash() % look.glintEvery() != 0) continue;
                float phase = (((cell.hash() >> 4) & 255) / 255f) * (float) (Math.PI * 2);
                float twinkle = (float) Math.pow(Math.max(0f,
                        class_3532.method_15374((float) (age * 0.12f) + phase)), 3);
                if (twinkle <= 0.01f) continue;
                float life = (float) ((age * 0.04 + phase) % 1.0);
                class_1058 sprite = look.glint().frame(life, 0, true);
                if (sprite != null) glint(sparkle, matrix, camera, cell, sprite, look.glintTint(), twinkle * cell.alpha() * 1.4f);
            }
        }
        FxPainter.drawNow(consumers, FxLayers.emissive(AtlasRef.PARTICLE));

        // Painter pass: a short glow on newly arrived cells, and arcs on destabilized fields.
        FxPainter painter = FxPainter.world(consumers, matrix,
                new Quaternionf(ctx.camera().method_23767()), camera);
        painter.begin(FxPass.GLOW);
        for (int f = 0; f < drawn.size(); f++) {
            GroundField field = drawn.get(f);
            Look look = look(field.type());
            for (CellView cell : views.get(f)) {
                if (cell.sinceArrival() < 6) {
                    float t = 1f - (float) (cell.sinceArrival() / 6.0);
                    painter.glow(new class_243(cell.x() + 0.5, cell.y() + (double) 0.012f, cell.z() + 0.5),
                            FLAT, 0.85f, look.hot(), 0.55f * t);
                }
            }
            if (look.arcs()) arcs(painter, world, field, views.get(f), look);
        }
        painter.finish();
    }

    /** Resolve one field's visible cells with their alphas, light, hash and timing. */
    private static List<CellView> cells(class_638 world, GroundField field, double age) {
        List<CellView> out = new ArrayList<>(field.cells().size());
        for (SurfaceFlood.Cell cell : field.cells()) {
            float alpha = GroundFieldVisual.cellAlpha(field, cell, age);
            if (alpha <= 0.01f) continue;
            int wx = field.origin().method_10263() + cell.dx();
            int wz = field.origin().method_10260() + cell.dz();
            float y = (float) GroundFieldVisual.renderY(world, field, cell);
            int light = class_761.method_23794(world,
                    new class_2338(wx, class_3532.method_15375(y) + 1, wz));
            // feather each corner by coverage so the sheet fades at its edges, times the corner shade
            out.add(new CellView(wx, wz, y, alpha,
                    alpha * corner(field, wx, wz),
                    alpha * corner(field, wx, wz + 1),
                    alpha * corner(field, wx + 1, wz + 1),
                    alpha * corner(field, wx + 1, wz),
                    light, hash(wx, wz, field.type().ordinal()),
                    age - field.arrivalTick(cell), field.expiryTick(cell) - age));
        }
        return out;
    }

    /**
     * The alpha factor for the corner shared by the four cells touching it: the field's corner shade,
     * feathered by how many of those four cells are covered.
     */
    private static float corner(GroundField field, int wx, int wz) {
        int covered = 0;
        if (field.surfaceAt(wx - 1, wz - 1) != null) covered++;
        if (field.surfaceAt(wx, wz - 1) != null) covered++;
        if (field.surfaceAt(wx - 1, wz) != null) covered++;
        if (field.surfaceAt(wx, wz) != null) covered++;
        return GroundFieldVisual.cornerShade(field, wx, wz) * feather(covered);
    }

    /** 0..1 alpha factor for a corner feathered by its coverage of the four surrounding cells. */
    static float feather(int covered) {
        float share = class_3532.method_15340(covered, 0, 4) / 4f;
        return share * share; // quadratic so a one-sample corner is faint, not solid
    }

    /**
     * The crack stage for frozen cells: 0 (intact) while more than 60 ticks remain, then rising from
     * 0.25 towards just under 1 as {@code untilExpiry} runs out.
     */
    static float crackStage(double untilExpiry) {
        if (untilExpiry > 60) return 0f;
        float crack = 1f - (float) Math.max(0, untilExpiry) / 60f;
        return class_3532.method_15363(0.25f + crack * 0.75f, 0f, 0.999f);
    }

    /** A lit quad lying flat on the cell top, emitted with both windings so it shows from either side. */
    private static void flatLit(class_4588 c, class_4587.class_4665 entry, class_243 camera,
                                CellView cell, class_1058 sprite, int rgb) {
        float x0 = (float) (cell.x() - camera.field_1352), x1 = x0 + 1f;
        float z0 = (float) (cell.z() - camera.field_1350), z1 = z0 + 1f;
        float y = (float) (cell.y() - camera.field_1351);
        float u0 = sprite.method_4594(), u1 = sprite.method_4577();
        float v0 = sprite.method_4593(), v1 = sprite.method_4575();
        litVertex(c, entry, x0, y, z0, u0, v0, rgb, cell.a00(), cell.light());
        litVertex(c, entry, x0, y, z1, u0, v1, rgb, cell.a01(), cell.light());
        litVertex(c, entry, x1, y, z1, u1, v1, rgb, cell.a11(), cell.light());
        litVertex(c, entry, x1, y, z0, u1, v0, rgb, cell.a10(), cell.light());
        litVertex(c, entry, x1, y, z0, u1, v0, rgb, cell.a10(), cell.light());
        litVertex(c, entry, x1, y, z1, u1, v1, rgb, cell.a11(), cell.light());
        litVertex(c, entry, x0, y, z1, u0, v1, rgb, cell.a01(), cell.light());
        litVertex(c, entry, x0, y, z0, u0, v0, rgb, cell.a00(), cell.light());
    }

    /** One lit vertex with an upward normal. */
    private static void litVertex(class_4588 c, class_4587.class_4665 entry, float x, float y, float z,
                                  float u, float v, int rgb, float alpha, int light) {
        c.method_56824(entry, x, y, z)
                .method_1336((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF,
                        (int) (class_3532.method_15363(alpha, 0f, 1f) * 255))
                .method_22913(u, v)
                .method_22922(class_4608.field_21444)
                .method_60803(light)
                .method_60831(entry, 0f, 1f, 0f);
    }

    /** An add-blended quad lifted just above the cell top. */
    private static void flatAdd(class_4588 c, Matrix4f matrix, class_243 camera,
                                CellView cell, class_1058 sprite, int rgb, float strength, float lift) {
        float x0 = (float) (cell.x() - camera.field_1352), x1 = x0 + 1f;
        float z0 = (float) (cell.z() - camera.field_1350), z1 = z0 + 1f;
        float y = (float) (cell.y() + lift - camera.field_1351);
        float u0 = sprite.method_4594(), u1 = sprite.method_4577();
        float v0 = sprite.method_4593(), v1 = sprite.method_4575();
        addVertex(c, matrix, x0, y, z0, u0, v0, rgb, cell.a00() * strength);
        addVertex(c, matrix, x0, y, z1, u0, v1, rgb, cell.a01() * strength);
        addVertex(c, matrix, x1, y, z1, u1, v1, rgb, cell.a11() * strength);
        addVertex(c, matrix, x1, y, z0, u1, v0, rgb, cell.a10() * strength);
    }

    /**
     * A flame <i>tongue</i>: a crossed pair of quads rising from the cell, height flickering with the
     * clock and fading towards the tip.
     */
    private static void flame(class_4588 c, Matrix4f matrix, class_243 camera,
                              CellView cell, class_1058 sprite, double age) {
        float jx = (noise(cell.hash() * 31) - 0.5f) * 0.4f;
        float jz = (noise(cell.hash() * 17) - 0.5f) * 0.4f;
        float cx = (float) (cell.x() + 0.5 + jx - camera.field_1352);
        float cz = (float) (cell.z() + 0.5 + jz - camera.field_1350);
        float y0 = (float) (cell.y() - camera.field_1351);
        float flicker = 1f + 0.15f * class_3532.method_15374((float) (age * 0.55) + (cell.hash() & 31));
        float height = (0.45f + 0.3f * noise(cell.hash() * 13)) * flicker * Math.min(1f, cell.alpha() * 1.6f);
        float y1 = y0 + height;
        float half = 0.3f;
        float alpha = 0.85f * Math.min(1f, cell.alpha() * 1.4f);
        float u0 = sprite.method_4594(), u1 = sprite.method_4577();
        float v0 = sprite.method_4593(), v1 = sprite.method_4575();
        for (int pane = 0; pane < 2; pane++) {
            float angle = (pane == 0 ? 0.785f : 2.356f) + jx; // 45° and 135° (+ a nudge of life)
            float dx = class_3532.method_15362(angle) * half;
            float dz = class_3532.method_15374(angle) * half;
            addVertex(c, matrix, cx - dx, y0, cz - dz, u0, v1, 0xFFFFFF, alpha);
            addVertex(c, matrix, cx - dx, y1, cz - dz, u0, v0, 0xFFFFFF, alpha * 0.6f);
            addVertex(c, matrix, cx + dx, y1, cz + dz, u1, v0, 0xFFFFFF, alpha * 0.6f);
            addVertex(c, matrix, cx + dx, y0, cz + dz, u1, v1, 0xFFFFFF, alpha);
        }
    }

    /** A small add-blended gleam quad lying flat on the patch, placed and rotated by the cell hash. */
    private static void glint(class_4588 c, Matrix4f matrix, class_243 camera,
                              CellView cell, class_1058 sprite, int rgb, float alpha) {
        float px = (float) (cell.x() + 0.2 + 0.6 * noise(cell.hash() * 7) - camera.field_1352);
        float pz = (float) (cell.z() + 0.2 + 0.6 * noise(cell.hash() * 11) - camera.field_1350);
        float y = (float) (cell.y() + (double) 0.018f - camera.field_1351);
        float half = 0.14f + 0.08f * noise(cell.hash() * 5);
        float angle = noise(cell.hash() * 3) * (float) (Math.PI * 2);
        float c0 = class_3532.method_15362(angle) * half;
        float s0 = class_3532.method_15374(angle) * half;
        float u0 = sprite.method_4594(), u1 = sprite.method_4577();
        float v0 = sprite.method_4593(), v1 = sprite.method_4575();
        addVertex(c, matrix, px - c0 + s0, y, pz - s0 - c0, u0, v0, rgb, alpha);
        addVertex(c, matrix, px - c0 - s0, y, pz - s0 + c0, u0, v1, rgb, alpha);
        addVertex(c, matrix, px + c0 - s0, y, pz + s0 + c0, u1, v1, rgb, alpha);
        addVertex(c, matrix, px + c0 + s0, y, pz + s0 - c0, u1, v0, rgb, alpha);
    }

    private static void addVertex(class_4588 c, Matrix4f matrix, float x, float y, float z,
                                  float u, float v, int rgb, float alpha) {
        c.method_22918(matrix, x, y, z)
                .method_22913(u, v)
                .method_22915(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f,
                        class_3532.method_15363(alpha, 0f, 1f))
                .method_60803(0xF000F0);
    }

    /**
     * Destabilized: a few short jagged bolts between random nearby cell pairs, re-rolled every tick so
     * they crackle. Each bolt is a wide dim beam, a narrow hot beam, and a glow where it strikes.
     */
    private static void arcs(FxPainter painter, class_638 world, GroundField field,
                             List<CellView> cells, Look look) {
        if (cells.size() < 2) return;
        Random rng = new Random(field.startTick() * 31L
                + world.method_8510() * 7919L + field.origin().method_10063());
        int bolts = Math.min(4, 1 + cells.size() / 8);
        for (int b = 0; b < bolts; b++) {
            CellView a = cells.get(rng.nextInt(cells.size()));
            CellView c = cells.get(rng.nextInt(cells.size()));
            int dx = c.x() - a.x(), dz = c.z() - a.z();
            if (a == c || dx * dx + dz * dz > 16) continue; // only nearby pairs spark
            // dim as an arc fades with its field (settledAlpha is the plateau)
            float dim = Math.min(a.alpha(), c.alpha()) / field.type().settledAlpha();
            class_243 from = new class_243(a.x() + rng.nextDouble(), a.y() + 0.05, a.z() + rng.nextDouble());
            class_243 to = new class_243(c.x() + rng.nextDouble(), c.y() + 0.05, c.z() + rng.nextDouble());
            class_243 p = from;
            int segs = 4 + rng.nextInt(3);
            for (int s = 1; s <= segs; s++) {
                class_243 q = s == segs ? to
                        : from.method_35590(to, (double) s / segs).method_1031(
                                (rng.nextDouble() - 0.5) * 0.3, rng.nextDouble() * 0.12,
                                (rng.nextDouble() - 0.5) * 0.3);
                painter.beam(p, q, 0.12f, look.glowTint(), 0.8f * dim);
                painter.beam(p, q, 0.04f, look.hot(), 1f * dim);
                p = q;
            }
            painter.glow(to, 0.2f, look.hot(), 0.7f * dim);
        }
    }

    /** Cheap deterministic non-negative hash of a cell position and a salt. */
    private static int hash(int x, int z, int salt) {
        int h = x * 374761393 + z * 668265263 + salt * 1274126177;
        h = (h ^ (h >>> 13)) * 1103515245;
        return (h ^ (h >>> 16)) & 0x7fffffff;
    }

    /** Deterministic hash noise in [0,1] (jitter and sizing without any random state). */
    private static float noise(int v) {
        v = v * 0x9E3779B9;
        v ^= v >>> 15;
        return ((v & 0xFFFF) / 65535f);
    }
}
