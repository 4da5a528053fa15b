package dev.solbevan.mo_mana.entity;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.sound.ModSounds;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;

/**
 * Applies a {@link SummonCommand} sent by a player.
 *
 * <p>Everything is checked against the server's own rosters - a modified client can ask for anything,
 * but it can only change minds that are its own.</p>
 */
public final class SummonOrders {
    /**
     * Minions farther than this many blocks are moved to the caster on a recall; nearer ones are
     * left to walk.
     */
    private static final double RECALL_TELEPORT_DISTANCE = 24.0;

    private SummonOrders() {
    }

    /**
     * recipient, commandId and focus arrive from the client, so each is looked up and checked here
     * before any order is given.
     */
    public static void handle(class_3222 player, int recipient, int commandId, int focus, boolean all) {
        SummonCommand command = SummonCommand.byId(commandId);
        if (command == null || !(player.method_37908() instanceof class_3218 level)) {
            return;
        }
        UUID owner = player.method_5667();

        // Null means the order goes to every summon of the owner; otherwise only this one mob
        // receives it.
        class_1308 only = null;
        if (!all) {
            // A mob that is not this player's summon is refused, so a client cannot command
            // another player's minions.
            if (!(level.method_8469(recipient) instanceof class_1308 mob) || !Summons.isSummonOf(mob, owner)) {
                reject(player, "message.mo_mana.order.not_yours");
                return;
            }
            only = mob;
        }
        UUID focusId = null;
        if (command.needsTarget()) {
            if (!(level.method_8469(focus) instanceof class_1309 target)
                    || !target.method_5805() || target == player || Summons.isSummonOf(target, owner)) {
                // The named target can have gone - died or despawned - in the time it took the command to
                // arrive, or the acquisition was simply wrong.
                reject(player, "message.mo_mana.order.bad_focus");
                return;
            }
            focusId = target.method_5667();
        }

        // Returns how many summons took the order; zero ends here with a message and no sound.
        int given = Summons.order(level, owner, only, command.order(), focusId);
        if (given == 0) {
            // No summon took the order.
            reject(player, "message.mo_mana.order.no_summons");
            return;
        }

        if (command == SummonCommand.RECALL) {
            // Recall runs only after the order has been given, and over the same set: the one mob
            // or every summon.
            recall(player, only != null ? List.of(only) : Summons.summonsOf(level, owner));
        }

        player.method_17356(ModSounds.UI_CHIME, class_3419.field_15248,
                0.5F, command == SummonCommand.RECALL ? 1.4F : 1.0F);
        player.method_7353(
                class_2561.method_43469("message.mo_mana.order.given", command.displayName(), given)
                        .method_27692(class_124.field_1075), true);
    }

    /**
     * Minions that have wandered far come to the caster's side.
     */
    private static void recall(class_3222 player, List<class_1308> minions) {
        for (class_1308 minion : minions) {
            // Squared distance is compared with the squared limit to avoid a square root; 24
            // blocks gives 576.
            if (minion.method_5858(player) <= RECALL_TELEPORT_DISTANCE * RECALL_TELEPORT_DISTANCE) {
                continue;
            }
            class_243 at = player.method_19538();
            // The current path is stopped before the move so the minion does not keep walking
            // toward its old destination.
            minion.method_5942().method_6340();
            minion.method_5808(at.field_1352, at.field_1351, at.field_1350, minion.method_36454(), minion.method_36455());
        }
    }

    private static void reject(class_3222 player, String key) {
        player.method_7353(
                class_2561.method_43471(key).method_27692(class_124.field_1061), true);
    }

    /** Warns about order commands that have no rune id. */
    public static void validateRunes() {
        // Only logs; a command without a rune id is still usable.
        for (SummonCommand command : SummonCommand.values()) {
            if (command.runeId() == null) {
                MoMana.LOGGER.warn("Order command {} has no rune id.", command);
            }
        }
    }
}
