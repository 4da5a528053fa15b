package dev.solbevan.mo_mana.client;

import dev.solbevan.mo_mana.client.hud.CastingOverlay;
import dev.solbevan.mo_mana.item.StaffItem;

import net.minecraft.class_310;

/**
 * Client-side input intercept for the cast flow. While a spell is prepared, a right-click casts it,
 * eating the occurrence so it never reaches the normal item-use path; otherwise right-click is vanilla
 * use, untouched.
 */
public final class CastInput {

    private CastInput() {
    }

    /**
     * A press is acted on only on the tick the button goes from up to down. Holding the button
     * does not retrigger.
     */
    private static boolean useWasDown;
    /**
     * Set once a right-click press has been taken for casting; item use stays suppressed until the
     * button is released.
     */
    private static boolean useSpentOnCast;

    /** Who owns the key currently held for a charge, if any. */
    private enum Held { NONE, KEY, USE }

    private static Held held = Held.NONE;

    /** Forget all held state, e.g. when the player leaves a world. */
    public static void reset() {
        useWasDown = false;
        useSpentOnCast = false;
        held = Held.NONE;
    }

    /** True when the next right-click should begin casting instead of vanilla item use. */
    public static boolean rightClickCasts() {
        class_310 client = class_310.method_1551();
        return MoManaKeybinds.CAST.method_1415()
                && ClientPreparedSpell.isPresent()
                && client.field_1724 != null
                && !CastingOverlay.hasActiveGesture();
    }

    /** True while a focus is being selected. */
    private static boolean selectingFocus() {
        return ClientOrderManager.stage() == ClientOrderManager.Stage.SELECTING_FOCUS;
    }

    /**
     * The right-click is being taken over for casting or focus selection. A superset of
     * {@link #rightClickCasts()} used by {@link #suppressUse} and the charge trigger.
     */
    private static boolean rightClickTakenOver() {
        return rightClickCasts() || (MoManaKeybinds.CAST.method_1415() && selectingFocus());
    }

    /**
     * True if right-click use should be suppressed this frame: the click is taken over, this press was
     * already spent on a cast, or a gesture is active.
     */
    public static boolean suppressUse() {
        return useSpentOnCast || rightClickTakenOver() || CastingOverlay.hasActiveGesture();
    }

    /**
     * Handle input for the tick: start a charge on a Cast key press or a taken-over right-click, and
     * release it when the press that started it lets go.
     */
    public static void tick(class_310 client) {
        // With no player, all held state is dropped so nothing stays suppressed or charging into
        // the next world.
        if (client.field_1724 == null) {
            reset();
            return;
        }

        // Key-binding clicks: each press charges (or, while selecting a focus, selects it).
        // While a gesture is active the key is ignored, except during focus selection.
        while (MoManaKeybinds.CAST.method_1436()) {
            if (CastingOverlay.hasActiveGesture()
                    && ClientOrderManager.stage() != ClientOrderManager.Stage.SELECTING_FOCUS) {
                continue;
            }
            if (trigger()) held = Held.KEY;
        }

        boolean useDown = client.field_1690.field_1904.method_1434();
        // The takeover is checked before the staff branch, so a prepared spell or focus selection
        // outranks plain staff charging.
        if (useDown && !useWasDown && rightClickTakenOver()) {
            if (trigger()) held = Held.USE;
            // This is set even when trigger() only selected a focus, so the rest of that press is
            // still kept from item use.
            useSpentOnCast = true;
        } else if (useDown && !useWasDown && holdsStaff(client) && !CastingOverlay.hasActiveGesture()) {
            // A wielded staff charges on a plain right-click.
            ClientCastingManager.beginCharge();
            // The staff path does not set useSpentOnCast, so this press is not suppressed by that
            // flag.
            held = Held.USE;
        }

        if (!useDown) {
            useSpentOnCast = false; // button released — the next press is a fresh intent
        }
        // This is updated after both edge checks, so they compare against the previous tick's
        // state.
        useWasDown = useDown;

        // Release when the press that started the charge lets go.
        if (held == Held.KEY && !MoManaKeybinds.CAST.method_1434()
                || held == Held.USE && !useDown) {
            // Each owner is released only by its own button going up. held is cleared first, so a
            // charge is released once.
            held = Held.NONE;
            ClientCastingManager.releaseCharge();
        }
    }

    private static boolean holdsStaff(class_310 client) {
        return client.field_1724 != null && client.field_1724.method_6047().method_7909() instanceof StaffItem;
    }

    /**
     * A cast press fires. While selecting a focus it selects the focus and returns false; otherwise it
     * begins a charge and returns true.
     */
    private static boolean trigger() {
        if (ClientOrderManager.stage() == ClientOrderManager.Stage.SELECTING_FOCUS) {
            ClientOrderManager.selectFocus();
            return false;
        }
        ClientCastingManager.beginCharge();
        return true;
    }
}
