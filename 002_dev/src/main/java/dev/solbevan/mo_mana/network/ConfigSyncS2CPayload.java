/*
 * Carries the server's config JSON to the client as a single string payload, registered under the
 * config_sync id.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Server → client: the server's config, as the JSON MoManaConfig writes. */
public record ConfigSyncS2CPayload(String json) implements class_8710 {
    public static final class_8710.class_9154<ConfigSyncS2CPayload> ID = new class_8710.class_9154<>(MoMana.id("config_sync"));

    /**
     * The JSON is written and read back as one length-prefixed string. Nothing here parses it, so
     * any text decodes.
     */
    public static final class_9139<class_9129, ConfigSyncS2CPayload> CODEC = class_9139.method_56438(
            (value, buf) -> buf.method_10814(value.json()),
            buf -> new ConfigSyncS2CPayload(buf.method_19772()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
