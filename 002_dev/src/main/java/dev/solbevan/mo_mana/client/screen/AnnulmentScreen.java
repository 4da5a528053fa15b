package dev.solbevan.mo_mana.client.screen;

import dev.architectury.networking.NetworkManager;
import dev.solbevan.mo_mana.item.TattooData;
import dev.solbevan.mo_mana.item.TattooType;
import dev.solbevan.mo_mana.item.Tattoos;
import dev.solbevan.mo_mana.network.AnnulTattooC2SPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Opened by using a Tattoo of Annulment: one button per tattoo type the player bears (from the
 * counts the server synced), with how many of it. Choosing one asks the server to remove one
 * tattoo of that type ({@link AnnulTattooC2SPayload}); the server checks the held item, spends its
 * durability and answers in chat.
 */
public class AnnulmentScreen extends class_437 {
    private static final int BUTTON_WIDTH = 150;
    private static final int BUTTON_HEIGHT = 20;
    private static final int ROW = 24;

    private final List<TattooType> borne = new ArrayList<>();
    private final List<int[]> slots = new ArrayList<>();
    private TattooData tattoos;
    private int top;

    public AnnulmentScreen() {
        super(class_2561.method_43471("screen.mo_mana.annulment.title"));
    }

    @Override
    protected void method_25426() {
        borne.clear();
        slots.clear();
        tattoos = Tattoos.of(field_22787.field_1724);
        for (TattooType type : TattooType.values()) {
            if (tattoos.count(type) > 0) {
                borne.add(type);
            }
        }
        // One column, or two side by side when one would run off the screen.
        int columns = borne.size() > 6 ? 2 : 1;
        int rows = (borne.size() + columns - 1) / columns;
        int left = field_22789 / 2 - (columns * (BUTTON_WIDTH + 24) - 24) / 2;
        top = field_22790 / 2 - (rows + 1) * ROW / 2 + 8;
        for (int i = 0; i < borne.size(); i++) {
            TattooType type = borne.get(i);
            int[] slot = {left + (i % columns) * (BUTTON_WIDTH + 24), top + (i / columns) * ROW};
            slots.add(slot);
            method_37063(class_4185.method_46430(type.displayName(), button -> choose(type))
                    .method_46434(slot[0], slot[1], BUTTON_WIDTH, BUTTON_HEIGHT).method_46431());
        }
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.cancel"), button -> method_25419())
                .method_46434(field_22789 / 2 - BUTTON_WIDTH / 2, top + rows * ROW + 4, BUTTON_WIDTH, BUTTON_HEIGHT)
                .method_46431());
    }

    private void choose(TattooType type) {
        NetworkManager.sendToServer(new AnnulTattooC2SPayload(type.ordinal()));
        method_25419();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(field_22793, field_22785, field_22789 / 2, top - 30, 0xFFFFFFFF);
        context.method_27534(field_22793, class_2561.method_43471(borne.isEmpty()
                ? "message.mo_mana.rebirth_none" : "screen.mo_mana.annulment.hint"), field_22789 / 2, top - 16, 0xFFA0A0A0);
        for (int i = 0; i < borne.size(); i++) {
            int[] slot = slots.get(i);
            context.method_27535(field_22793, class_2561.method_43470("x" + tattoos.count(borne.get(i))),
                    slot[0] + BUTTON_WIDTH + 4, slot[1] + 6, 0xFFE0C8FF);
        }
    }

    /** The game keeps running behind the choice. */
    @Override
    public boolean method_25421() {
        return false;
    }
}
