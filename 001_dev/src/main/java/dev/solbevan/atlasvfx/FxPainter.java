package dev.solbevan.atlasvfx;

import net.minecraft.class_1058;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_332;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The geometry and sprite primitives for one draw pass: glow disc, ring, arc, petal, beam, band,
 * sprite quads, surface grids and rifts, in world or screen space. Vertices are written straight to
 * the consumer's buffer; in the world space they are the offset from {@link #origin}, in screen
 * space they are pixels.
 */
public final class FxPainter {
    /** Sides of a rift loop. */
    private static final int RIFT_SIDES = 18;
    /** Sides of a world glow disc face. */
    private static final int WORLD_GLOW_SIDES = 14;
    /** Sides of a world ring face. */
    private static final int WORLD_RING_SIDES = 32;
    /** Sides of an HUD glow disc. */
    private static final int SCREEN_GLOW_SIDES = 48;
    /** Sides of an HUD ring. */
    private static final int SCREEN_RING_SIDES = 48;
    /** Half a turn about X: the plane flat shapes face on screen. */
    private static final Quaternionf SCREEN_FACING = new Quaternionf().rotationX((float) Math.PI);
    /** The direction out of the screen, toward the viewer. */
    private static final Vector3f OUT_OF_SCREEN = new Vector3f(0, 0, 1);

    private final FxSpace space;
    private final class_4597 consumers;
    /** The matrix a vertex is transformed by: local to the painter's origin in the world space. */
    private final Matrix4f matrix;
    /** The point all vertices are written relative to. */
    private final class_243 origin;
    /** The rotation flat shapes are drawn with. */
    private final Quaternionf facing;
    /** The viewer, local to the origin. */
    private final Vector3f eye;
    private final int glowSides;
    private final int ringSides;

    private @Nullable class_4588 buffer;
    private @Nullable FxPass pass;
    private @Nullable class_1921 layer;

    private FxPainter(
        FxSpace space,
        class_4597 consumers,
        Matrix4f matrix,
        Quaternionf facing,
        class_243 origin
    ) {
        this.space = space;
        this.consumers = consumers;
        this.matrix = matrix;
        this.facing = facing;
        this.origin = origin;
        // The eye is the inverse of the view matrix applied to the zero point, so it sits in the
        // same origin-relative frame as the vertices; on the HUD it stays at zero because beams
        // there face OUT_OF_SCREEN instead.
        this.eye = space == FxSpace.WORLD
            ? new Matrix4f(matrix).invert().transformPosition(new Vector3f())
            : new Vector3f();
        this.glowSides = space == FxSpace.WORLD ? WORLD_GLOW_SIDES : SCREEN_GLOW_SIDES;
        this.ringSides = space == FxSpace.WORLD ? WORLD_RING_SIDES : SCREEN_RING_SIDES;
    }

    /** A world painter. */
    public static FxPainter world(class_4597 consumers, Matrix4f view, Quaternionf facing, class_243 origin) {
        return new FxPainter(FxSpace.WORLD, consumers, view, facing, origin);
    }

    /** A screen painter, bound to the current GUI graphics context. */
    public static FxPainter screen(class_332 gui) {
        // Flushes whatever the GUI context has pending before this painter starts writing to the
        // same consumers.
        gui.method_51452();
        return new FxPainter(
            FxSpace.SCREEN,
            gui.method_51450(),
            gui.method_51448().method_23760().method_23761(),
            SCREEN_FACING,
            class_243.field_1353
        );
    }

    /** Flush the batch, then advance to the next pass. */
    public void begin(FxPass pass) {
        finish();
        this.pass = pass;
    }

    /**
     * Flush the batch. The batch also flushes when the layer changes.
     */
    public void finish() {
        // With no layer nothing was requested since the last flush, so there is nothing to draw.
        if (layer != null) {
            drawNow(consumers, layer);
        }
        // Both are dropped so the next buffer request fetches a fresh buffer from the consumers,
        // even for the same layer.
        layer = null;
        buffer = null;
    }

