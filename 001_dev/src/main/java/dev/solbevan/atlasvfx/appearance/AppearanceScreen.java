/*
 * Builds the picker each time the screen initialises: a default row first, then one row per
 * registered appearance, with any current selection kept across re-initialisation. Rendering draws
 * the title, plus a line naming the open key in prompt mode, then a large preview, the name, and
 * either a description or lock text for the selected row. Confirming sends a Choose request only
 * for a changed, unlocked pick. Both buttons and any other close go through method_25419, which
 * notifies the server in prompt mode and returns to the parent screen. Row previews and the large
 * preview both use preview.
 */
package dev.solbevan.atlasvfx.appearance;

import dev.solbevan.atlasvfx.character.CharacterEffect;
import dev.solbevan.atlasvfx.character.CharacterEffects;

import java.util.List;
import java.util.Objects;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_4280;
import net.minecraft.class_437;
import net.minecraft.class_490;
import net.minecraft.class_5244;
import net.minecraft.class_5481;
import net.minecraft.class_746;

import org.jetbrains.annotations.Nullable;

/**
 * The appearance picker: a row list on the left, each row a small preview with
 * the name over a gray description, and a live preview of the selection on the
 * right. The same screen serves the open key and the server's prompt
 * ({@code prompt = true}); closing it in prompt mode answers the prompt.
 */
public final class AppearanceScreen extends class_437 {
    /**
     * Height in pixels of each list row; the row preview and the two text lines are placed inside
     * it.
     */
    private static final int ROW_HEIGHT = 36;
    private static final int GRAY = 0xA0A0A0;
    private static final int LOCKED = 0x707070;
    private static final int HEADER = 33;
    private static final int FOOTER = 33;

    @Nullable
    private final class_437 parent;
    /**
     * True when the server requested the screen; changes the header text and makes closing send a
     * Prompted payload.
     */
    private final boolean prompt;
    /**
     * The player's choice when the screen was last initialised; the done button compares the pick
     * against it to avoid a redundant request.
     */
    @Nullable
    private class_2960 chosen;
    private AppearanceList list;
    private class_4185 done;

    public AppearanceScreen(@Nullable final class_437 parent) {
        this(parent, false);
    }

    public AppearanceScreen(@Nullable final class_437 parent, final boolean prompt) {
        super(class_2561.method_43471("atlasvfx.appearance.title"));
        this.parent = parent;
        this.prompt = prompt;
    }

    @Override
    protected void method_25426() {
        // Runs again on resize. An existing list means a re-init, so the row the user had selected
        // is kept rather than reset to the saved choice.
        final class_746 player = Objects.requireNonNull(this.field_22787).field_1724;
        final class_2960 current = player == null ? null : AppearanceClient.choiceOf(player);
        final class_2960 selected = this.list != null && this.list.method_25334() != null
                ? this.list.method_25334().id() : current;
        this.chosen = current;

        // The list takes the left half of the width and the height between the header and the
        // footer.
        this.list = new AppearanceList(this.field_22787, this.field_22789 / 2, this.field_22790 - HEADER - FOOTER, HEADER);
        // Null id marks the default body. It is added first, so select falls back to it when no id
        // matches.
        this.list.add(null, class_2561.method_43471("atlasvfx.appearance.default"),
                class_2561.method_43471("atlasvfx.appearance.default.description"));
        for (final Appearance appearance : Appearances.all()) {
            this.list.add(appearance.id(), appearance.name(), appearance.description());
        }
        this.list.select(selected);
        this.method_37063(this.list);

        // The buttons sit 6 pixels below the top of the footer: done 155 pixels left of centre,
        // cancel 5 pixels right of it, each 150 wide.
        final int buttons = this.field_22790 - FOOTER + 6;
        this.done = this.method_37063(class_4185.method_46430(class_5244.field_24334, button -> {
            final class_2960 pick = this.list.method_25334() == null ? null : this.list.method_25334().id();
            // Sends nothing when the pick equals the saved choice or is still locked; the screen
            // closes either way.
            if (!java.util.Objects.equals(pick, this.chosen) && !AppearanceClient.locked(pick)) {
                AppearanceClient.choose(pick);
            }
            this.method_25419();
        }).method_46434(this.field_22789 / 2 - 155, buttons, 150, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_5244.field_24335, button -> this.method_25419())
                .method_46434(this.field_22789 / 2 + 5, buttons, 150, 20).method_46431());
    }

