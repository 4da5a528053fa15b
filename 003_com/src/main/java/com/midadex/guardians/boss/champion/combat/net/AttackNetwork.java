package com.midadex.guardians.boss.champion.combat.net;

import com.midadex.guardians.boss.champion.combat.CombatAction;
import com.midadex.guardians.boss.champion.combat.geometry.AttackFrame;

import dev.architectury.networking.NetworkManager;
import dev.architectury.platform.Platform;
import dev.architectury.utils.Env;

import net.minecraft.class_1309;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class AttackNetwork {

    /** Attacks are broadcast to observers within this range of the executing boss. */
    private static final double BROADCAST_RANGE = 96.0;

    private AttackNetwork() {}

    /** Registers the S2C payload codec when running in the dedicated server environment. */
    public static void register() {
        // Only the dedicated server environment registers the payload type here; in any other
        // environment this call does nothing.
        if (Platform.getEnvironment() == Env.SERVER) {
            NetworkManager.registerS2CPayloadType(SwingPayload.ID, SwingPayload.CODEC);
        }
    }

    /**
     * Sends an attack swing to every player within range of the attacker that can receive the payload.
     * Does nothing outside a server world.
     */
    public static void broadcastSwing(class_1309 attacker, CombatAction action, AttackFrame frame) {
        // Client-side worlds return early, so swings are only sent from the server world.
        if (!(attacker.method_37908() instanceof class_3218 world)) {
            return;
        }
        SwingPayload payload = SwingPayload.of(action.id(), attacker.method_5628(), frame);
        // Squared distances are compared, so no square root is taken per player: 96 blocks gives
        // 9216.
        double rangeSq = BROADCAST_RANGE * BROADCAST_RANGE;
        for (class_3222 player : world.method_18456()) {
            if (player.method_5858(attacker) <= rangeSq
                    && NetworkManager.canPlayerReceive(player, SwingPayload.ID)) {
                NetworkManager.sendToPlayer(player, payload);
            }
        }
    }
}