    /**
     * Draw everything pending for {@code layer} now, when the consumers are an immediate buffer
     * source.
     */
    public static void drawNow(class_4597 consumers, class_1921 layer) {
        // Only an immediate buffer source can be drawn on demand; any other consumer keeps its
        // vertices until its owner draws them.
        if (consumers instanceof class_4597.class_4598 source) source.method_22994(layer);
    }

    public FxSpace space() {
        return space;
    }

    /** The pass this painter is currently batching; null for a painter that accepts any. */
    public @Nullable FxPass pass() {
        return pass;
    }

    /** The plane all flat shapes face. */
    public Quaternionf facing() {
        return facing;
    }

    /**
     * True when {@code pass} may be batched by this painter. A painter with no pass accepts every
     * pass.
     */
    public boolean drawing(FxPass pass) {
        // A null pass means this painter accepts every pass; otherwise only the pass it was begun
        // with is drawn and other calls are silently skipped.
        return this.pass == null || this.pass == pass;
    }

    private @Nullable class_4588 buffer(FxPass pass) {
        if (!drawing(pass)) return null;
        // A null layer means this space has no layer for the pass, and the shape is skipped.
        class_1921 want = FxLayers.of(space, pass);
        if (want == null) return null;
        // A layer change flushes the old batch first, so vertices of two layers never share one
        // buffer.
        if (want != layer) {
            finish();
            layer = want;
        }
        if (buffer == null) buffer = consumers.getBuffer(want);
        return buffer;
    }

    // CONVENIENCE ---------------------------------------------------------------------------------

    /** A sprite quad on the painter's own plane; see {@link #sprite(FxBlend, FxSprite, float, int, boolean, class_243, Quaternionf, float, float, int, float, int, boolean)}. */
    public void sprite(FxBlend blend, FxSprite sprite, float age, int frames, boolean loop,
        class_243 position, float size, float angle, int rgb, float alpha, int light, boolean solid
    ) {
        sprite(blend, sprite, age, frames, loop, position, facing, size, angle, rgb, alpha, light, solid);
    }

    /**
     * Draw one sprite quad.
     *
     * @param solid true to draw only a quarter-size piece of the sprite, its corner picked by
     *              {@code frames} on a 3x3 grid
     */
    public void sprite(FxBlend blend, FxSprite sprite, float age, int frames, boolean loop,
        class_243 position, Quaternionf facing, float size, float angle, int rgb, float alpha,
        int light, boolean solid
    ) {
        if (blend == FxBlend.GLOW) {
            // The glow blend draws a soft disc instead of the sprite, with the sprite size treated
            // as a diameter; age, frames, light and solid are ignored.
            glow(position, facing, size * 0.5f, rgb, alpha);
            return;
        }
        // Alphas up to 0.004 are about one step of an 8-bit channel, so the quad would not show.
        if (alpha <= 0.004f || size <= 0) return;
        // This check runs before the sprite frame is looked up, so a painter busy with another
        // pass does no frame work.
        if (!drawing(FxPass.of(blend, sprite.atlas()))) return;

        class_1058 icon = sprite.frame(age, frames, loop);
        if (icon == null) return;
        class_4588 buffer = buffer(FxPass.of(blend, sprite.atlas()));
        if (buffer == null) return;

        float u0;
        float u1;
        float v0;
        float v1;
        if (solid) {
            // frames mod 3 picks the column and frames / 3 mod 3 the row; each cell is a quarter
            // of the sprite, so the cells start at 0, 0.25 and 0.5. For example frames = 5 gives
            // su = 0.5 and sv = 0.25.
            float su = Math.floorMod(frames, 3) / 4f;
            float sv = Math.floorMod(frames / 3, 3) / 4f;
            u0 = icon.method_4580(su);
            u1 = icon.method_4580(su + 0.25f);
            v0 = icon.method_4570(sv);
            v1 = icon.method_4570(sv + 0.25f);
        } else {
            u0 = icon.method_4594();
            u1 = icon.method_4577();
            v0 = icon.method_4593();
            v1 = icon.method_4575();
        }

        // the HUD plane faces us with y down, so the roll is mirrored there
        float spin = space == FxSpace.SCREEN ? -angle : angle;
        float half = size * 0.5f;
        // cos and sin already carry the half size, so (cos, sin) is the rotated half-width axis,
        // and each corner adds or subtracts the perpendicular axis.
        float cos = (float) Math.cos(spin) * half;
        float sin = (float) Math.sin(spin) * half;
        // the half-axis perpendicular to (cos, sin)
        float rx = -sin;
        float ry = cos;

        float cx = (float) (position.field_1352 - origin.field_1352);
        float cy = (float) (position.field_1351 - origin.field_1351);
        float cz = (float) (position.field_1350 - origin.field_1350);
        float r = ((rgb >> 16) & 0xff) / 255f;
        float g = ((rgb >> 8) & 0xff) / 255f;
        float b = (rgb & 0xff) / 255f;

        boolean lit = blend == FxBlend.LIT;
        // Corners go round the quad in order, u1 on the +(cos, sin) side and v1 on the -r side, so
        // the texture turns with the angle.
        quad(buffer, facing, cx, cy, cz, cos - rx, sin - ry, u1, v1, r, g, b, alpha, light, lit);
        quad(buffer, facing, cx, cy, cz, cos + rx, sin + ry, u1, v0, r, g, b, alpha, light, lit);
        quad(buffer, facing, cx, cy, cz, -cos + rx, -sin + ry, u0, v0, r, g, b, alpha, light, lit);
        quad(buffer, facing, cx, cy, cz, -cos - rx, -sin - ry, u0, v1, r, g, b, alpha, light, lit);
    }

