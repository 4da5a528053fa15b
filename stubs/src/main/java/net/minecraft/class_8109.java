// Stand-in for Minecraft's class_8109 (a world's damage sources, one per damage type); only what this project uses.
package net.minecraft;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class class_8109 {
    /**
     * Each of these types carries only the tags listed here, whereas Minecraft's tag files also
     * put generic, magic, on-fire and fall damage in bypasses_armor.
     */
    private static final class_8110 MOB = new class_8110("mob", Set.of());
    private static final class_8110 THROWN = new class_8110("thrown", Set.of(class_8103.field_42247));
    private static final class_8110 ARROW = new class_8110("arrow", Set.of(class_8103.field_42247));
    private static final class_8110 MAGIC = new class_8110("magic", Set.of());
    private static final class_8110 GENERIC = new class_8110("generic", Set.of());
    private static final class_8110 ON_FIRE = new class_8110("onFire", Set.of(class_8103.field_42246));
    private static final class_8110 FALL = new class_8110("fall", Set.of(class_8103.field_42250));
    private static final class_8110 PLAYER = new class_8110("player", Set.of());
    private static final Map<class_5321<class_8110>, class_8110> LOADED = new HashMap<>();

    public class_1282 method_48812(class_1309 attacker) {
        return new class_1282(MOB, attacker, attacker);
    }

    public class_1282 method_48811(class_1297 source, class_1297 attacker) {
        return new class_1282(THROWN, source, attacker);
    }

    /** An arrow shot by the attacker. */
    public class_1282 arrow(class_1297 source, class_1297 attacker) {
        return new class_1282(ARROW, source, attacker);
    }

    public class_1282 method_48809() {
        return new class_1282(MAGIC, null, null);
    }

    public class_1282 method_48831() {
        return new class_1282(GENERIC, null, null);
    }

    public class_1282 method_48794() {
        return new class_1282(ON_FIRE, null, null);
    }

    /** Falling onto the ground. */
    public class_1282 fall() {
        return new class_1282(FALL, null, null);
    }

    public class_1282 method_48802(class_1657 attacker) {
        return new class_1282(PLAYER, attacker, attacker);
    }

    /** A hit of a damage type from the data files (data/<namespace>/damage_type/<name>.json), dealt by the attacker. */
    public class_1282 method_48796(class_5321<class_8110> key, class_1297 attacker) {
        return new class_1282(LOADED.computeIfAbsent(key, class_8109::load), attacker, attacker, key.method_29177());
    }

    private static class_8110 load(class_5321<class_8110> key) {
        class_2960 id = key.method_29177();
        List<JsonElement> files = class_6862.dataFiles("data/" + id.method_12836() + "/damage_type/" + id.method_12832() + ".json");
        if (files.isEmpty()) {
            throw new IllegalStateException("Missing damage type " + id);
        }
        // Only message_id is read, from the first copy found, and the type is given no tags,
        // though Minecraft's damage type tags may list it.
        return new class_8110(files.get(0).getAsJsonObject().get("message_id").getAsString(), Set.of());
    }
}
