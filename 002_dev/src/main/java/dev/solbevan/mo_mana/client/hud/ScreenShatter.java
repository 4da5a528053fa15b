/*
 * Plays a timed screen-shatter effect over the HUD: start stores a Running record in a static
 * field, and render is meant to be called each frame with the same graphics context, deriving
 * everything from the time elapsed since start. Before the break time, and whenever the frame copy
 * has failed, drawCracks reveals cracks outward from the impact point. At the break time copyFrame
 * blits the current frame into the static snapshot target once, then drawShards draws each shard
 * as a textured polygon sampling that snapshot, with glowing edges. Once the full timeline has
 * passed, or clear is called, the state is dropped and the snapshot is released on the render
 * thread.
 */
package dev.solbevan.mo_mana.client.hud;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.config.MoManaConfig;

import java.util.List;

import net.minecraft.class_156;
import net.minecraft.class_276;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_6367;
import net.minecraft.class_757;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL30;

/**
 * Renders a glass-shatter animation over the screen.
 *
 * <p>The timeline runs in three beats. A set of cracks radiates from a
 * point near the screen's centre, with mid-crack jags. After a short
 * hold the frame is copied into a snapshot texture and the screen splits
 * into shards that tumble and fall under gravity while fading. After
 * the full fall the animation ends.</p>
 *
 * <p>If the framebuffer copy fails the shards are skipped and the cracks
 * keep being drawn with a fadeout. A warning is logged when that happens.</p>
 */
public final class ScreenShatter {

    /** How long the cracks grow outward to full size. */
    private static final long GROW_MS = 450;
    /** Pause between cracks reaching full size and the glass shattering. */
    private static final long HOLD_MS = 300;
    /** Duration of the shard fall. */
    private static final long FALL_MS = 1500;
    /**
     * With these values the break happens 750 ms after start, and the effect ends at 2250 ms.
     */
    private static final long BREAK_AT = GROW_MS + HOLD_MS;
    private static final long END_AT = GROW_MS + HOLD_MS + FALL_MS;

    /**
     * RGB colours without alpha; the alpha is passed separately to each painter call.
     */
    private static final int CRACK_GLOW = 0xE0201A;
    private static final int CRACK_CORE = 0xFFF0EC;

    /**
     * Holds the state of one run. broken and copyFailed are set at most once, on the first frame
     * past BREAK_AT.
     */
    private static final class Running {
        final long seed;
        final float intensity;
        final long startedAt;
        boolean broken;
        boolean copyFailed;

        Running(long seed, float intensity) {
            this.seed = seed;
            this.intensity = intensity;
            this.startedAt = class_156.method_658();
        }

        /** The pattern depends on the screen size, so it is remade on resize. */
        ShatterPattern pattern(float width, float height) {
            // The seed and intensity are fixed, so a rebuild at the same size gives the same
            // pattern. A resize gives a new layout mid-animation.
            if (pattern == null || width != patternWidth || height != patternHeight) {
                pattern = ShatterPattern.of(seed, intensity, width, height);
                patternWidth = width;
                patternHeight = height;
            }

            return pattern;
        }

        @Nullable
        private ShatterPattern pattern;
        private float patternWidth;
        private float patternHeight;
    }

    /**
     * Only one shatter exists at a time; calling start again replaces it and restarts the
     * timeline.
     */
    private static @Nullable Running running;
    /**
     * Kept across runs and resized in place when the source size changes; it is freed only through
     * clear.
     */
    private static @Nullable class_6367 snapshot;

    private ScreenShatter() {}

    /** Starts a shatter scaled to the configured maximum catastrophe strength. */
    public static void start(float catastropheStrength, long seed) {
        // The floor of 0.001 keeps the division below defined when the configured maximum is zero
        // or negative.
        double max = Math.max(0.001,
                MoManaConfig.get().catastrophe.maxStrength);
        // Strength is clamped to [0, 1] relative to the maximum. For example, strength 5 with a
        // maximum of 10 gives intensity 0.5, and strength 15 gives 1.
        float intensity = (float) Math.min(1.0, Math.max(0.0, catastropheStrength) / max);
        running = new Running(seed, intensity);
    }

