package dev.solbevan.atlasvfx.cue;

import dev.architectury.networking.NetworkManager;
import dev.solbevan.atlasvfx.telegraph.TelegraphArea;
import dev.solbevan.atlasvfx.telegraph.TelegraphTiming;

import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

/**
 * Sends cues and telegraphs from the server to nearby players.
 */
public final class FxEmitter {

    /** The default broadcast range in blocks. */
    public static final double RANGE = 96.0;

    /** Ticks a telegraph takes to fade after its trigger. */
    public static final int TELEGRAPH_FADE_TICKS = 8;

    private FxEmitter() {
    }

    /** Broadcast a cue to every player within {@link #RANGE} of {@code args.at()}. */
    public static void emit(class_3218 level, class_2960 cue, FxCueArgs args) {
        send(level, args.at(), RANGE, new FxCuePayload(cue, args));
    }

    /** Broadcast a cue to every player within {@code range} of {@code args.at()}. */
    public static void emit(class_3218 level, class_2960 cue, FxCueArgs args, double range) {
        send(level, args.at(), range, new FxCuePayload(cue, args));
    }

    /**
     * Telegraph an area now and trigger it {@code windupTicks} later, in the keyed {@code style}.
     */
    public static void telegraph(class_3218 level, TelegraphArea area, int windupTicks, class_2960 style) {
        // Timing begins at the world's current game time, plus the windup ticks and the fade
        // ticks.
        telegraph(level, area, TelegraphTiming.starting(level.method_8510(), windupTicks, TELEGRAPH_FADE_TICKS), style, 0);
    }

    /**
     * Telegraph an area with explicit {@link TelegraphTiming timing} and either a keyed
     * {@code style} or, when {@code colour} is non-zero, that colour's derived style.
     */
    public static void telegraph(class_3218 level, TelegraphArea area, TelegraphTiming timing, class_2960 style, int colour) {
        send(level, area.origin(), RANGE, new TelegraphPayload(area, timing, style, colour));
    }

    private static void send(class_3218 level, class_243 at, double range, class_8710 payload) {
        // Squared distances avoid a square root per player; the default range of 96 blocks gives
        // 9216.
        double rangeSq = range * range;
        for (class_3222 player : level.method_18456()) {
            // Players whose client cannot accept this payload type are skipped, so nothing is sent
            // to them.
            if (player.method_5707(at) <= rangeSq && NetworkManager.canPlayerReceive(player, payload.method_56479())) {
                NetworkManager.sendToPlayer(player, payload);
            }
        }
    }
}