    private void quad(class_4588 buffer, Quaternionf facing, float cx, float cy, float cz, float x, float y, float u, float v, float r, float g, float b, float a, int light, boolean lit) {
        Vector3f p = facing.transform(new Vector3f(x, y, 0)).add(cx, cy, cz);
        // The vertex attributes are written in a different order and with a different set for each
        // layer's format: screen takes position, uv and color; a lit world quad also takes
        // overlay, light and a normal; any other world quad takes light but no overlay or normal.
        if (space == FxSpace.SCREEN) {
            buffer.method_22918(matrix, p.x, p.y, p.z).method_22913(u, v).method_22915(r, g, b, a);
        } else if (lit) {
            buffer.method_22918(matrix, p.x, p.y, p.z).method_22915(r, g, b, a).method_22913(u, v)
                .method_22922(class_4608.field_21444).method_60803(light).method_22914(0, 1, 0);
        } else {
            buffer.method_22918(matrix, p.x, p.y, p.z).method_22913(u, v).method_22915(r, g, b, a).method_60803(light);
        }
    }

    /** Glow disc; see {@link #glow(class_243, Quaternionf, float, int, float)}. */
    public void glow(class_243 position, float radius, int rgb, float alpha) {
        glow(position, facing, radius, rgb, alpha);
    }

    /**
     * Radial gradient disc: center color at the given alpha, fading to transparent at the rim.
     */
    public void glow(class_243 position, Quaternionf facing, float radius, int rgb, float alpha) {
        if (alpha <= 0.004f || radius <= 0) return;
        class_4588 buffer = buffer(FxPass.GLOW);
        if (buffer == null) return;

        Vector3f center = local(position);
        float r = ((rgb >> 16) & 0xff) / 255f;
        float g = ((rgb >> 8) & 0xff) / 255f;
        float b = (rgb & 0xff) / 255f;
        Vector3f rim = rim(center, facing, radius, 0);
        // Each side is a quad whose fourth vertex repeats the center, so a triangle fan fits a
        // quad layer. The center is opaque and the rim transparent, and the fade is the color
        // interpolated across the triangle.
        for (int i = 1; i <= glowSides; i++) {
            Vector3f next = rim(center, facing, radius, (float) i / glowSides);
            put(buffer, center, r, g, b, alpha);
            put(buffer, rim, r, g, b, 0);
            put(buffer, next, r, g, b, 0);
            put(buffer, center, r, g, b, alpha);
            rim = next;
        }
    }

