package dev.solbevan.mo_mana.client.screen;

import dev.architectury.networking.NetworkManager;
import dev.solbevan.mo_mana.item.Tattoos;
import dev.solbevan.mo_mana.network.RebirthC2SPayload;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Opened by using a Tattoo of Rebirth: asks to confirm removing every tattoo. Confirming sends
 * {@link RebirthC2SPayload}; the server checks the held item, wipes the tattoos, spends the item's
 * durability and answers in chat (or says there are none).
 */
public class RebirthScreen extends class_437 {
    private static final int BUTTON_WIDTH = 150;
    private static final int BUTTON_HEIGHT = 20;

    public RebirthScreen() {
        super(class_2561.method_43471("screen.mo_mana.rebirth.title"));
    }

    @Override
    protected void method_25426() {
        int y = field_22790 / 2 + 4;
        method_37063(class_4185.method_46430(class_2561.method_43471("screen.mo_mana.rebirth.confirm"), button -> confirm())
                .method_46434(field_22789 / 2 - BUTTON_WIDTH - 4, y, BUTTON_WIDTH, BUTTON_HEIGHT).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.cancel"), button -> method_25419())
                .method_46434(field_22789 / 2 + 4, y, BUTTON_WIDTH, BUTTON_HEIGHT).method_46431());
    }

    private void confirm() {
        NetworkManager.sendToServer(new RebirthC2SPayload());
        method_25419();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        int used = Tattoos.of(field_22787.field_1724).used();
        context.method_27534(field_22793, field_22785, field_22789 / 2, field_22790 / 2 - 36, 0xFFFFFFFF);
        context.method_27534(field_22793, used > 0
                        ? class_2561.method_43469("screen.mo_mana.rebirth.prompt", used)
                        : class_2561.method_43471("message.mo_mana.rebirth_none"),
                field_22789 / 2, field_22790 / 2 - 18, 0xFFA0A0A0);
    }

    /** The game keeps running behind the choice. */
    @Override
    public boolean method_25421() {
        return false;
    }
}
