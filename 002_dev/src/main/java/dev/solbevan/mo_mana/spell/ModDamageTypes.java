package dev.solbevan.mo_mana.spell;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_8110;

import org.jetbrains.annotations.Nullable;

/**
 * One damage type per manipulation, under the manipulation's own id (data/mo_mana/damage_type);
 * all seven are in the damage type tag mo_mana:magic.
 */
public final class ModDamageTypes {
    public static final class_5321<class_8110> IGNITE = key("ignite");
    public static final class_5321<class_8110> EXTRACT = key("extract");
    public static final class_5321<class_8110> DESTABILIZE = key("destabilize");
    public static final class_5321<class_8110> LIQUEFY = key("liquefy");
    public static final class_5321<class_8110> CONDENSE = key("condense");
    public static final class_5321<class_8110> MOBILIZE = key("mobilize");
    public static final class_5321<class_8110> PROJECT = key("project");

    private ModDamageTypes() {
    }

    private static class_5321<class_8110> key(String path) {
        return class_5321.method_29179(class_7924.field_42534, MoMana.id(path));
    }

    /** A hit of this type, credited to {@code attacker} when there is one. */
    public static class_1282 source(class_3218 world, class_5321<class_8110> type, @Nullable class_1297 attacker) {
        return world.method_48963().method_48796(type, attacker);
    }
}
