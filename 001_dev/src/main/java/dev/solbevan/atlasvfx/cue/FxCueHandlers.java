package dev.solbevan.atlasvfx.cue;

import dev.architectury.networking.NetworkManager;
import dev.solbevan.atlasvfx.FxDensity;
import dev.solbevan.atlasvfx.FxShapes;
import dev.solbevan.atlasvfx.FxStyle;
import dev.solbevan.atlasvfx.FxWorld;
import dev.solbevan.atlasvfx.telegraph.Telegraph;
import dev.solbevan.atlasvfx.telegraph.TelegraphStyle;
import dev.solbevan.atlasvfx.trail.ArcSweep;
import dev.solbevan.atlasvfx.trail.SweepFrame;
import dev.solbevan.atlasvfx.trail.SweepFrameSource;
import dev.solbevan.atlasvfx.trail.Trail;
import dev.solbevan.atlasvfx.trail.TrailStyles;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_243;
import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The client side of the cue catalogue: one small handler per id, drawing its colours from the
 * cue's {@link FxStyle style} via {@link FxCueStyles}.
 *
 * <p>An unknown id is logged and dropped rather than thrown.
 */
public final class FxCueHandlers {

    /**
     * A handler turns a payload into something on screen.
     */
    @FunctionalInterface
    public interface Handler {
        void play(FxWorld world, FxCueArgs args);
    }

    private static final Logger LOGGER = LoggerFactory.getLogger("atlasvfx");

    /** Cues from the server play at full density. */
    public static final FxDensity DENSITY = FxDensity.FULL;

    /** The catalogue: cue id to the handler that plays it. */
    private static volatile Map<class_2960, Handler> handlers = Map.of();

    /**
     * Not volatile or synchronized, so the once-only guard holds only when calls come from a
     * single thread.
     */
    private static boolean started;

    static {
        register(FxCues.PULSE, (world, a) -> world.play(FxShapes.pulse(style(a), a.at(), a.size(), a.tier()), DENSITY));
        register(FxCues.NOVA,
                (world, a) -> world.play(FxShapes.nova(style(a), a.at(), a.size(), a.tier(), a.seed()), DENSITY));
        register(FxCues.EXPLOSION,
                (world, a) -> world.play(FxShapes.explosion(style(a), a.at(), a.size(), a.tier(), a.seed()), DENSITY));
        register(FxCues.BLAST,
                (world, a) -> world.play(FxShapes.blast(style(a), a.at(), a.size(), a.tier(), a.seed(), false), DENSITY));
        register(FxCues.BLAST_FALLING,
                (world, a) -> world.play(FxShapes.blast(style(a), a.at(), a.size(), a.tier(), a.seed(), true), DENSITY));
        register(FxCues.BEAM, (world, a) -> world.play(FxShapes.beam(style(a), a.at(), a.to(), a.size()), DENSITY));
        register(FxCues.ARC,
                (world, a) -> world.play(FxShapes.arc(style(a), a.at(), a.to(), a.tier(), a.seed()), DENSITY));
        register(FxCues.CONE,
                (world, a) -> world.play(FxShapes.cone(style(a), a.at(), a.to(), a.angle(), a.size(), a.tier(),
                        a.seed()), DENSITY));
        // Burst, wisp, smoke and rain spawn straight into the world with fixed counts, rather than
        // handing a shape to world.play.
        register(FxCues.BURST, (world, a) -> FxShapes.burst(world, style(a), a.at(), a.size(), 12, a.seed(), DENSITY));
        register(FxCues.WISP, (world, a) -> FxShapes.wisp(world, style(a), a.at(), a.size(), 16, DENSITY.effective()));
        register(FxCues.SMOKE, (world, a) -> FxShapes.smoke(world, a.at(), a.size(), 24, DENSITY.effective()));
        register(FxCues.RAIN, (world, a) -> FxShapes.rain(world, style(a), a.at(), a.size(), 16, DENSITY.effective()));
        // Slash aims by the yaw of to with zero pitch on a horizontal plane, and a tier of exactly
        // 1 flips its swing.
        register(FxCues.SLASH,
                (world, a) -> world.play(Trail.slash(SweepFrameSource.fixed(SweepFrame.of(a.at(), yawOf(a.to()), 0.0F)),
                        a.size(), a.angle(), a.tier() == 1, ArcSweep.Plane.HORIZONTAL, 5, 6,
                        TrailStyles.slash(style(a).glow()), a.seed()), DENSITY));
    }

    private FxCueHandlers() {
    }

    /**
     * Register a handler for {@code id}, replacing any previous one.
     *
     * <p>Copy-on-write, so lookups need no lock.
     */
    public static synchronized void register(class_2960 id, Handler handler) {
        // Each register copies the whole map, which suits a small catalogue filled at startup
        // rather than frequent writes.
        Map<class_2960, Handler> next = new HashMap<>(handlers);
        next.put(id, handler);
        handlers = Map.copyOf(next);
    }

    /** Hook the networking. Idempotent: only the first call registers. */
    public static void registerReceivers() {
        if (started) return;
        started = true;

        // Network callbacks queue their work onto the client thread instead of drawing on the
        // receiving thread.
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, FxCuePayload.ID, FxCuePayload.CODEC,
                (payload, context) -> context.queue(() -> play(payload.cue(), payload.args())));
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, TelegraphPayload.ID, TelegraphPayload.CODEC,
                (payload, context) -> context.queue(() -> telegraph(payload)));
    }

    /**
     * Resolve a cue and play it. Returns whether it was recognised; an unknown cue is logged, not
     * thrown.
     */
    public static boolean play(class_2960 cue, FxCueArgs args) {
        // Reads a single volatile snapshot, so a concurrent register never leaves a half-built map
        // in view.
        Handler handler = handlers.get(cue);
        if (handler == null) {
            LOGGER.debug("[atlasvfx] no client handler for cue {}", cue);
            return false;
        }
        // Handlers run against the current client world; an exception thrown by a handler
        // propagates to the caller.
        handler.play(FxWorld.get(), args);
        return true;
    }

    /** Plays a telegraph, styled by its colour when non-zero, otherwise by its keyed style. */
    public static void telegraph(TelegraphPayload payload) {
        // A colour of 0 means "use the keyed style", so pure black can never be chosen as a raw
        // colour.
        TelegraphStyle style = payload.colour() != 0
                ? FxCueStyles.telegraph(payload.colour())
                : FxCueStyles.telegraph(payload.style());
        FxWorld.get().play(Telegraph.fixed(payload.area(), payload.timing(), style), DENSITY);
    }

    private static FxStyle style(FxCueArgs args) {
        return FxCueStyles.style(args.style());
    }

    /** The yaw facing along a direction, the way {@link FxCues#SLASH} is aimed. */
    static float yawOf(class_243 to) {
        // A direction of (0, 0, 1) gives a yaw of 0, and (-1, 0, 0) gives 90 degrees, because x is
        // negated before atan2.
        return (float) Math.toDegrees(Math.atan2(-to.field_1352, to.field_1350));
    }
}
