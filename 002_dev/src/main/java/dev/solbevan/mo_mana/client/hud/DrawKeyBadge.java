package dev.solbevan.mo_mana.client.hud;

import dev.solbevan.mo_mana.client.ClientCastingManager;
import dev.solbevan.mo_mana.client.ClientPreparedSpell;
import dev.solbevan.mo_mana.client.MoManaKeybinds;
import dev.solbevan.mo_mana.client.screen.MagicCircleRenderer;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;

/**
 * The draw-key badge: a small spinning {@link MagicCircleRenderer} badge beside the mana bar with a
 * key label in its centre. It turns red while a spell is prepared and shows a queue label while a
 * queue is requested.
 */
public final class DrawKeyBadge {
    private static final int SIZE = 26;
    private static final int GAP = 4;
    /** Share of the badge diameter the key label may fill. */
    private static final float INNER_SHARE = 0.55F;
    /** Spin in degrees per second. */
    private static final float SPIN = 4.0F;
    /** Badge colour while no spell is prepared. */
    private static final int CIRCLE_COLOR = 0x8FC4F0;
    private static final float CIRCLE_ALPHA = 0.85F;
    private static final int TEXT_COLOR = 0xFFFFFFFF;

    private DrawKeyBadge() {
    }

    /** Hidden when disabled in the HUD config, when the compose key is unbound, or while composing. */
    public static boolean visible() {
        // The first check on the compose key is true when it is unbound, so the badge hides when
        // the key has no label to show.
        return ManaHudConfig.get().showDrawKeyBadge
            && !MoManaKeybinds.COMPOSE.method_1415()
            && !ClientCastingManager.isComposing();
    }

    public static int size() {
        return SIZE;
    }

    /** Left of the bar; right of it when there is no room on the left. */
    public static int x(int barX) {
        int left = barX - GAP - SIZE;
        // Falls back to the right side when the bar is too close to the left screen edge, for
        // example barX = 10 gives left = -20.
        return left >= 0 ? left : barX + ManaHudOverlay.barWidth() + GAP;
    }

    public static int y(int barY) {
        // Centres the badge vertically on the bar: with the 28-pixel bar and a 26-pixel badge it
        // sits 1 pixel lower.
        return barY + (ManaHudOverlay.barHeight() - SIZE) / 2;
    }

    public static void render(class_332 context, class_310 client, int barX, int barY) {
        if (!visible()) {
            return;
        }
        int cx = x(barX) + SIZE / 2;
        int cy = y(barY) + SIZE / 2;
        // The clock is wrapped every 360 s before scaling, so float precision holds; at 4 degrees
        // per second one full turn takes 90 s.
        float angle = (class_156.method_658() % 360000L) / 1000.0F * SPIN;
        boolean armed = ClientPreparedSpell.isPresent();
        boolean queuing = ClientCastingManager.queueRequested();
        // Brightness: full while a queue is requested, steady while armed, faint otherwise.
        float energy = queuing ? 1.0F : armed ? 0.7F : 0.1F;
        int tint = armed ? 0xFF5555 : CIRCLE_COLOR;
        MagicCircleRenderer.badge(
            context, cx, cy, SIZE, tint, CIRCLE_ALPHA, angle, energy);
        // Armed and not queuing: show a vanilla key's label instead of the compose key.
        boolean icon = armed && !queuing;
        class_2561 key = icon ? client.field_1690.field_1832.method_16007() : MoManaKeybinds.COMPOSE.method_16007();
        // Fit the label into the inner ring; the armed label is drawn twice as large.
        float fit = Math.min(1.0F, SIZE * INNER_SHARE / Math.max(1, client.field_1772.method_27525(key)));
        if (icon) {
            fit *= 2.0F;
        }
        class_4587 pose = context.method_51448();
        pose.method_22903();
        // While a queue is requested, the key moves up 3 pixels to make room for the queue label
        // below it.
        pose.method_46416(cx, cy - (queuing ? 3 : 0), 0.0F);
        pose.method_22905(fit, fit, 1.0F);
        context.method_27535(client.field_1772, key, -client.field_1772.method_27525(key) / 2,
            -client.field_1772.field_2000 / 2, TEXT_COLOR);
        pose.method_22909();
        if (queuing) {
            // Small queue label below the key.
            class_2561 queue = class_2561.method_43471("hud.mo_mana.queue");
            // The queue label is capped at 0.55 scale and 75% of the badge width.
            float queueFit = Math.min(0.55F, SIZE * 0.75F / Math.max(1, client.field_1772.method_27525(queue)));
            pose.method_22903();
            pose.method_46416(cx, cy + 3, 0.0F);
            pose.method_22905(queueFit, queueFit, 1.0F);
            context.method_27535(client.field_1772, queue, -client.field_1772.method_27525(queue) / 2, 0, TEXT_COLOR);
            pose.method_22909();
        }
    }
}
