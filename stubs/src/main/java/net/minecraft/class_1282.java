// Stand-in for Minecraft's class_1282 (a damage source: its type, the entity that dealt it and the one responsible); only what this project uses.
package net.minecraft;

public class class_1282 {
    private final class_8110 type;
    private final class_1297 source, attacker;
    private final class_2960 typeId;

    public class_1282(class_8110 type, class_1297 source, class_1297 attacker) {
        this(type, source, attacker, null);
    }

    /** A source of a damage type read from the data files, known by its id. */
    class_1282(class_8110 type, class_1297 source, class_1297 attacker, class_2960 typeId) {
        this.type = type;
        this.source = source;
        this.attacker = attacker;
        this.typeId = typeId;
    }

    public class_1297 method_5526() {
        return source;
    }

    public class_1297 method_5529() {
        return attacker;
    }

    public boolean method_60489() {
        return source != null && source == attacker;
    }

    public boolean method_48789(class_6862<class_8110> tag) {
        return type.tags().contains(tag) || typeId != null && tag.contains(typeId);
    }

    /** The death message: death.attack.<message id>, with the killed entity's name and the attacker's (or source's), if any. */
    public class_2561 method_5506(class_1309 killed) {
        class_1297 by = attacker != null ? attacker : source;
        return by == null ? class_2561.method_43469("death.attack." + type.msgId(), killed.method_5476())
                : class_2561.method_43469("death.attack." + type.msgId(), killed.method_5476(), by.method_5476());
    }

    public boolean method_49708(class_5321<class_8110> key) {
        return typeId != null && typeId.equals(key.method_29177());
    }
}