    /**
     * A flat ring: full {@code alpha} on the center circle, fading to transparent both inward and
     * outward, so it reads as a glowing line.
     *
     * @param radius the center circle
     * @param width  the full width of the faded band around the circle
     */
    public void ring(class_243 position, Quaternionf facing, float radius, float width, int rgb, float alpha) {
        if (alpha <= 0.004f || radius <= 0 || width <= 0) return;
        class_4588 buffer = buffer(FxPass.GLOW);
        if (buffer == null) return;

        Vector3f center = local(position);
        float r = ((rgb >> 16) & 0xff) / 255f;
        float g = ((rgb >> 8) & 0xff) / 255f;
        float b = (rgb & 0xff) / 255f;
        // Clamping at zero keeps the inner edge from crossing through the center when the band is
        // wider than twice the radius.
        float inner = Math.max(0, radius - width * 0.5f);
        float outer = radius + width * 0.5f;

        // Two quads per side: inner to middle fading in, then middle to outer fading out, so alpha
        // peaks on the center circle.
        for (int i = 0; i < ringSides; i++) {
            float a0 = (float) i / ringSides;
            float a1 = (float) (i + 1) / ringSides;
            Vector3f in0 = rim(center, facing, inner, a0);
            Vector3f in1 = rim(center, facing, inner, a1);
            Vector3f mid0 = rim(center, facing, radius, a0);
            Vector3f mid1 = rim(center, facing, radius, a1);
            Vector3f out0 = rim(center, facing, outer, a0);
            Vector3f out1 = rim(center, facing, outer, a1);

            put(buffer, in0, r, g, b, 0);
            put(buffer, mid0, r, g, b, alpha);
            put(buffer, mid1, r, g, b, alpha);
            put(buffer, in1, r, g, b, 0);

            put(buffer, mid0, r, g, b, alpha);
            put(buffer, out0, r, g, b, 0);
            put(buffer, out1, r, g, b, 0);
            put(buffer, mid1, r, g, b, alpha);
        }
    }

    /**
     * A partial ring. Same fade-to-transparent rule as {@link #ring}, swept over {@code sweep}
     * radians from {@code start}.
     */
    public void arc(class_243 position, Quaternionf facing, float radius, float width, float start, float sweep, int rgb, float alpha) {
        if (alpha <= 0.004f || radius <= 0 || width <= 0 || Math.abs(sweep) < 1.0e-4f) return;
        class_4588 buffer = buffer(FxPass.GLOW);
        if (buffer == null) return;

        Vector3f center = local(position);
        float r = ((rgb >> 16) & 0xff) / 255f;
        float g = ((rgb >> 8) & 0xff) / 255f;
        float b = (rgb & 0xff) / 255f;
        float inner = Math.max(0, radius - width * 0.5f);
        float outer = radius + width * 0.5f;
        float full = (float) (Math.PI * 2);
        // The number of sides grows with the sweep at the full-ring density, at least 2. For
        // example, with 32 ring sides a sweep of pi gives 16.
        int sides = Math.max(2, (int) Math.ceil(ringSides * Math.abs(sweep) / full));

        for (int i = 0; i < sides; i++) {
            // rim takes turns, not radians, so each angle is divided by a full turn.
            float a0 = (start + sweep * i / sides) / full;
            float a1 = (start + sweep * (i + 1) / sides) / full;
            Vector3f in0 = rim(center, facing, inner, a0);
            Vector3f in1 = rim(center, facing, inner, a1);
            Vector3f mid0 = rim(center, facing, radius, a0);
            Vector3f mid1 = rim(center, facing, radius, a1);
            Vector3f out0 = rim(center, facing, outer, a0);
            Vector3f out1 = rim(center, facing, outer, a1);

            put(buffer, in0, r, g, b, 0);
            put(buffer, mid0, r, g, b, alpha);
            put(buffer, mid1, r, g, b, alpha);
            put(buffer, in1, r, g, b, 0);

            put(buffer, mid0, r, g, b, alpha);
            put(buffer, out0, r, g, b, 0);
            put(buffer, out1, r, g, b, 0);
            put(buffer, mid1, r, g, b, alpha);
        }
    }

