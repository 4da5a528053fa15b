package dev.solbevan.mo_mana.client.hud;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.client.ClientCastingManager;
import dev.solbevan.mo_mana.client.ClientManaState;
import dev.solbevan.mo_mana.client.ClientPreparedSpell;
import dev.solbevan.mo_mana.client.MoManaKeybinds;
import dev.solbevan.mo_mana.client.fx.HudBarFx;
import dev.solbevan.mo_mana.client.fx.HudSpellFx;
import dev.solbevan.mo_mana.compat.ManaCompat;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.spell.SpellNames;

import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4587;

/** Mana bar HUD with the held-spell read-out next to it. */
public final class ManaHudOverlay {
    private static final class_2960 FRAME = MoMana.id("textures/gui/mana_bar/frame.png");
    private static final class_2960 FILL = MoMana.id("textures/gui/mana_bar/fill.png");
    private static final int TEXTURE_WIDTH = 64;
    private static final int TEXTURE_HEIGHT = 16;
    private static final int CHANNEL_LEFT = 3;
    private static final int CHANNEL_RIGHT = 61;
    private static final int CHANNEL_TOP = 2;
    private static final int CHANNEL_BOTTOM = 10;
    private static final int BAR_WIDTH = 112;
    private static final int BAR_HEIGHT = 28;
    /** Below the bar; when no room below, above instead (top-anchored bars). */
    private static final int BLOCK_GAP = 4;
    private static final int BLOCK_LINES = 3;
    private static final int LINE_HEIGHT = 10;
    private static final int BLOCK_HEIGHT = BLOCK_LINES * LINE_HEIGHT + BLOCK_GAP;
    private static final int COLOR_MANA = 0x3A8FD8;
    private static final int COLOR_DEBT = 0xB01818;
    private static final int COLOR_INFINITE = 0xC060FF;
    /** Wash over the fill while regen is frozen. */
    private static final int COLOR_FROZEN = 0xBFE6FF;
    private static final class_2960 MANA_ICON = MoMana.id("textures/gui/mana_icon.png");
    private static final int ICON_SIZE = 9;
    private static final int ICON_GAP = 1;
    private static final int TEXT_MANA = 0xFFFFFFFF;
    private static final int TEXT_INFINITE = 0xFFB388FF;
    private static final int TEXT_FROZEN = 0xFFBFE6FF;
    private static final int TEXT_DEBT = 0xFFFF6B6B;
    private static final long FLASH_MS = 400L;

    private static long flashUntilMs;
    private static int flashColor;

    private ManaHudOverlay() {
    }

    /** Briefly flashes the whole bar in a colour chosen by the feedback kind. */
    public static void flash(byte reason) {
        // Feedback kinds 1, 2 and 3 pick grey, red and violet; any other value falls back to light
        // blue.
        flashColor = switch (reason) {
            case 1 -> 0x808080;
            case 2 -> 0xFF2020;
            case 3 -> 0xC060FF;
            default -> 0x60D0FF;
        };
        // Wall-clock time, read again in renderManaBar, where the flash alpha decays linearly from
        // 0.65 to 0 over 400 ms.
        flashUntilMs = System.currentTimeMillis() + FLASH_MS;
        HudBarFx.feedback(flashColor);
    }

