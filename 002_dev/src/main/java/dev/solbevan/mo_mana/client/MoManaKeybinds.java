package dev.solbevan.mo_mana.client;

import dev.architectury.registry.client.keymappings.KeyMappingRegistry;

import net.minecraft.class_304;
import net.minecraft.class_3675;

/**
 * The mod's key bindings. Cast starts unbound, so by default a right-click casts the prepared
 * spell; binding a key to it moves casting onto that key.
 */
public final class MoManaKeybinds {
    private static final String CATEGORY = "key.categories.mo_mana";

    /** Open the rune pad, commit the mana meter, discard the held spell or order a summon. */
    public static final class_304 COMPOSE = key("key.mo_mana.compose", 82); // R
    /** Cast the prepared spell: charge while held, release to cast. */
    public static final class_304 CAST = key("key.mo_mana.cast", -1);
    /** Open the binding pad. */
    public static final class_304 BIND = key("key.mo_mana.bind", 66); // B
    /** Open the HUD layout editor. */
    public static final class_304 HUD_EDITOR = key("key.mo_mana.hud_editor", -1);

    private MoManaKeybinds() {
    }

    private static class_304 key(String name, int code) {
        return new class_304(name, class_3675.class_307.field_1668, code, CATEGORY);
    }

    public static void register() {
        KeyMappingRegistry.register(COMPOSE);
        KeyMappingRegistry.register(CAST);
        KeyMappingRegistry.register(BIND);
        KeyMappingRegistry.register(HUD_EDITOR);
    }
}