    /**
     * One petal: a gradient from {@code hot} at the root to {@code rgb} toward the tip, widest at
     * three tenths of its length. The gradient must run along the petal, so the quad is built
     * directly.
     *
     * @param along   the petal direction, the gradient axis
     * @param across  the width direction
     * @param length  root to tip
     * @param width   full width at the widest point
     */
    public void petal(class_243 position, Vector3f along, Vector3f across, float length, float width, int hot, int rgb, float alpha) {
        if (alpha <= 0.004f || length <= 0) return;
        class_4588 buffer = buffer(FxPass.GLOW);
        if (buffer == null) return;

        Vector3f root = local(position);
        // The widest point sits at three tenths of the length; along and across are used as given,
        // so their lengths scale the petal.
        Vector3f mid = new Vector3f(along).mul(length * 0.3f).add(root);
        Vector3f left = new Vector3f(across).mul(width * 0.5f).add(mid);
        Vector3f right = new Vector3f(across).mul(-width * 0.5f).add(mid);
        Vector3f tip = new Vector3f(along).mul(length).add(root);

        float hr = ((hot >> 16) & 0xff) / 255f;
        float hg = ((hot >> 8) & 0xff) / 255f;
        float hb = (hot & 0xff) / 255f;
        float r = ((rgb >> 16) & 0xff) / 255f;
        float g = ((rgb >> 8) & 0xff) / 255f;
        float b = (rgb & 0xff) / 255f;

        put(buffer, root, hr, hg, hb, alpha);
        // The sides take 60% of the alpha and the tip fades to zero, so the petal is brightest at
        // the root.
        put(buffer, left, r, g, b, alpha * 0.6f);
        put(buffer, tip, r, g, b, 0);
        put(buffer, right, r, g, b, alpha * 0.6f);
    }

    /**
     * Beam: a flat strip from {@code from} to {@code to}, {@code width} wide, facing the viewer. In
     * the world space the strip rolls about the beam to face the eye; on the HUD the direction out
     * of the screen does the same job.
     */
    public void beam(class_243 from, class_243 to, float width, int rgb, float alpha) {
        if (alpha <= 0.004f || width <= 0) return;
        Vector3f a = local(from);
        Vector3f b = local(to);
        Vector3f axis = new Vector3f(b).sub(a);
        // A beam of near-zero length has no direction to build a width from, so nothing is drawn.
        if (axis.lengthSquared() < 1.0e-8f) return;
        class_4588 buffer = buffer(FxPass.GLOW);
        if (buffer == null) return;

        Vector3f toward;
        if (space == FxSpace.SCREEN) {
            toward = new Vector3f(OUT_OF_SCREEN);
        } else {
            // This is the direction from the eye to the beam's midpoint. When the eye sits on that
            // point, the painter's facing normal is used instead.
            toward = new Vector3f(a).add(b).mul(0.5f).sub(eye);
            if (toward.lengthSquared() < 1.0e-6f) toward = facing.transform(new Vector3f(0, 0, 1));
        }
        strip(buffer, a, b, axis, toward, width, rgb, alpha);
    }

    /**
     * Band: a flat strip from {@code from} to {@code to}, {@code width} wide, spread across the
     * direction perpendicular to both the strip and {@code up}. Unlike {@link #beam} it does not turn
     * to face the camera.
     */
    public void band(class_243 from, class_243 to, Vector3f up, float width, int rgb, float alpha) {
        if (alpha <= 0.004f || width <= 0) return;
        Vector3f a = local(from);
        Vector3f b = local(to);
        Vector3f axis = new Vector3f(b).sub(a);
        if (axis.lengthSquared() < 1.0e-8f) return;
        class_4588 buffer = buffer(FxPass.GLOW);
        if (buffer == null) return;
        strip(buffer, a, b, axis, new Vector3f(up), width, rgb, alpha);
    }

