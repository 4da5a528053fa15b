package dev.solbevan.atlasvfx.parity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1921;

import org.jetbrains.annotations.ApiStatus;

/** Caches the classifier's verdict per layer, holding the layers weakly. */
@ApiStatus.Internal
public final class LayerVerdicts {

    /** The traits of a layer and the verdict they produced. */
    public record Entry(LayerTraits traits, LayerClassifier.Verdict verdict) {}

    private static final Map<class_1921, Entry> CACHE = new WeakHashMap<>();
    private static volatile boolean stale;

    private LayerVerdicts() {}

    /**
     * The cache is not synchronised, so lookups are expected from one thread.
     */
    public static Entry of(class_1921 layer) {
        // A pending clear is applied here, on the thread that reads the cache.
        if (stale) {
            // The flag is cleared before the clear, so an override arriving meanwhile marks the
            // cache stale again.
            stale = false;
            CACHE.clear();
        }

        Entry entry = CACHE.get(layer);
        if (entry == null) {
            LayerTraits traits = LayerTraits.of(layer);
            entry = new Entry(traits, LayerClassifier.classify(traits));
            // Each layer is classified once until an override drops the cache.
            CACHE.put(layer, entry);
        }
        return entry;
    }

    /** From {@link LayerClassifier#override}: drops the cache on the next lookup. */
    static void clearLater() {
        // Only a volatile flag is written here, leaving the cache itself to its reading thread.
        stale = true;
    }
}
