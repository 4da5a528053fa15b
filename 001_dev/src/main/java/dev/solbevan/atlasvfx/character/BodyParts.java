package dev.solbevan.atlasvfx.character;

import dev.solbevan.atlasvfx.parity.LayerSource;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_4073;
import net.minecraft.class_4507;
import net.minecraft.class_9085;
import net.minecraft.class_970;
import net.minecraft.class_972;
import net.minecraft.class_976;
import net.minecraft.class_978;
import net.minecraft.class_979;
import net.minecraft.class_983;
import net.minecraft.class_988;
import net.minecraft.class_989;
import net.minecraft.class_992;
import net.minecraft.class_998;

import org.jetbrains.annotations.Nullable;

/**
 * Classifies a rendered layer into a {@link BodyPart}, by its feature renderer class. Unknown
 * renderers are OTHER.
 */
public final class BodyParts {

    /** Class to part, seeded defaults plus registrations. Replaced whole so readers
     *  never see a partial map. */
    private static volatile Map<Class<?>, BodyPart> registered = defaults();

    /** Classes resolved already, so the superclass walk runs once per class. */
    private static final Map<Class<?>, BodyPart> RESOLVED =
            new ConcurrentHashMap<>();

    private BodyParts() {}

    private static Map<Class<?>, BodyPart> defaults() {
        Map<Class<?>, BodyPart> map = new HashMap<>();
        map.put(class_970.class, BodyPart.ARMOR);
        map.put(class_4073.class, BodyPart.ARMOR);
        map.put(class_9085.class, BodyPart.ARMOR);
        map.put(class_988.class, BodyPart.ARMOR);
        map.put(class_992.class, BodyPart.ARMOR);
        map.put(class_972.class, BodyPart.CAPE);
        map.put(class_979.class, BodyPart.ELYTRA);
        map.put(class_976.class, BodyPart.HEAD);
        map.put(class_989.class, BodyPart.HELD);
        map.put(class_4507.class, BodyPart.ATTACHMENT);
        map.put(class_983.class, BodyPart.ATTACHMENT);
        map.put(class_998.class, BodyPart.ATTACHMENT);
        map.put(class_978.class, BodyPart.SKIN);
        // Our own overlay layer
        map.put(OverlayFeatureRenderer.class, BodyPart.ATTACHMENT);
        // The map is immutable, so swapping the whole volatile field in register is the only way
        // it changes.
        return Map.copyOf(map);
    }

    /** Lets a loader or mod classify its own feature renderers. */
    public static synchronized void register(Class<?> featureRenderer, BodyPart part) {
        Map<Class<?>, BodyPart> next = new HashMap<>(registered);
        next.put(featureRenderer, part);
        registered = Map.copyOf(next);
        // Cached results were resolved against the old map. Clearing them makes the new
        // registration reach subclasses that were already looked up.
        RESOLVED.clear();
    }

    public static @Nullable BodyPart of(@Nullable LayerSource source) {
        // LayerSource kinds map to parts directly; only Feature goes through the class lookup.
        if (source instanceof LayerSource.Model) return BodyPart.SKIN;
        if (source instanceof LayerSource.FirstPersonArm) return BodyPart.ARM;
        if (source instanceof LayerSource.Feature feature) return of(feature.renderer());
        return null; // other LayerSources have no part
    }

    /** The part of a feature renderer class: the first registered class on its superclass
     *  chain wins, so subclasses of known renderers inherit their part. Unknown chains are
     *  OTHER. Results are memoized. */
    public static BodyPart of(Class<?> featureRenderer) {
        // ConcurrentHashMap rejects null keys, so a null class throws here rather than returning
        // OTHER.
        return RESOLVED.computeIfAbsent(featureRenderer, BodyParts::resolve);
    }

    private static BodyPart resolve(Class<?> type) {
        // The volatile field is read once so a single walk sees one consistent map, even if
        // register swaps it midway.
        Map<Class<?>, BodyPart> map = registered;
        // Only superclasses are walked, not interfaces. A subclass of class_970 returns ARMOR
        // unless it is registered itself.
        for (Class<?> at = type; at != null; at = at.getSuperclass()) {
            BodyPart part = map.get(at);
            if (part != null) return part;
        }
        return BodyPart.OTHER;
    }
}