    /**
     * A flat strip, faded to transparent across its width: the shared shape of a beam and a band.
     * Only the roll direction differs.
     */
    private void strip(class_4588 buffer, Vector3f a, Vector3f b, Vector3f axis, Vector3f hint, float width, int rgb, float alpha) {
        // side is perpendicular to both the beam and the hint, so the strip lies in a plane that
        // contains the hint direction.
        Vector3f side = new Vector3f(axis).cross(hint);
        // When the hint is parallel to the axis the cross product is zero, so any perpendicular is
        // used instead.
        if (side.lengthSquared() < 1.0e-8f) side = perpendicularTo(axis);
        side.normalize().mul(width * 0.5f);

        float r = ((rgb >> 16) & 0xff) / 255f;
        float g = ((rgb >> 8) & 0xff) / 255f;
        float bl = (rgb & 0xff) / 255f;
        // two quads, opaque along the center line and fading out to each side
        put(buffer, new Vector3f(a).sub(side), r, g, bl, 0);
        put(buffer, a, r, g, bl, alpha);
        put(buffer, b, r, g, bl, alpha);
        put(buffer, new Vector3f(b).sub(side), r, g, bl, 0);

        put(buffer, a, r, g, bl, alpha);
        put(buffer, new Vector3f(a).add(side), r, g, bl, 0);
        put(buffer, new Vector3f(b).add(side), r, g, bl, 0);
        put(buffer, b, r, g, bl, alpha);
    }

    /** A vector perpendicular to {@code v}, for a strip whose roll hint lies along it. */
    private static Vector3f perpendicularTo(Vector3f v) {
        // The Y axis is used unless v points nearly along it, so the cross product is never close
        // to zero.
        Vector3f axis = Math.abs(v.y) < 0.9f ? new Vector3f(0, 1, 0) : new Vector3f(1, 0, 0);
        return axis.cross(v);
    }

    /**
     * One quad per grid cell, skipped where the cell is fully transparent. {@code normal} is the unit
     * growth direction in the painter's axes; {@code offset} pushes every vertex along it.
     */
    public void surface(SurfaceGrid grid, FxBlend blend, @Nullable FxSprite sprite, UvWindow uvs, int frames,
        int light, Vector3f normal, float offset
    ) {
        boolean textured = sprite != null && blend != FxBlend.GLOW;
        // A missing sprite or the glow blend draws untextured, vertex-colored quads in the glow
        // pass.
        FxPass pass = textured ? FxPass.of(blend, sprite.atlas()) : FxPass.GLOW;
        if (!drawing(pass)) return;

        // A surface always uses the frame at age zero, without looping.
        class_1058 icon = textured ? sprite.frame(0, frames, false) : null;
        if (textured && icon == null) return;
        class_4588 buffer = buffer(pass);
        if (buffer == null) return;

        // lit quads carry a normal turned toward the eye
        boolean lit = textured && blend == FxBlend.LIT;
        // These offsets both push along the normal and turn grid positions, which are absolute,
        // into origin-relative ones.
        float ox = normal.x * offset - (float) origin.field_1352;
        float oy = normal.y * offset - (float) origin.field_1351;
        float oz = normal.z * offset - (float) origin.field_1350;
        int rows = grid.rows();
        int cols = grid.columns();
        Vector3f face = new Vector3f();

        for (int r = 0; r < rows; r++) {
            // Rows run along u and columns along v.
            float u0 = textured ? icon.method_4580(uvs.u((float) r / rows)) : 0;
            float u1 = textured ? icon.method_4580(uvs.u((float) (r + 1) / rows)) : 0;
            for (int c = 0; c < cols; c++) {
                // The grid holds rows + 1 by cols + 1 corner points. A cell is skipped only when
                // its four corner alphas add up to almost nothing, so a cell with one visible
                // corner still draws.
                if (grid.alpha(r, c) + grid.alpha(r, c + 1) + grid.alpha(r + 1, c + 1) + grid.alpha(r + 1, c) <= 0.004f) continue;
                float v0 = textured ? icon.method_4570(uvs.v((float) c / cols)) : 0;
                float v1 = textured ? icon.method_4570(uvs.v((float) (c + 1) / cols)) : 0;

                if (lit) {
                    // turn the normal toward the eye, so both sides of the quad are lit
                    float ex = eye.x - ((float) grid.x(r, c) + ox);
                    float ey = eye.y - ((float) grid.y(r, c) + oy);
                    float ez = eye.z - ((float) grid.z(r, c) + oz);
                    float side = ex * normal.x + ey * normal.y + ez * normal.z;
                    face.set(normal).mul(side < 0 ? -1 : 1);
                    matrix.transformDirection(face).normalize();
                }

                surfaceVertex(buffer, grid, r, c, ox, oy, oz, u0, v0, light, textured, lit, face);
                surfaceVertex(buffer, grid, r, c + 1, ox, oy, oz, u0, v1, light, textured, lit, face);
                surfaceVertex(buffer, grid, r + 1, c + 1, ox, oy, oz, u1, v1, light, textured, lit, face);
                surfaceVertex(buffer, grid, r + 1, c, ox, oy, oz, u1, v0, light, textured, lit, face);
            }
        }
    }

