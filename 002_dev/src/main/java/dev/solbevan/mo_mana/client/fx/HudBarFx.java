package dev.solbevan.mo_mana.client.fx;

import dev.solbevan.atlasvfx.FxColor;
import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxSprite;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.class_156;
import net.minecraft.class_332;
import net.minecraft.class_3532;

/**
 * The graphics drawn over the mana bar: the glowing fill edge, motes, ghosts of spent mana and
 * bursts. Every pulse below runs on wall-clock seconds.
 */
public final class HudBarFx {
    private static final FxSprite GLITTER = FxSprite.particleRun("glitter", 8);
    private static final FxSprite SPARK = FxSprite.particleRun("spark", 8);
    private static final FxSprite GLYPHS = FxSprite.particleSet(new String[]{"sga_a", "sga_e", "sga_i", "sga_n",
            "sga_r", "sga_x"});

    private static final int WHITE = 0xFFFFFF;

    private static final long GHOST_MS = 650L;
    private static final long BURST_MS = 700L;
    private static final long GAIN_MS = 450L;

    /** Smallest spent fraction that leaves a ghost and a burst. */
    private static final float SPEND_THRESHOLD = 0.01f;

    private record Ghost(float from, float to, int rgb, long startMs) {}

    private record Burst(float at, int rgb, long startMs, long seed, int count) {}

    private static final List<Ghost> GHOSTS = new ArrayList<>();
    private static final List<Burst> BURSTS = new ArrayList<>();
    private static final Random RANDOM = new Random();

    private static float lastFraction = Float.NaN;
    private static boolean lastDebt;
    private static long lastGainMs;
    /** Colour of a queued feedback burst, or -1 when none is queued. */
    private static int pendingFeedback = -1;

    private HudBarFx() {}

    /** Queues a burst in this colour at the fill's edge on the next render. */
    public static void feedback(int rgb) {
        pendingFeedback = rgb;
    }

    /** Drops all running effects and the tracked fill. */
    public static void clear() {
        GHOSTS.clear();
        BURSTS.clear();
        lastFraction = Float.NaN;
        pendingFeedback = -1;
    }

