package dev.solbevan.mo_mana.ground;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_243;

import org.jetbrains.annotations.Nullable;

/** The ground fields of each world (server worlds and the client world alike). */
public final class GroundEffects {
    /** Oldest fields are dropped beyond this many in one world. */
    private static final int MAX_FIELDS = 128;

    private static final Map<class_1937, List<GroundField>> FIELDS = Collections.synchronizedMap(new WeakHashMap<>());

    private GroundEffects() {}

    /** The world's fields; a synchronized list, to be copied under its own lock before iterating. */
    public static List<GroundField> fields(class_1937 level) {
        return FIELDS.computeIfAbsent(level, l -> Collections.synchronizedList(new ArrayList<>()));
    }

    public static void add(class_1937 level, GroundField field) {
        List<GroundField> fields = fields(level);
        synchronized (fields) {
            fields.add(field);
            while (fields.size() > MAX_FIELDS) fields.remove(0);
        }
    }

    /** The ground at a point: the newest field with a live cell there, or null. */
    @Nullable
    public static GroundEffectType typeAt(class_1937 level, class_243 pos) {
        List<GroundField> fields = FIELDS.get(level);
        if (fields == null) return null;
        long now = level.method_8510();
        synchronized (fields) {
            for (int i = fields.size() - 1; i >= 0; i--) {
                GroundField field = fields.get(i);
                if (field.liveCellAt(now, pos) != null) return field.type();
            }
        }
        return null;
    }

    /** The ground the entity stands on, or null. */
    @Nullable
    public static GroundEffectType under(class_1297 entity) {
        return typeAt(entity.method_37908(), entity.method_19538());
    }

    /** Drops the fields that are over. */
    public static void tick(class_1937 level) {
        List<GroundField> fields = FIELDS.get(level);
        if (fields == null) return;
        long now = level.method_8510();
        synchronized (fields) {
            fields.removeIf(field -> field.isExpired(now));
        }
    }

    public static void clear(class_1937 level) {
        FIELDS.remove(level);
    }
}