    /**
     * Also reached from render when the timeline ends, so the snapshot is released without any
     * outside call.
     */
    public static void clear() {
        running = null;
        releaseSnapshot();
    }

    public static void render(class_332 graphics) {
        Running current = running;
        if (current == null) return;

        // Time is measured against startedAt on the same clock, so nothing has to be ticked
        // between frames.
        long elapsed = class_156.method_658() - current.startedAt;
        if (elapsed >= END_AT) {
            clear();
            return;
        }

        float width = graphics.method_51421();
        float height = graphics.method_51443();
        ShatterPattern pattern = current.pattern(width, height);

        // A failed copy is sticky: every later frame takes the crack path, which fades out over
        // the fall window instead.
        if (elapsed < BREAK_AT || current.copyFailed) {
            drawCracks(graphics, pattern, elapsed);
            return;
        }

        // broken is set before the copy, so the copy is tried only once per run, even if it fails.
        if (!current.broken) {
            current.broken = true;
            current.copyFailed = !copyFrame(graphics);
            if (current.copyFailed) {
                drawCracks(graphics, pattern, elapsed);
                return;
            }
        }

        // Runs from 0 at the break to just under 1 at the end; for example, elapsed 1500 gives
        // 750/1500 = 0.5.
        float fall = (elapsed - BREAK_AT) / (float) FALL_MS;
        drawShards(graphics, pattern, fall, width, height);
    }

    private static void drawCracks(class_332 graphics, ShatterPattern pattern, long elapsed) {
        // grow reaches 1 at 450 ms and stays there, so the cracks are fully shown during the hold.
        float grow = Math.min(1.0F, elapsed / (float) GROW_MS);
        // Cubic ease-out: grow 0.5 gives 1 - 0.125 = 0.875, so the cracks spread fast at first and
        // then slow.
        float eased = 1.0F - (1.0F - grow) * (1.0F - grow) * (1.0F - grow);
        float front = pattern.reach() * eased;
        // Stays fully opaque until the break. Past it, this only matters on the failed-copy path,
        // where it falls linearly to 0 over FALL_MS.
        float fade = elapsed <= BREAK_AT
                ? 1.0F
                : Math.max(0.0F, 1.0F - (elapsed - BREAK_AT) / (float) FALL_MS);

        float scale = (float) class_310.method_1551().method_22683().method_4495();
        // Dividing by the window's scale factor keeps the line thickness about the same in real
        // pixels. At scale 2 the glow is 2.1 units wide and the core 0.85.
        float glowWidth = 3.0F / scale + 0.6F;
        float coreWidth = 1.2F / scale + 0.25F;

        FxPainter painter = FxPainter.screen(graphics);
        painter.glow(pattern.impact().x(), pattern.impact().y(),
                28.0F + 30.0F * grow, CRACK_GLOW, 0.45F * fade);
        for (ShatterPattern.Crack crack : pattern.cracks()) {
            // A crack appears once the growing front passes the distance of its start from the
            // impact, so the cracks are revealed from the centre outward.
            if (crack.reach() > front) continue;

            float ax = crack.from().x();
            float ay = crack.from().y();
            float bx = crack.to().x();
            float by = crack.to().y();
            painter.beam(ax, ay, bx, by, glowWidth, CRACK_GLOW, 0.6F * fade);
            painter.beam(ax, ay, bx, by, coreWidth, CRACK_CORE, 0.9F * fade);
        }

        painter.finish();
    }

