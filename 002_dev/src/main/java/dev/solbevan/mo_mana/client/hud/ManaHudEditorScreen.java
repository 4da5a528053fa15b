/*
 * Lets the player place the mana bar on a screen of its own: four buttons step the shared
 * ManaHudConfig position by STEP, a toggle flips the draw-key badge, reset restores the defaults,
 * and a left press on the bar starts a drag that rewrites the position on each drag event until
 * release. Moves and drags are clamped to 0..1 as they are written into the live config object.
 * The file is only written when the screen closes. The bar's pixel origin and size are read from
 * ManaHudOverlay on every hit test and frame.
 */
package dev.solbevan.mo_mana.client.hud;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Moves the mana bar: drag it with the mouse or nudge it with the buttons, and turn the draw-key
 * badge on or off. The layout is saved when the screen closes.
 */
public final class ManaHudEditorScreen extends class_437 {
    /**
     * One button press moves the bar by 5% of the free space on that axis, so 20 presses cross it
     * from edge to edge.
     */
    private static final double STEP = 0.05D;
    private static final int OUTLINE = 0xFFFFD24A;

    /**
     * Drag state is set by a press on the bar and cleared on release; grabX and grabY hold the
     * cursor's offset inside the bar, so the bar keeps that offset instead of jumping its corner
     * to the cursor.
     */
    private boolean dragging;
    private double grabX;
    private double grabY;

    public ManaHudEditorScreen() {
        super(class_2561.method_43471("hud.mo_mana.editor.title"));
    }

    @Override
    protected void method_25426() {
        int cx = this.field_22789 / 2;
        int cy = this.field_22790 / 2;
        button("hud.mo_mana.editor.left", cx - 105, cy - 10, 50, () -> move(-STEP, 0.0D));
        button("hud.mo_mana.editor.up", cx - 52, cy - 22, 50, () -> move(0.0D, -STEP));
        button("hud.mo_mana.editor.down", cx - 52, cy + 2, 50, () -> move(0.0D, STEP));
        button("hud.mo_mana.editor.right", cx + 2, cy - 10, 50, () -> move(STEP, 0.0D));
        // The toggle relabels its own button after flipping, so the text always matches the
        // setting.
        this.method_37063(class_4185.method_46430(badgeLabel(), b -> {
            ManaHudConfig.get().showDrawKeyBadge = !ManaHudConfig.get().showDrawKeyBadge;
            b.method_25355(badgeLabel());
        }).method_46434(cx - 105, cy + 30, 210, 20).method_46431());
        button("hud.mo_mana.editor.reset", cx - 105, cy + 54, 103, () -> {
            ManaHudConfig.get().x = ManaHudConfig.DEFAULT_X;
            ManaHudConfig.get().y = ManaHudConfig.DEFAULT_Y;
        });
        button("hud.mo_mana.editor.done", cx + 2, cy + 54, 103, this::method_25419);
    }

    private void button(String key, int x, int y, int width, Runnable action) {
        this.method_37063(class_4185.method_46430(class_2561.method_43471(key), b -> action.run())
                .method_46434(x, y, width, 20).method_46431());
    }

    private static class_2561 badgeLabel() {
        return class_2561.method_43471(ManaHudConfig.get().showDrawKeyBadge
                ? "hud.mo_mana.editor.badge_on" : "hud.mo_mana.editor.badge_off");
    }

    private static void move(double dx, double dy) {
        ManaHudConfig.get().x = ManaHudConfig.clamp(ManaHudConfig.get().x + dx);
        ManaHudConfig.get().y = ManaHudConfig.clamp(ManaHudConfig.get().y + dy);
    }

    private int barX() {
        return ManaHudOverlay.originX(this.field_22789);
    }

    private int barY() {
        return ManaHudOverlay.originY(this.field_22790);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Widgets get the press first, so a button lying over the bar still works instead of
        // starting a drag.
        if (super.method_25402(mouseX, mouseY, button)) {
            return true;
        }
        // A press on the bar picks it up where it was grabbed.
        if (button == 0 && mouseX >= barX() && mouseX < barX() + ManaHudOverlay.barWidth()
                && mouseY >= barY() && mouseY < barY() + ManaHudOverlay.barHeight()) {
            dragging = true;
            grabX = mouseX - barX();
            grabY = mouseY - barY();
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (!dragging) {
            return false;
        }
        // The bar's new top-left, as a share of the room the screen leaves it.
        ManaHudConfig.get().x = ManaHudConfig.clamp((mouseX - grabX) / Math.max(1, this.field_22789 - ManaHudOverlay.barWidth()));
        ManaHudConfig.get().y = ManaHudConfig.clamp((mouseY - grabY) / Math.max(1, this.field_22790 - ManaHudOverlay.barHeight()));
        return true;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Reports the release as handled only if it ended a drag.
        boolean was = dragging;
        dragging = false;
        return was;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        int x = barX();
        int y = barY();
        int w = ManaHudOverlay.barWidth();
        int h = ManaHudOverlay.barHeight();
        context.method_25294(x - 1, y - 1, x + w + 1, y, OUTLINE);
        context.method_25294(x - 1, y + h, x + w + 1, y + h + 1, OUTLINE);
        context.method_25294(x - 1, y, x, y + h, OUTLINE);
        context.method_25294(x + w, y, x + w + 1, y + h, OUTLINE);
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 12, 0xFFFFFFFF);
        context.method_27534(this.field_22793, class_2561.method_43469("hud.mo_mana.editor.position",
                Math.round(ManaHudConfig.get().x * 100), Math.round(ManaHudConfig.get().y * 100)),
                this.field_22789 / 2, 24, 0xFFAAAAAA);
    }

    /** Closing keeps the layout: it is written to the HUD config file. */
    @Override
    public void method_25419() {
        // Saved before the screen closes, so every exit through this method, Done included, writes
        // the layout.
        ManaHudConfig.save();
        super.method_25419();
    }
}