    /**
     * @param x0          left edge of the track
     * @param x1          right edge of the track
     * @param y0          top of the track
     * @param y1          bottom of the track
     * @param fraction    fill, clamped to 0..1 for drawing
     * @param tint        the element's colour
     * @param debt        the fill shows a debt rather than a balance
     * @param infinite    mana cannot run out
     * @param frozen      mana is frozen
     */
    public static void render(class_332 gfx, float x0, float x1, float y0, float y1, float fraction,
                              int tint, boolean debt, boolean infinite, boolean frozen) {
        long now = class_156.method_658();
        // Wrapping at one hour keeps the seconds value small enough that float precision does not
        // make the pulses stutter.
        float t = (now % 3_600_000) / 1000f;

        track(fraction, tint, debt, now);

        float w = x1 - x0;
        float h = y1 - y0;
        float cy = (y0 + y1) * 0.5f;
        // Only drawing is clamped; track and the full check below still see the raw fraction,
        // which can exceed 1 or go negative.
        float ex = x0 + w * class_3532.method_15363(fraction, 0f, 1f); // the end of the fill
        int light = FxColor.mix(tint, WHITE, 0.55f);
        // The gain glow lasts GAIN_MS after the last frame that saw the fill rise.
        boolean gaining = now - lastGainMs < GAIN_MS;

        FxPainter p = FxPainter.screen(gfx);

        if (ex - x0 > 1f) {
            // ---- The working end --------------------------------------------------------
            float breath = 0.7f + 0.3f * class_3532.method_15374(t * (gaining ? 9f : 3f));
            p.glow(ex, cy, h * (gaining ? 1.5f : 1.1f) * breath, tint, gaining ? 0.75f : 0.5f);
            // A short bright core so the end has a spine to read against the fill behind it.
            p.beam(ex, y0, ex, y1, 2.5f, light, 0.8f * breath);

            // Motes walking along the fill.
            int motes = Math.max(2, Math.round((ex - x0) / 18f));
            for (int i = 0; i < motes; i++) {
                // Stepping by 0.618 per mote spreads phases evenly, so 5 motes start at 0, 0.618,
                // 0.236, 0.854 and 0.472.
                float phase = (t * 0.22f + i * 0.618f) % 1f; // golden-ratio stride, no clumping
                float mx = x0 + (ex - x0) * phase;
                float wobble = class_3532.method_15374(t * 2f + i * 1.9f) * h * 0.25f;
                p.sprite(GLITTER, (t * 0.5f + i * 0.3f) % 1f, i, true,
                        mx, cy + wobble, Math.max(3f, h * 0.55f), 0f, light,
                        0.7f * class_3532.method_15374(phase * 3.1415927f));
            }

            if (gaining && !debt) {
                // Regen rising back into the bar: a few sparks lifting from the end and fading up.
                for (int i = 0; i < 3; i++) {
                    float up = (t * 1.6f + i / 3f) % 1f;
                    p.sprite(SPARK, up, i, true, ex + (i - 1) * 1.5f, y0 - up * h * 1.2f,
                            Math.max(3f, h * 0.5f) * (1f - up * 0.5f), 0f, light, 0.8f * (1f - up));
                }
            }
        }

        if (debt) {
            // Debt takes priority: the infinite glyphs and the full-bar shine are not drawn while
            // in debt.
            crackle(p, x0, ex, y0, y1, now);
        } else if (infinite) {
            // Glyphs drifting across the whole track.
            for (int i = 0; i < 5; i++) {
                float phase = (t * 0.08f + i * 0.2f) % 1f;
                float gx = x0 + w * phase;
                float wobble = class_3532.method_15374(t + i) * h * 0.2f;
                p.sprite(GLYPHS, 0f, i, false, gx, cy + wobble, Math.max(4f, h * 0.7f), 0f, light,
                        0.65f * class_3532.method_15374(phase * 3.1415927f));
            }
        } else if (fraction >= 0.999f) {
            // Full battery: one slow shine sweeping the fill, then rest. Staggered sprites form the tail.
            float cycle = (t % 2.4f) / 2.4f;
            if (cycle < 0.5f) {
                // The shine sweeps during the first 1.2 s of each 2.4 s cycle and rests for the
                // second half.
                float s = cycle / 0.5f;
                for (int i = 0; i < 4; i++) {
                    // Each tail sprite trails 0.05 of the track behind the one before and stays
                    // hidden until the head has moved that far.
                    float along = s - i * 0.05f;
                    if (along < 0f) continue;
                    p.sprite(GLITTER, s, i, true, x0 + w * along, y0, Math.max(4f, h * 0.8f) * (1f - i * 0.2f),
                            0f, WHITE, 0.9f * class_3532.method_15374(s * 3.1415927f) * (1f - i * 0.2f));
                }
            }
        }

        if (frozen && ex - x0 > 1f) {
            // Twinkles across the filled region while frozen.
            for (int i = 0; i < 4; i++) {
                // A sixth power of the positive half of a sine keeps each twinkle dark most of the
                // time with a brief sharp peak.
                float twinkle = (float) Math.pow(Math.max(0f, class_3532.method_15374(t * 1.8f + i * 2.2f)), 6);
                float fx = x0 + (ex - x0) * ((i * 0.27f + 0.12f) % 1f);
                p.sprite(GLITTER, t * 0.3f % 1f, i, true, fx, y0 + h * 0.3f, Math.max(4f, h * 0.8f),
                        0f, 0xE8FAFF, twinkle);
            }
        }

        ghosts(p, x0, w, y0, y1, now);
        bursts(p, x0, w, y0, y1, now);
        p.finish();
    }

    /** Compares against last frame: spending leaves a ghost and a burst, a rise marks a gain. */
    private static void track(float fraction, int tint, boolean debt, long now) {
        // A negative colour marks no queued feedback, so feedback(-1) queues nothing.
        if (pendingFeedback >= 0) {
            BURSTS.add(new Burst(fraction, pendingFeedback, now, RANDOM.nextLong(), 14));
            pendingFeedback = -1;
        }

        // When the debt flag flips, the fraction means something else, so that frame is only
        // recorded, not compared.
        if (!Float.isNaN(lastFraction) && debt == lastDebt) {
            // In debt a rising fraction is spending; otherwise a falling one is.
            float spent = debt ? fraction - lastFraction : lastFraction - fraction;
            if (spent > SPEND_THRESHOLD) {
                float from = debt ? lastFraction : fraction;
                float to = debt ? fraction : lastFraction;
                GHOSTS.add(new Ghost(from, to, tint, now));
                // Spark count rises with the spend, for example 0.1 spent gives 8 sparks, and is
                // capped at 16.
                int count = Math.min(16, 4 + Math.round(spent * 40f));
                BURSTS.add(new Burst((from + to) * 0.5f, tint, now, RANDOM.nextLong(), count));
            } else if (spent < -0.0005f && !debt) {
                // Outside a debt, a rising fill counts as a gain.
                lastGainMs = now;
            }
        }
        lastFraction = fraction;
        lastDebt = debt;
    }