    /** Grabs the current frame so the shards can be drawn as textures. */
    private static boolean copyFrame(class_332 graphics) {
        try {
            graphics.method_51452();
            class_276 source = class_310.method_1551().method_1522();
            int width = source.field_1482;
            int height = source.field_1481;

            // The snapshot is created at the source size on first use and resized only when the
            // size no longer matches, so the blit copies the same region on both sides.
            if (snapshot == null) {
                snapshot = new class_6367(width, height, false, class_310.field_1703);
            } else if (snapshot.field_1482 != width || snapshot.field_1481 != height) {
                snapshot.method_1234(width, height, class_310.field_1703);
            }

            // Raw framebuffer binds for the colour blit; NEAREST copies the pixels one to one.
            GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, source.field_1476);
            GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, snapshot.field_1476);
            GlStateManager._glBlitFrameBuffer(0, 0, width, height, 0, 0, width, height,
                    GL30.GL_COLOR_BUFFER_BIT, GL30.GL_NEAREST);
            // Called on the main target on both the success and failure paths, after the raw binds
            // above changed the read and draw framebuffers.
            source.method_1235(true);
            return true;
        } catch (RuntimeException e) {
            MoMana.LOGGER.warn("Could not copy the frame for a screen shatter; showing cracks only.", e);
            class_310.method_1551().method_1522().method_1235(true);
            return false;
        }
    }

    private static void drawShards(
            class_332 graphics,
            ShatterPattern pattern,
            float fall,
            float width,
            float height) {
        class_6367 snapshot = ScreenShatter.snapshot;
        // Null only if the snapshot was released between the copy and this frame; in that case
        // nothing is drawn for this frame.
        if (snapshot == null) return;

        float screen = (float) Math.hypot(width, height);
        float progress = fall * fall; // accelerating fall
        // Full opacity for the first 45% of the fall, then a linear fade: fall 0.725 gives 1 -
        // 0.275/0.55 = 0.5.
        float alpha = fall < 0.45F ? 1.0F : Math.max(0.0F, 1.0F - (fall - 0.45F) / 0.55F);
        // Shards shrink slightly as they fall.
        float magnify = 1.0F - 0.18F * fall;
        // A quadratic drop that adds up to 0.9 of the screen height by the end, on top of each
        // shard's own outward motion.
        float gravity = fall * fall * height * 0.9F;

        graphics.method_51452();
        Matrix4f pose = graphics.method_51448().method_23760().method_23761();
        RenderSystem.setShader(class_757::method_34543);
        RenderSystem.setShaderTexture(0, snapshot.method_30277());
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();

        class_287 buffer = class_289.method_1348()
                .method_60827(class_293.class_5596.field_27379, class_290.field_1575);
        int vertexCount = 0;
        // Scratch buffer of transformed outline points. It only grows, so it is reused across
        // shards with the same or fewer points.
        float[][] displaced = new float[0][];
        for (ShatterPattern.Shard shard : pattern.shards()) {
            List<ShatterPattern.Point> outline = shard.outline();
            if (displaced.length < outline.size()) {
                displaced = new float[outline.size()][2];
            }

            float angle = shard.spin() * progress;
            // Each shard moves along its own direction at its own speed and
            // shrinks and spins about its own centre.
            float cosA = (float) Math.cos(angle);
            float sinA = (float) Math.sin(angle);
            // At full fall a shard has moved speed times the screen diagonal along its direction.
            // Squaring the fall makes it accelerate.
            float dx = shard.dirX() * shard.speed() * screen * progress;
            float dy = shard.dirY() * shard.speed() * screen * progress + gravity;
            float centerX = shard.centre().x();
            float centerY = shard.centre().y();

            for (int i = 0; i < outline.size(); i++) {
                // Each point is scaled and rotated about the shard centre before the offset is
                // added, so the shard spins in place while it travels.
                float localX = (outline.get(i).x() - centerX) * magnify;
                float localY = (outline.get(i).y() - centerY) * magnify;
                displaced[i][0] = centerX + localX * cosA - localY * sinA + dx;
                displaced[i][1] = centerY + localX * sinA + localY * cosA + dy;
            }

            // Fan triangulation from the shard centre.
            float centroidX = centerX + dx;
            float centroidY = centerY + dy;
            // Each outline edge becomes its own triangle of three vertices, which works because
            // the outline is walked in order around the centre.
            for (int i = 0; i < outline.size(); i++) {
                int next = (i + 1) % outline.size();
                vertex(buffer, pose, centroidX, centroidY, centerX, centerY, width, height, alpha);
                // Texture coordinates come from the untransformed outline, so each shard keeps
                // showing the part of the frame it covered before the break.
                vertex(buffer, pose, displaced[i][0], displaced[i][1], outline.get(i).x(), outline.get(i).y(), width, height, alpha);
                vertex(buffer, pose, displaced[next][0], displaced[next][1], outline.get(next).x(), outline.get(next).y(), width, height, alpha);
                vertexCount += 3;
            }
        }

        // The buffer is only finished and drawn when at least one vertex was written.
        if (vertexCount > 0) {
            class_286.method_43433(buffer.method_60800());
        }
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();

        // A glowing edge on each shard, fading out early in the fall.
        float edgeAlpha = alpha * Math.max(0.0F, 1.0F - fall * 1.6F);
        // edgeAlpha reaches 0 at fall 0.625, so the edge pass is skipped for the rest of the fall.
        if (edgeAlpha <= 0.01F) return;

        float scale = (float) class_310.method_1551().method_22683().method_4495();
        FxPainter painter = FxPainter.screen(graphics);
        for (ShatterPattern.Shard shard : pattern.shards()) {
            // Repeats the fill pass's transform so the edge lines sit exactly on the moving shard
            // outlines.
            float angle = shard.spin() * progress;
            float cosA = (float) Math.cos(angle);
            float sinA = (float) Math.sin(angle);
            float dx = shard.dirX() * shard.speed() * screen * progress;
            float dy = shard.dirY() * shard.speed() * screen * progress + gravity;

            List<ShatterPattern.Point> outline = shard.outline();
            float centerX = shard.centre().x();
            float centerY = shard.centre().y();
            for (int i = 0; i < outline.size(); i++) {
                ShatterPattern.Point from = outline.get(i);
                ShatterPattern.Point to = outline.get((i + 1) % outline.size());
                float fx1 = (from.x() - centerX) * magnify;
                float fy1 = (from.y() - centerY) * magnify;
                float fx2 = (to.x() - centerX) * magnify;
                float fy2 = (to.y() - centerY) * magnify;
                painter.beam(
                        centerX + fx1 * cosA - fy1 * sinA + dx,
                        centerY + fx1 * sinA + fy1 * cosA + dy,
                        centerX + fx2 * cosA - fy2 * sinA + dx,
                        centerY + fx2 * sinA + fy2 * cosA + dy,
                        2.0F / scale + 0.4F,
                        CRACK_GLOW,
                        0.5F * edgeAlpha);
            }
        }

        painter.finish();
    }

    private static void vertex(
            class_287 buffer,
            Matrix4f pose,
            float x,
            float y,
            float sourceX,
            float sourceY,
            float width,
            float height,
            float alpha) {
        // v is flipped (1 - y/height) because screen y grows downward while the texture rows of
        // the copied frame run the other way.
        buffer.method_22918(pose, x, y, 0.0F)
                .method_22913(sourceX / width, 1.0F - (sourceY / height))
                .method_22915(1.0F, 1.0F, 1.0F, alpha);
    }

    /**
     * The field is set to null before the release is queued, so render never samples a target that
     * is about to be deleted.
     */
    private static void releaseSnapshot() {
        if (snapshot != null) {
            class_6367 old = snapshot;
            snapshot = null;
            // Deferred through recordRenderCall so method_1238 runs on the render thread, whatever
            // thread calls clear.
            RenderSystem.recordRenderCall(old::method_1238);
        }
    }
}
