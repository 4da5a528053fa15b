package dev.solbevan.mo_mana.client;

import dev.solbevan.mo_mana.client.hud.CastingOverlay;

import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * The world aim, held while the rune pad takes the mouse: the view stays pointed where it was when
 * the pen took over, so the spell is aimed where the player looked before drawing. Let go as soon
 * as the pen gives the mouse back.
 */
public final class DrawingCursor {
    private static boolean held;
    private static float yaw;
    private static float pitch;

    private DrawingCursor() {
    }

    /** Called every tick and every HUD frame. */
    public static void update(class_310 client) {
        class_746 player = client.field_1724;
        if (player == null || !CastingOverlay.capturesMouseMotion()) {
            held = false;
            return;
        }
        if (!held) {
            held = true;
            yaw = player.method_36454();
            pitch = player.method_36455();
            return;
        }
        player.method_36456(yaw);
        player.method_36457(pitch);
    }

    public static void reset() {
        held = false;
    }
}