    @Override
    public void method_25394(final class_332 graphics, final int mouseX, final int mouseY, final float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        // Prompt mode moves the title up to make room for a second line naming the open key.
        if (this.prompt) {
            graphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 6, 0xFFFFFF);
            graphics.method_27534(this.field_22793,
                    class_2561.method_43469("atlasvfx.appearance.prompt", AppearanceClient.OPEN.method_16007()),
                    this.field_22789 / 2, 18, GRAY);
        } else {
            graphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 13, 0xFFFFFF);
        }

        final class_746 player = this.field_22787 == null ? null : this.field_22787.field_1724;
        final AppearanceList.Entry selected = this.list.method_25334();
        // Re-evaluated every frame, so the done button turns on as soon as an Unlocks payload
        // clears the selected row's lock.
        this.done.field_22763 = selected == null || !AppearanceClient.locked(selected.id());
        if (player == null || selected == null) return;

        final int left = this.field_22789 / 2 + 10;
        final int right = this.field_22789 - 10;
        final int top = HEADER + 6;
        final int bottom = this.field_22790 - FOOTER - 34;
        // Preview size is the smaller of two fifths of the panel height and half its width, but at
        // least 20. Example: a 400x300 screen gives left 210, right 390, top 39, bottom 233, so
        // min(194*2/5 = 77, 180/2 = 90) = 77.
        final int size = Math.max(20, Math.min((bottom - top) * 2 / 5, (right - left) / 2));
        preview(graphics, selected.id(), player, left, top, right, bottom, size, mouseX, mouseY);
        graphics.method_27534(this.field_22793, selected.name(), (left + right) / 2, bottom + 4, 0xFFFFFF);
        // A locked row shows its unlock text in place of the description, which is cut to two
        // wrapped lines, 10 pixels apart.
        if (AppearanceClient.locked(selected.id())) {
            graphics.method_27534(this.field_22793, lockedBy(selected.id()), (left + right) / 2, bottom + 16, LOCKED);
        } else if (selected.description() != null) {
            final List<class_5481> lines = this.field_22793.method_1728(selected.description(), right - left);
            for (int i = 0; i < Math.min(2, lines.size()); i++) {
                graphics.method_35719(
                        this.field_22793, lines.get(i), (left + right) / 2, bottom + 16 + i * 10, GRAY);
            }
        }
    }

    /** The locked-row / preview text: the advancement that unlocks the appearance. */
    static class_2561 lockedBy(@Nullable final class_2960 appearance) {
        final class_2960 advancement = AppearanceClient.requirement(appearance);
        // Falls back to the advancement id as plain text, or to empty text when the appearance has
        // no requirement.
        class_2561 name = advancement == null ? class_2561.method_43473() : class_2561.method_43470(advancement.toString());
        final class_310 client = class_310.method_1551();
        // If the client's advancement data holds this advancement and it has display data, its
        // title replaces the raw id.
        if (advancement != null && client.method_1562() != null) {
            final var advancementEntry = client.method_1562().method_2869().method_53815(advancement);
            if (advancementEntry != null && advancementEntry.comp_1920().comp_1913().isPresent()) {
                name = advancementEntry.comp_1920().comp_1913().get().method_811();
            }
        }
        return class_2561.method_43469("atlasvfx.appearance.locked", name);
    }

    /** Draws the player wearing {@code appearance}, as the inventory screen draws its entity. */
    static void preview(final class_332 graphics, @Nullable final class_2960 appearance,
            final class_746 player, final int x1, final int y1, final int x2, final int y2,
            final int size, final float mouseX, final float mouseY) {
        final Appearance wearing = Appearances.get(appearance);
        // The default row and any id that Appearances cannot resolve draw with
        // CharacterEffect.NONE.
        final CharacterEffect effect = wearing == null ? CharacterEffect.NONE : wearing.effect();
        // The inventory-style entity draw runs inside CharacterEffects.preview, so the player is
        // drawn with this effect.
        CharacterEffects.preview(player, effect,
                () -> class_490.method_2486(
                        graphics, x1, y1, x2, y2, size, 0.0625F, mouseX, mouseY, player));
    }

    @Override
    public boolean method_25421() {
        // Returns false so opening the picker does not pause the game.
        return false;
    }

    @Override
    public void method_25419() {
        // Every close path in prompt mode, including the cancel button, reports the prompt as
        // answered.
        if (this.prompt) AppearanceClient.prompted();
        // A null parent closes the screen and returns to the game.
        Objects.requireNonNull(this.field_22787).method_1507(this.parent);
    }

    /** Rows with a small preview at the left and the name over a gray description. */
    static final class AppearanceList extends class_4280<AppearanceList.Entry> {
        AppearanceList(final class_310 client, final int width, final int height, final int y) {
            super(client, width, height, y, ROW_HEIGHT);
        }

        void add(@Nullable final class_2960 id, final class_2561 name, @Nullable final class_2561 description) {
            this.method_25321(new Entry(id, name, description));
        }

        /**
         * Selects the row whose id equals the given one and scrolls to it. A null id matches the
         * default row.
         */
        void select(@Nullable final class_2960 id) {
            for (final Entry entry : this.method_25396()) {
                if (java.util.Objects.equals(entry.id(), id)) {
                    this.method_25313(entry);
                    this.method_25324(entry);
                    return;
                }
            }
            // An unknown id, such as a choice whose appearance is no longer registered, falls back
            // to the first row without scrolling.
            if (!this.method_25396().isEmpty()) this.method_25313(this.method_25396().get(0));
        }

        @Override
        public int method_25322() {
            // Rows are at most 260 pixels wide and leave 20 pixels of the list width free.
            return Math.min(260, this.field_22758 - 20);
        }

        @Nullable
        public class_364 method_25399() {
            return super.method_25336();
        }

        final class Entry extends class_4280.class_4281<Entry> {
            @Nullable
            private final class_2960 id;
            private final class_2561 name;
            @Nullable
            private final class_2561 description;

            Entry(@Nullable final class_2960 id, final class_2561 name, @Nullable final class_2561 description) {
                this.id = id;
                this.name = name;
                this.description = description;
            }

            @Nullable
            class_2960 id() {
                return this.id;
            }

            class_2561 name() {
                return this.name;
            }

            @Nullable
            class_2561 description() {
                return this.description;
            }

            @Override
            public void method_25343(final class_332 graphics, final int index, final int y, final int x,
                    final int entryWidth, final int entryHeight, final int mouseX, final int mouseY,
                    final boolean hovered, final float tickDelta) {
                final class_310 client = class_310.method_1551();
                if (client.field_1724 != null) {
                    // Draws at size 14 inside a 28-pixel box at the row's left. The look target is
                    // a fixed point near the box instead of the cursor, so row previews do not
                    // follow the mouse.
                    preview(graphics, this.id, client.field_1724, x + 2, y + 1, x + 30, y + entryHeight - 1,
                            14, x + 26, y + 4);
                }
                final boolean locked = AppearanceClient.locked(this.id);
                graphics.method_27535(client.field_1772, this.name, x + 36, y + 5, locked ? GRAY : 0xFFFFFF);
                // Text under the name, in order of preference: the lock text, the description, the
                // id as text, or empty for a default row with no description.
                final class_2561 below = locked ? lockedBy(this.id)
                        : this.description != null ? this.description
                        : this.id == null ? class_2561.method_43473() : class_2561.method_43470(this.id.toString());
                // Only the first wrapped line fits in the row; the rest is shown only in the large
                // preview.
                final List<class_5481> lines = client.field_1772.method_1728(below, entryWidth - 40);
                if (!lines.isEmpty()) {
                    graphics.method_35720(client.field_1772, lines.get(0), x + 36, y + 17, locked ? LOCKED : GRAY);
                }
            }

            @Override
            public boolean method_25402(final double mouseX, final double mouseY, final int button) {
                // Any click on a row selects it and reports the click as handled.
                AppearanceList.this.method_25313(this);
                return true;
            }

            @Override
            public class_2561 method_37006() {
                return class_2561.method_43469("narrator.select", this.name);
            }
        }
    }
}
