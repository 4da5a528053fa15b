package dev.solbevan.mo_mana.client;

import dev.architectury.networking.NetworkManager;
import dev.solbevan.mo_mana.client.hud.CastingOverlay;
import dev.solbevan.mo_mana.entity.ConjuredEntity;
import dev.solbevan.mo_mana.entity.SummonCommand;
import dev.solbevan.mo_mana.network.OrderSummonC2SPayload;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.jetbrains.annotations.Nullable;

/**
 * Ordering summons: the compose key on one's own summon opens the order pad; a drawn order goes to
 * that summon (or, sneaking, to all of them), and an order that needs a target first waits for the
 * player to pick one with the cast input.
 */
public final class ClientOrderManager {

    public enum Stage { IDLE, DRAWING, SELECTING_FOCUS }

    private static Stage stage = Stage.IDLE;
    private static int summonId = -1;
    private static boolean all;
    private static @Nullable SummonCommand pending;

    private ClientOrderManager() {
    }

    public static Stage stage() {
        return stage;
    }

    public static boolean isOrdering() {
        return stage != Stage.IDLE;
    }

    public static boolean allSummons() {
        return all;
    }

    /** The order drawn and waiting for its target, if any. */
    public static @Nullable SummonCommand pending() {
        return pending;
    }

    /** The living summon of the local player under the crosshair, or {@code null}. */
    public static @Nullable ConjuredEntity hoveredSummon() {
        class_310 client = class_310.method_1551();
        class_746 player = client.field_1724;
        if (player == null || !(client.field_1692 instanceof ConjuredEntity summon) || !summon.method_5805()) {
            return null;
        }
        return summon.isSummonerUuid(player.method_5667()) ? summon : null;
    }

    /** Opens the order pad for {@code summon}, or for every summon of the player when {@code allSummons}. */
    public static void begin(@Nullable ConjuredEntity summon, boolean allSummons) {
        if (summon == null) {
            return;
        }
        stage = Stage.DRAWING;
        summonId = summon.method_5628();
        all = allSummons;
        pending = null;
    }

    /** A drawn order: sent at once, or kept until a target is chosen when it needs one. */
    public static void selectCommand(SummonCommand command) {
        if (stage != Stage.DRAWING) {
            return;
        }
        if (command.needsTarget()) {
            pending = command;
            stage = Stage.SELECTING_FOCUS;
            return;
        }
        send(command, -1);
    }

    /** The cast input while choosing a target: the living creature under the crosshair becomes the focus. */
    public static void selectFocus() {
        if (stage != Stage.SELECTING_FOCUS || pending == null) {
            return;
        }
        class_310 client = class_310.method_1551();
        class_1297 target = client.field_1692;
        // The server refuses the player and the player's own summons as a focus, so they are not offered.
        if (!(target instanceof class_1309 living) || !living.method_5805() || target == client.field_1724
                || target instanceof ConjuredEntity summon && client.field_1724 != null
                && summon.isSummonerUuid(client.field_1724.method_5667())) {
            CastingOverlay.say(class_2561.method_43471("message.mo_mana.order.no_focus").method_27692(class_124.field_1061));
            return;
        }
        send(pending, target.method_5628());
    }

    private static void send(SummonCommand command, int targetId) {
        NetworkManager.sendToServer(new OrderSummonC2SPayload(summonId, command.ordinal(), targetId, all));
        cancel();
    }

    public static void cancel() {
        stage = Stage.IDLE;
        summonId = -1;
        all = false;
        pending = null;
    }
}
