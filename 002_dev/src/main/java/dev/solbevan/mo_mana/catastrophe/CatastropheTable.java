package dev.solbevan.mo_mana.catastrophe;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_5819;

import org.jetbrains.annotations.Nullable;

/** Weighted backlashes; an entry joins the draw only once the severity reaches its minimum. */
public final class CatastropheTable {
    private record Entry(CatastropheEffect effect, double weight, double minSeverity) {}

    private final List<Entry> entries = new ArrayList<>();

    public CatastropheTable add(CatastropheEffect effect, double weight) {
        return add(effect, weight, 0.0);
    }

    public CatastropheTable add(CatastropheEffect effect, double weight, double minSeverity) {
        entries.add(new Entry(effect, Math.max(0.0, weight), minSeverity));
        return this;
    }

    /** A weighted draw among the entries open at this severity; null when none is. */
    public @Nullable CatastropheEffect pick(class_5819 random, double severity) {
        double total = 0.0;
        for (Entry entry : entries) {
            if (severity >= entry.minSeverity()) total += entry.weight();
        }
        if (total <= 0.0) {
            return null;
        }
        double roll = random.method_43058() * total;
        CatastropheEffect last = null;
        for (Entry entry : entries) {
            if (severity < entry.minSeverity()) continue;
            last = entry.effect();
            roll -= entry.weight();
            if (roll < 0.0) return last;
        }
        return last;
    }
}
