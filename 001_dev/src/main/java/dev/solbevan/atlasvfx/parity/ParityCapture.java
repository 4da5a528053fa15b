package dev.solbevan.atlasvfx.parity;

import dev.architectury.platform.Platform;
import dev.solbevan.atlasvfx.WorldRenderHook;
import dev.solbevan.atlasvfx.compat.IrisCompat;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_4597;
import net.minecraft.class_7923;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;

/**
 * On-demand capture of one entity's parity record. A request is armed, the next matching entity
 * render is recorded, and the outcome is handed back on a later frame, or a timeout once enough
 * frames pass without one.
 */
@ApiStatus.Internal
public final class ParityCapture {

    /** What the recording captures. */
    public enum Mode {
        /** A whole entity render. */
        ENTITY,
        /** The first-person arm render. */
        ARM
    }

    /** How an armed capture ended. */
    public sealed interface Outcome permits Outcome.Captured, Outcome.TimedOut {
        record Captured(ParityReport report) implements Outcome {}
        record TimedOut(Mode mode, int frames) implements Outcome {}
    }

    // Armed by the caller, read on the render thread.
    private static volatile @Nullable Request armed;
    private static int waited;

    // The session in progress and what it records.
    private static @Nullable ParitySession recording;
    private static @Nullable String recordingEntity;
    private static @Nullable String recordingProvider;

    private static @Nullable Outcome pending;

    private static boolean installed;

    private ParityCapture() {}

    /** Registers the per-frame check, once. */
    public static void install() {
        if (installed) return;
        installed = true;
        // The per-frame check runs after weather, once a frame's world rendering is done.
        WorldRenderHook.AFTER_WEATHER.register(ctx -> frame());
    }

    /** Arms a capture of the next {@code mode} render of {@code entityId}, giving up after {@code timeoutFrames}. */
    public static void arm(int entityId, Mode mode, int timeoutFrames, Consumer<Outcome> done) {
        // Arming again replaces any earlier request, whose callback is never told.
        waited = 0;
        // The timeout is at least one frame, so zero or a negative value still waits one frame.
        armed = new Request(entityId, mode, Math.max(1, timeoutFrames), done);
    }

    static boolean armed() {
        return armed != null;
    }

    /** The session being recorded, if any. */
    @Nullable
    static ParitySession recording() {
        return recording;
    }

    // ---- the two interception sites ------------------------------------------------------------

    /** Called where an entity's render begins. Starts a session for the armed entity and mode. */
    @Nullable
    static ParitySession begin(class_1297 entity, Mode mode, class_4597 buffers) {
        Request request = armed;
        // Only one session runs at a time; a nested or second render of the same entity is not
        // recorded.
        if (request == null || recording != null) return null;
        if (request.mode() != mode || request.entityId() != entity.method_5628()) return null;
        // A shader pack's shadow pass is not recorded.
        if (IrisCompat.renderingShadowPass()) return null;

        recording = new ParitySession();
        // The entity's type is recorded by its registry identifier.
        recordingEntity = class_7923.field_41177.method_10221(entity.method_5864()).toString();
        recordingProvider = buffers.getClass().getName();
        return recording;
    }

    /** Called where the render ends. Turns the session into a report when it is the one being recorded. */
    static void end(ParitySession session) {
        Request request = armed;
        // The request must still be armed, so a session ending after its outcome was handed back
        // makes no report.
        if (session != recording || request == null) return;

        // Layer traits are read now, at the end, rather than as each layer is drawn.
        List<LayerUse> uses = session.uses(layer -> LayerTraits.of((class_1921) layer));
        ParityReport report = new ParityReport(
                recordingEntity,
                request.mode().name().toLowerCase(Locale.ROOT),
                Platform.isNeoForge() ? "neoforge" : "fabric",
                IrisCompat.loaded(),
                IrisCompat.shaderPackInUse(),
                Platform.isModLoaded("sodium"),
                recordingProvider,
                uses);

        recording = null;
        recordingEntity = null;
        recordingProvider = null;
        pending = new Outcome.Captured(report);
    }

    /**
     * Hands a pending outcome to the requester, or times the request out once enough frames pass
     * with nothing recording.
     */
    static void frame() {
        Request request = armed;
        if (request == null) return;

        Outcome outcome = pending;
        // Frames are not counted while a session records, so a long render is never cut off by the
        // timeout.
        if (outcome == null && recording == null && ++waited >= request.timeoutFrames()) {
            outcome = new Outcome.TimedOut(request.mode(), request.timeoutFrames());
        }
        if (outcome == null) return;

        pending = null;
        // Disarming before the callback lets the callback arm a new capture without it being
        // cleared.
        armed = null;
        request.done().accept(outcome);
    }

    /** One armed capture: what to record and whom to tell the result. */
    private record Request(int entityId, Mode mode, int timeoutFrames, Consumer<Outcome> done) {}
}