    private void surfaceVertex(class_4588 buffer, SurfaceGrid grid, int r, int c, float ox, float oy, float oz,
        float u, float v, int light, boolean textured, boolean lit, Vector3f face
    ) {
        float x = (float) grid.x(r, c) + ox;
        float y = (float) grid.y(r, c) + oy;
        float z = (float) grid.z(r, c) + oz;
        int rgb = grid.rgb(r, c);
        float red = ((rgb >> 16) & 0xff) / 255f;
        float gre = ((rgb >> 8) & 0xff) / 255f;
        float blu = (rgb & 0xff) / 255f;
        // Alpha is clamped to the range 0 to 1 per vertex; the skip test above uses the raw
        // values.
        float a = Math.max(0, Math.min(1, grid.alpha(r, c)));
        if (!textured) {
            buffer.method_22918(matrix, x, y, z).method_22915(red, gre, blu, a);
        } else if (space == FxSpace.SCREEN) {
            buffer.method_22918(matrix, x, y, z).method_22913(u, v).method_22915(red, gre, blu, a);
        } else if (lit) {
            buffer.method_22918(matrix, x, y, z).method_22915(red, gre, blu, a).method_22913(u, v)
                .method_22922(class_4608.field_21444).method_60803(light).method_22914(face.x, face.y, face.z);
        } else {
            buffer.method_22918(matrix, x, y, z).method_22913(u, v).method_22915(red, gre, blu, a).method_60803(light);
        }
    }

    /**
     * Rift: a closed fan with a jittered rim, drawn on the painter's plane with {@code spin} twisting
     * the loop. Only positions are written.
     */
    public void rift(class_243 position, float radius, float spin) {
        // A rift of near-zero radius is skipped.
        if (radius <= 0.002f) return;
        class_4588 buffer = buffer(FxPass.RIFT);
        if (buffer == null) return;

        Vector3f center = local(position);
        Vector3f prev = rim(center, facing, radius, spin);
        for (int i = 1; i <= RIFT_SIDES; i++) {
            // deterministic rim wobble: enough to read as torn and not stamped
            float wobble = 1 + 0.12f * (float) Math.sin(i * 2.7f + spin * 9.0f);
            // Here spin is measured in turns, like the rim fraction, not in radians.
            Vector3f next = rim(center, facing, radius * wobble, spin + (float) i / RIFT_SIDES);
            // Each slice is written as two quads with the center doubled, one per winding. Only
            // positions are written, so the rift layer takes position alone.
            buffer.method_22918(matrix, center.x, center.y, center.z);
            buffer.method_22918(matrix, prev.x, prev.y, prev.z);
            buffer.method_22918(matrix, next.x, next.y, next.z);
            // the same triangle again with reversed winding, so it shows from both sides
            buffer.method_22918(matrix, center.x, center.y, center.z);
            buffer.method_22918(matrix, center.x, center.y, center.z);
            buffer.method_22918(matrix, next.x, next.y, next.z);
            buffer.method_22918(matrix, prev.x, prev.y, prev.z);
            buffer.method_22918(matrix, center.x, center.y, center.z);
            prev = next;
        }
    }