    /** Each spent span widens and fades out. */
    private static void ghosts(FxPainter p, float x0, float w, float y0, float y1, long now) {
        Iterator<Ghost> it = GHOSTS.iterator();
        while (it.hasNext()) {
            Ghost g = it.next();
            float age = (now - g.startMs()) / (float) GHOST_MS;
            if (age >= 1f) { it.remove(); continue; }
            float gx0 = x0 + w * class_3532.method_15363(g.from(), 0f, 1f);
            float gx1 = x0 + w * class_3532.method_15363(g.to(), 0f, 1f);
            float a = 1f - age;
            float cy = (y0 + y1) * 0.5f;
            int white = FxColor.mix(g.rgb(), WHITE, 0.6f);
            p.beam(gx0, cy, gx1, cy, (y1 - y0) * (1f + age * 0.4f), white, 0.8f * a * a);
        }
    }

    private static void bursts(FxPainter p, float x0, float w, float y0, float y1, long now) {
        if (BURSTS.isEmpty()) return;
        float h = y1 - y0;
        Iterator<Burst> it = BURSTS.iterator();
        while (it.hasNext()) {
            Burst b = it.next();
            float age = (now - b.startMs()) / (float) BURST_MS;
            if (age >= 1f) { it.remove(); continue; }
            // Reseeding from the stored seed each frame replays the same velocities, so every
            // spark follows one steady path.
            Random r = new Random(b.seed()); // fixed per burst, so the scatter does not jiggle
            float ox = x0 + w * class_3532.method_15363(b.at(), 0f, 1f);
            float cy = (y0 + y1) * 0.5f;
            int white = FxColor.mix(b.rgb(), WHITE, 0.4f);
            for (int i = 0; i < b.count(); i++) {
                float vx = (r.nextFloat() - 0.5f) * w * 0.35f;
                float vy = -(0.6f + r.nextFloat()) * h * 2.2f;
                // Gravity pulls the sparks back down as they rise.
                float x = ox + vx * age;
                // Starting upward at 0.6 to 1.6 times 2.2h and pulled down by 3h times age
                // squared, each spark rises then falls within the burst.
                float y = cy + vy * age + h * 3f * age * age;
                p.sprite(SPARK, age, i, true, x, y, Math.max(3f, h * 0.6f) * (1f - age * 0.4f),
                        0f, white, 0.9f * (1f - age));
            }
        }
    }

    /** Jagged arcs flickering across the fill while in debt. */
    private static void crackle(FxPainter p, float x0, float ex, float y0, float y1, long now) {
        // Fills narrower than 4 pixels draw no arcs.
        if (ex - x0 < 4f) return;
        Random r = new Random(now / 70L); // re-seeded every 70 ms, so the arcs flicker
        float h = y1 - y0;
        for (int arc = 0; arc < 2; arc++) {
            float x = x0 + (ex - x0) * r.nextFloat();
            float y = y0 + h * r.nextFloat();
            for (int step = 0; step < 4; step++) {
                // Step bias of -0.3 leans the arcs rightward; points are clamped to stay inside
                // the filled part of the track.
                float nx = class_3532.method_15363(x + (r.nextFloat() - 0.3f) * h * 1.2f, x0, ex);
                float ny = class_3532.method_15363(y + (r.nextFloat() - 0.5f) * h, y0, y1);
                p.beam(x, y, nx, ny, 2f, 0xFF5050, 0.8f);
                p.beam(x, y, nx, ny, 0.8f, 0xFFE0D0, 0.9f);
                x = nx;
                y = ny;
            }
        }
    }
}
