package dev.solbevan.mo_mana.client;

import dev.architectury.networking.NetworkManager;
import dev.solbevan.mo_mana.network.BindRuneC2SPayload;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;

/**
 * Binding runes: the bind key opens a pad on which the player draws a rune they know; the server
 * binds it, or unbinds it when it already is.
 */
public final class ClientBindingManager {
    private static boolean binding;

    private ClientBindingManager() {
    }

    public static boolean isBinding() {
        return binding;
    }

    /** Mirrors the server's rule: binding opens once every rune lineage is complete. */
    public static boolean unlocked() {
        return ClientRuneKnowledge.completeFamilyCount() >= RuneDefinitionRegistry.terminals().size();
    }

    public static void begin() {
        binding = true;
    }

    public static void cancel() {
        binding = false;
    }

    /** The rune drawn on the pad: asks the server to toggle its binding and closes the pad. */
    public static void select(RuneDefinition rune) {
        if (!binding) {
            return;
        }
        binding = false;
        NetworkManager.sendToServer(new BindRuneC2SPayload(rune.id()));
    }
}