    // FLAT-WORLD SHORTHANDS -------------------------------------------------------------------------
    // Shorthands that take (x, y) on the painter's own plane, at z = 0.

    /** {@link #glow(class_243, Quaternionf, float, int, float)} on the painter's own plane. */
    public void glow(float x, float y, float radius, int rgb, float alpha) {
        glow(new class_243(x, y, 0), facing, radius, rgb, alpha);
    }

    /**
     * {@link #ring} on the painter's own plane.
     */
    public void ring(float x, float y, float radius, float width, int rgb, float alpha) {
        ring(new class_243(x, y, 0), facing, radius, width, rgb, alpha);
    }

    /**
     * {@link #beam(class_243, class_243, float, int, float)} on the painter's own plane.
     */
    public void beam(float x0, float y0, float x1, float y1, float width, int rgb, float alpha) {
        beam(new class_243(x0, y0, 0), new class_243(x1, y1, 0), width, rgb, alpha);
    }

    /**
     * {@link #sprite} with the emissive blend, on the painter's own plane.
     */
    public void sprite(FxSprite sprite, float age, int frames, boolean loop, float x, float y, float size, float angle, int rgb, float alpha) {
        sprite(FxBlend.EMISSIVE, sprite, age, frames, loop, x, y, size, angle, rgb, alpha);
    }

    /**
     * {@link #sprite} of the given {@code blend}, on the painter's own plane.
     */
    public void sprite(FxBlend blend, FxSprite sprite, float age, int frames, boolean loop, float x, float y, float size, float angle, int rgb, float alpha) {
        // The full-bright light value 0xF000F0 is used, and the whole sprite is drawn.
        sprite(blend, sprite, age, frames, loop, new class_243(x, y, 0), facing, size, angle, rgb, alpha, 0xF000F0, false);
    }

    // COORDINATES ---------------------------------------------------------------------------------

    /** The viewer, absolute. */
    public class_243 viewer() {
        // This turns the origin-relative eye back into absolute coordinates; on the HUD it is the
        // origin itself.
        return new class_243(eye.x + origin.field_1352, eye.y + origin.field_1351, eye.z + origin.field_1350);
    }

    /**
     * Subtracts in double and only then narrows to float, so large world coordinates keep their
     * precision near the origin.
     */
    public Vector3f local(class_243 position) {
        return new Vector3f(
            (float) (position.field_1352 - origin.field_1352),
            (float) (position.field_1351 - origin.field_1351),
            (float) (position.field_1350 - origin.field_1350)
        );
    }

    private static Vector3f rim(Vector3f center, Quaternionf facing, float radius, float turn) {
        // turn is a fraction of a full circle: 0.25 is a quarter turn, and values above 1 go round
        // again.
        double a = turn * Math.PI * 2;
        return facing.transform(new Vector3f(
            (float) Math.cos(a) * radius,
            (float) Math.sin(a) * radius,
            0
        )).add(center);
    }

    private void put(class_4588 buffer, Vector3f p, float r, float g, float b, float a) {
        // Writes position and color only, the format of the glow and untextured layers.
        buffer.method_22918(matrix, p.x, p.y, p.z).method_22915(r, g, b, a);
    }
}