    public static void render(class_332 context) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1690.field_1842) {
            return;
        }
        int originX = originX(context.method_51421());
        int originY = originY(context.method_51443());
        if (showsManaBar()) {
            renderManaBar(context, client, originX, originY);
        }
        // The badge and read-out still render when the bar is deferred to another mod; they anchor
        // to the same origin.
        DrawKeyBadge.render(context, client, originX, originY);
        renderPreparedSpell(context, client, originX, blockY(context.method_51443(), originY));
    }

    /** The bar is skipped while mana display is deferred to another mod (see {@link ManaCompat}). */
    public static boolean showsManaBar() {
        return !ManaCompat.deferred();
    }

    /** Bar footprint — also what chrome anchored to it (the draw-key badge) lays out against. */
    public static int barWidth() {
        return BAR_WIDTH;
    }

    public static int barHeight() {
        return BAR_HEIGHT;
    }

    /** Height of the spell read-out block, including its gap to the bar. */
    public static int blockHeight() {
        return BLOCK_HEIGHT;
    }

    /**
     * Where the spell read-out block renders: below the bar when its lines fit the screen there,
     * above when below doesn't fit but above does, and below anyway if neither fits.
     */
    public static int blockY(int screenHeight, int barY) {
        int below = barY + BAR_HEIGHT + BLOCK_GAP;
        // Tests only the text lines (30 pixels), not the trailing gap, against the screen height.
        boolean belowFits = below + BLOCK_LINES * LINE_HEIGHT <= screenHeight;
        int above = barY - BLOCK_HEIGHT;
        // When neither position fits, it falls back to below, which may run off the screen.
        return (!belowFits && above >= 0) ? above : below;
    }

    /** Top-left of the bar from the configured relative position. */
    public static int originX(int screenWidth) {
        // x and y are fractions of the free space, so 0 anchors the bar to the left or top edge
        // and 1 to the right or bottom edge, keeping it fully on screen; on a screen narrower than
        // the bar the origin is 0.
        return (int) Math.round(ManaHudConfig.get().x * Math.max(0, screenWidth - BAR_WIDTH));
    }

    public static int originY(int screenHeight) {
        return (int) Math.round(ManaHudConfig.get().y * Math.max(0, screenHeight - BAR_HEIGHT));
    }

    /**
     * Whether regen is held by a pending spell (composing or prepared), when the config freezes it;
     * never with infinite mana and only below full mana.
     */
    private static boolean regenFrozen() {
        if (!MoManaConfig.get().mana.freezeRegenWhileSpellPending || ClientManaState.isInfinite()) {
            return false;
        }
        boolean pending = ClientCastingManager.isComposing() || ClientPreparedSpell.isPresent();
        // At full mana there is no regen to hold back, so the frozen label is not shown.
        return pending && ClientManaState.current() < ClientManaState.max();
    }

    private static void renderManaBar(class_332 context, class_310 client, int originX, int originY) {
        double current = ClientManaState.current();
        // max and maxDebt are floored at 1 to avoid division by zero when the server reports 0.
        double max = Math.max(1.0D, ClientManaState.max());
        double maxDebt = Math.max(1.0D, ClientManaState.maxDebt());
        boolean debt = current < 0.0D;
        boolean frozen = regenFrozen();
        // The frame is drawn full width; the fill only up to its edge inside the channel.
        float fillPercent;
        int tint;
        if (debt) {
            // In debt the bar fills by how deep the debt is, so -25 of a 100 maxDebt fills a
            // quarter of the channel.
            fillPercent = (float) Math.min(1.0D, (-current) / maxDebt);
            tint = COLOR_DEBT;
        } else if (ClientManaState.isInfinite()) {
            fillPercent = 1.0F;
            tint = COLOR_INFINITE;
        } else {
            fillPercent = (float) Math.min(1.0D, current / max);
            tint = COLOR_MANA;
        }
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        class_4587 pose = context.method_51448();
        pose.method_22903();
        pose.method_46416((float) originX, (float) originY, 0.0F);
        // Texture space is fixed; the plates are scaled up to the bar's screen size.
        pose.method_22905((float) BAR_WIDTH / TEXTURE_WIDTH, (float) BAR_HEIGHT / TEXTURE_HEIGHT, 1.0F);
        plate(context, FRAME, TEXTURE_WIDTH, 0xFFFFFF, 1.0F);
        // Maps 0..1 onto texture columns 3..61, for example 50% gives column 32; a fill at column
        // 3 or below draws nothing.
        int fillEdge = Math.round(class_3532.method_48781(fillPercent, CHANNEL_LEFT, CHANNEL_RIGHT));
        if (fillEdge > CHANNEL_LEFT) {
            plate(context, FILL, fillEdge, tint, 1.0F);
            renderFillSheen(context, fillEdge, tint, class_156.method_658());
        }
        if (frozen && fillEdge > CHANNEL_LEFT) {
            plate(context, FILL, fillEdge, COLOR_FROZEN, 0.3F);
        }
        long flashRemaining = flashUntilMs - System.currentTimeMillis();
        if (flashRemaining > 0) {
            // The flash covers the full texture width, not just the fill, so the whole bar lights
            // up.
            plate(context, FILL, TEXTURE_WIDTH, flashColor, 0.65F * flashRemaining / FLASH_MS);
        }
        // Resets the shader colour so later draws are not tinted by the last plate.
        context.method_51422(1.0F, 1.0F, 1.0F, 1.0F);
        pose.method_22909();
        RenderSystem.disableBlend();
        // Channel bounds are converted from texture space to screen space (a factor of 1.75 on
        // both axes), because the pose scale was popped.
        HudBarFx.render(context,
            originX + CHANNEL_LEFT * (float) BAR_WIDTH / TEXTURE_WIDTH, originX + CHANNEL_RIGHT * (float) BAR_WIDTH / TEXTURE_WIDTH,
            originY + CHANNEL_TOP * (float) BAR_HEIGHT / TEXTURE_HEIGHT, originY + CHANNEL_BOTTOM * (float) BAR_HEIGHT / TEXTURE_HEIGHT,
            fillPercent, tint, debt, ClientManaState.isInfinite(), frozen);

        class_2561 label;
        int textColor;
        if (debt) {
            label = class_2561.method_43471("hud.mo_mana.debt").method_27693(" ").method_27693(String.valueOf(Math.round(-current)));
            textColor = TEXT_DEBT;
        } else if (ClientManaState.isInfinite()) {
            label = class_2561.method_43471("hud.mo_mana.infinite");
            textColor = TEXT_INFINITE;
        } else {
            label = class_2561.method_43470(Math.round(current) + "/" + Math.round(max));
            textColor = TEXT_MANA;
        }
        if (frozen) {
            // Appended after the amount, so the number keeps its position.
            label = label.method_27661().method_10852(class_2561.method_43470(" ")
                .method_10852(class_2561.method_43471("hud.mo_mana.frozen"))
                .method_27694(s -> s.method_36139(TEXT_FROZEN)));
        }
        int barCenterX = originX + Math.round(BAR_WIDTH / 2.0F);
        // Vertical middle of the channel: texture row 6, scaled by 28/16, is 10.5, which rounds to
        // 11 pixels below the origin.
        int textY = originY + Math.round((CHANNEL_TOP + CHANNEL_BOTTOM) / 2.0F * BAR_HEIGHT / TEXTURE_HEIGHT);
        // Whole cluster (icon + gap + label) is centred on the bar.
        int clusterLeft = barCenterX - (ICON_SIZE + ICON_GAP + client.field_1772.method_27525(label)) / 2;
        RenderSystem.enableBlend();
        context.method_25293(MANA_ICON, clusterLeft, textY - ICON_SIZE / 2, ICON_SIZE, ICON_SIZE, 0.0F, 0.0F, 16, 16, 16, 16);
        RenderSystem.disableBlend();
        context.method_27535(client.field_1772, label, clusterLeft + ICON_SIZE + ICON_GAP,
            textY - client.field_1772.field_2000 / 2, textColor);
    }

    /**
     * A gently breathing highlight over the fill, plus a bright band that sweeps across the channel
     * during the first part of every 2.8 s cycle.
     */
    private static void renderFillSheen(class_332 context, int fillEdge, int tint, long nowMs) {
        // Highlight colour: the tint blended 65% towards white.
        int highlight = 0;
        // Goes through the blue, green and red bytes at shifts 0, 8 and 16; alpha is left out.
        for (int shift = 0; shift <= 16; shift += 8) {
            int channel = (tint >> shift) & 0xFF;
            highlight |= Math.round(class_3532.method_48781(0.65F, channel, 255)) << shift;
        }
        float breath = 0.10F + 0.05F * (float) Math.sin(nowMs * 0.006D);
        plate(context, FILL, fillEdge, highlight, breath);
        // The sweep runs during the first 45% (1.26 s) of each 2.8 s cycle and is idle for the
        // rest.
        float phase = (nowMs % 2800L) / 2800.0F;
        if (phase >= 0.45F) {
            return;
        }
        float wave = phase / 0.45F;
        float envelope = (float) Math.sin(Math.PI * wave);
        int streakInterior = CHANNEL_RIGHT - CHANNEL_LEFT;
        int streakWidth = Math.max(4, streakInterior / 5);
        // With a 58-column interior the band is 11 columns wide and travels from column 3 to
        // column 50.
        int streakLeft = CHANNEL_LEFT + (int) (wave * (streakInterior - streakWidth));
        // The band is drawn as vertical slices, brightest in its middle.
        int steps = class_3532.method_15340(streakWidth, 3, 10);
        for (int i = 0; i < steps; i++) {
            int x0 = streakLeft + i * streakWidth / steps;
            // Slices are clipped to the fill edge, so the band never shows over empty channel.
            int x1 = Math.min(fillEdge, streakLeft + (i + 1) * streakWidth / steps);
            if (x1 <= x0) {
                continue;
            }
            float alpha = 0.55F * envelope * (float) Math.sin(Math.PI * (i + 0.5F) / steps);
            context.method_51422((highlight >> 16 & 0xFF) / 255.0F, (highlight >> 8 & 0xFF) / 255.0F, (highlight & 0xFF) / 255.0F, alpha);
            context.method_25290(FILL, x0, 0, x0, 0.0F, x1 - x0, TEXTURE_HEIGHT, TEXTURE_WIDTH, TEXTURE_HEIGHT);
        }
    }

    /** One blit of a bar plate from its left edge, multiplied by a tint and a 0..1 alpha. */
    private static void plate(class_332 context, class_2960 texture, int width, int rgb, float alpha) {
        context.method_51422((rgb >> 16 & 0xFF) / 255.0F, (rgb >> 8 & 0xFF) / 255.0F, (rgb & 0xFF) / 255.0F, class_3532.method_15363(alpha, 0.0F, 1.0F));
        context.method_25290(texture, 0, 0, 0.0F, 0.0F, width, TEXTURE_HEIGHT, TEXTURE_WIDTH, TEXTURE_HEIGHT);
    }

    private static void renderPreparedSpell(class_332 context, class_310 client, int originX, int blockY) {
        if (!ClientPreparedSpell.isPresent()) {
            HudSpellFx.absent(context);
            return;
        }
        RuneDefinition rune = ClientPreparedSpell.rune();
        SpellForm form = ClientPreparedSpell.form();
        if (rune == null || form == null) {
            // A held spell the client can't resolve yet is shown as absent rather than a blank strip.
            HudSpellFx.absent(context);
            return;
        }
        double amount = ClientPreparedSpell.committedMana();
        // The cost shown includes the rune's multiplier; the tier below is chosen from the
        // committed amount before the multiplier is applied.
        double actualCost = amount * rune.manipulation().manaCostMultiplier();
        boolean overdraft = actualCost > ClientManaState.current();
        // Overdraft compares against current mana, while unaffordable compares against the most
        // that can ever be cast, so the red number may show without the warning line.
        boolean permanentlyUnaffordable = actualCost > ClientManaState.maximumCastable();
        // A locked tier wins over the tier the current thresholds would give.
        ManipulationTier tier = ClientPreparedSpell.lockedTier() != null
            ? ClientPreparedSpell.lockedTier()
            : ClientManaState.thresholds().tierFor(amount);

        class_2561 read = class_2561.method_43473()
            .method_10852(class_2561.method_43471("hud.mo_mana.held")
                .method_27692(class_124.field_1063)).method_27693(" ")
            .method_10852(SpellNames.name(rune, tier, form).method_27661()
                .method_27694(s -> s.method_36139(rune.color(tier))))
            .method_10852(class_2561.method_43470(" " + Math.round(actualCost))
                .method_27692(overdraft ? class_124.field_1061 : class_124.field_1075));
        int depth = ClientPreparedSpell.recastChain();
        if (depth > 0) {
            // method_27661 copies the text before appending, so the component built above is not
            // changed in place.
            read = read.method_27661().method_10852(class_2561.method_43470(" ").method_10852(
                class_2561.method_43469("hud.mo_mana.recast_depth", depth))
                .method_27692(class_124.field_1065));
        }
        int textWidth = client.field_1772.method_27525(read);
        HudSpellFx.behind(context, originX, blockY, textWidth, rune,
            rune.color(tier), HudSpellFx.identity(rune, form, amount, depth),
            ClientPreparedSpell.queuedCount());
        context.method_27535(client.field_1772, read, originX, blockY, 0xFFFFFFFF);
        HudSpellFx.over(context, originX, blockY, textWidth, rune, tier,
            rune.color(tier), overdraft, depth, ClientPreparedSpell.queuedCount());

        // The key label is read live, so rebinding shows up immediately; an unbound cast key
        // falls back to a vanilla key's label.
        class_2561 hand = MoManaKeybinds.CAST.method_1415()
            ? client.field_1690.field_1904.method_16007()
            : MoManaKeybinds.CAST.method_16007();
        class_2561 instruction = class_2561
            .method_43469("hud.mo_mana.cast_with", hand).method_27692(class_124.field_1063);
        boolean queuing = ClientCastingManager.queueRequested();
        if (ClientPreparedSpell.queuedCount() > 0 || queuing) {
            instruction = instruction.method_27661().method_27693(" \u00b7 ").method_10852(class_2561
                .method_43469("hud.mo_mana.queued_count", ClientPreparedSpell.queuedCount(), 5)
                .method_27692(class_124.field_1061));
        }
        context.method_27535(client.field_1772, instruction, originX, blockY + LINE_HEIGHT, 0xFF808080);

        // Warns when the cost exceeds what can be cast at all.
        if (permanentlyUnaffordable) {
            context.method_27535(client.field_1772, class_2561.method_43471("hud.mo_mana.unaffordable")
                .method_27692(class_124.field_1079), originX, blockY + LINE_HEIGHT * 2, 0xFFFF5555);
        }
    }
}
