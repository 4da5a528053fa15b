package dev.solbevan.mo_mana.rune;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2960;

/**
 * The rune knowledge stored on a character.
 *
 * <p>It holds three independent things:
 * <ul>
 *   <li>the <b>known</b> runes;</li>
 *   <li>the <b>bound</b> families, kept by {@linkplain RuneDefinition#manipulation() family id};</li>
 *   <li>the per-family {@link StrokeProgress}.</li>
 * </ul>
 */
public class RuneKnowledge {

    /**
     * All rune data lives under this one compound key, so a read that finds no compound here
     * leaves the knowledge exactly as it was.
     */
    private static final String NBT_KEY = "MoManaRunes";
    /** Persisted-format version written into the NBT. */
    private static final int FORMAT = 1;

    /**
     * Known holds rune ids, while bound and progress are keyed by family id, so never test a rune
     * id against bound or progress.
     */
    private final Set<class_2960> known = new LinkedHashSet<>();
    /** Bound families — by {@linkplain RuneDefinition#manipulation() family id}. */
    private final Set<class_2960> bound = new LinkedHashSet<>();
    /** Mastery progress, keyed by a family's {@linkplain RuneDefinition#manipulation() id}. */
    private final Map<class_2960, StrokeProgress> progress = new LinkedHashMap<>();
    /** Families whose wizard hint has been shown — so it appears once. */
    private final Set<class_2960> hintedWizards = new LinkedHashSet<>();

    /**
     * The seed version this knowledge has been seeded for. 0 means "not yet seeded"; a value lower
     * than the current seed version means the starting runes are due to be applied.
     */
    private int seededVersion;

    /** Whether this knowledge changed since the flag was last cleared. Set by every mutation. */
    private boolean dirty = true;

    /**
     * Nothing in this class reads this constant; the seed version is checked as the literal 2 in
     * ensureSeeded.
     */
    private static final int STARTING_SET = 2;

    /** The family a rune belongs to. */
    private static class_2960 familyKey(RuneDefinition rune) {
        // The family key is the manipulation's id, which is the same key bindFamily and
        // isFamilyBound use, so both paths meet in one set.
        return rune.manipulation().id();
    }

    /** Whether this character knows a rune, or every rune when the config says so. */
    public boolean knowsRune(RuneDefinition definition) {
        // With knowAllRunes set, every rune counts as known, so canUse, knowsFamily and depthOf
        // all follow the config, not the stored set.
        if (MoManaConfig.get().progression.knowAllRunes) return true;
        return known.contains(definition.id());
    }

    // --- Bindings -----------------------------------------------------------

    /** Whether a rune's family is currently bound. */
    public boolean isBound(RuneDefinition rune) {
        return bound.contains(familyKey(rune));
    }

    /** Whether a rune is known and its family is not bound. */
    public boolean canUse(RuneDefinition rune) {
        return knowsRune(rune) && !isBound(rune);
    }

    /** Whether this character knows any stage of a {@link ManaManipulation}. */
    public boolean knowsFamily(ManaManipulation family) {
        for (RuneDefinition rune : RuneDefinitionRegistry.family(family)) {
            if (knowsRune(rune)) return true;
        }
        return false;
    }

    /** Whether a {@link ManaManipulation} is currently bound. */
    public boolean isFamilyBound(ManaManipulation family) {
        return bound.contains(family.id());
    }

    /**
     * Binds a family. Succeeds only when a rune of it is known and it is not already bound.
     */
    public boolean bindFamily(ManaManipulation family) {
        // The known test runs first, so an unknown family is never added; bound.add returning
        // false rejects a duplicate without marking dirty.
        if (!knowsFamily(family) || !bound.add(family.id())) return false;
        dirty = true;
        return true;
    }

    /** Binds by a rune of the family. Convenience over {@link #bindFamily(ManaManipulation)}. */
    public boolean bindRune(RuneDefinition rune) {
        return bindFamily(rune.manipulation());
    }

    /** Unbinds a family. Returns whether anything changed. */
    public boolean unbindFamily(ManaManipulation family) {
        if (!bound.remove(family.id())) return false;
        dirty = true;
        return true;
    }

    /** Unbinds by a rune of the family. Convenience over {@link #unbindFamily(ManaManipulation)}. */
    public boolean unbindRune(RuneDefinition rune) {
        return unbindFamily(rune.manipulation());
    }

    /** How many families are currently bound. */
    public int boundCount() {
        return bound.size();
    }

    /** Ids of the bound families — unmodifiable. */
    public Collection<class_2960> boundIds() {
        return Collections.unmodifiableCollection(bound);
    }

    /** Every known rune whose family is not bound. */
    public List<RuneDefinition> usableRunes() {
        List<RuneDefinition> result = new ArrayList<>();
        for (RuneDefinition rune : RuneDefinitionRegistry.all()) {
            if (canUse(rune)) result.add(rune);
        }
        return result;
    }

    /** How many known families are not bound. */
    public int usableFamilyCount() {
        int count = 0;
        // Terminals are walked once per family, so each family is counted once even though it has
        // several stages.
        for (RuneDefinition term : RuneDefinitionRegistry.terminals()) {
            ManaManipulation family = term.manipulation();
            if (knowsFamily(family) && !isFamilyBound(family)) count++;
        }
        return count;
    }

    /** Whether a rune's prerequisite is met, so it may be learned. */
    public boolean canLearn(RuneDefinition rune) {
        RuneDefinition prerequisite = rune.requires();
        return prerequisite == null || knowsRune(prerequisite);
    }

    /** Outcome of {@link #tryUnlock(RuneDefinition)}. */
    public enum Unlock {
        /** The rune was learned just now. */
        UNLOCKED,
        /** The player already knew it. */
        ALREADY_KNOWN,
        /** The prerequisite rune hasn't been learned yet. */
        MISSING_PREREQUISITE
    }

    /**
     * Attempts to learn a rune. Returns {@link Unlock#MISSING_PREREQUISITE} rather than granting a
     * rune out of order.
     */
    public Unlock tryUnlock(RuneDefinition rune) {
        // This checks the stored set rather than knowsRune, so under knowAllRunes an unlearned
        // rune still unlocks and gets persisted.
        if (known.contains(rune.id())) return Unlock.ALREADY_KNOWN;
        if (!canLearn(rune)) return Unlock.MISSING_PREREQUISITE;
        known.add(rune.id());
        dirty = true;
        return Unlock.UNLOCKED;
    }

    /** Learns a rune if its prerequisite is met. Returns whether it was learned just now. */
    public boolean unlockRune(RuneDefinition rune) {
        return tryUnlock(rune) == Unlock.UNLOCKED;
    }

    /**
     * Learns a rune <b>without</b> checking its prerequisite. Returns whether it was new.
     */
    public boolean unlockRuneUnchecked(RuneDefinition rune) {
        // This skips canLearn, so it can leave a stage known while its predecessor is not; depthOf
        // then stops at the gap.
        if (known.add(rune.id())) {
            dirty = true;
            return true;
        }
        return false;
    }

    /**
     * Removes a rune and <b>every rune of its line after it</b> from the known set. If no rune of
     * the family is known afterwards, its binding is removed too. Returns whether any rune was
     * forgotten.
     */
    public boolean lockRune(RuneDefinition rune) {
        boolean changed = known.remove(rune.id());
        // Strip the rest of the chain
        for (RuneDefinition after = rune.successor(); after != null; after = after.successor()) {
            changed |= known.remove(after.id());
        }
        if (changed) dirty = true;
        // If the family is no longer known at all, unbind it too
        if (!knowsFamily(rune.manipulation())) bound.remove(rune.manipulation().id());
        return changed;
    }

    /** Teaches every registered rune at once. */
    public void unlockAll() {
        for (RuneDefinition rune : RuneDefinitionRegistry.all()) known.add(rune.id());
        dirty = true;
    }

    /** Forgets every rune, binding and progress, then re-grants the configured starting runes. */
    public void forgetAll() {
        known.clear();
        bound.clear();
        progress.clear();
        dirty = true;
        // Clearing happens first, so the starting runes are granted onto an empty set. The seed
        // version is left as it is, and hint flags are not cleared.
        applyStartingRunes();
    }

    /** Every known rune, in registry order. */
    public List<RuneDefinition> knownRunes() {
        List<RuneDefinition> result = new ArrayList<>();
        for (RuneDefinition rune : RuneDefinitionRegistry.all()) {
            if (knowsRune(rune)) result.add(rune);
        }
        return result;
    }

    /** Ids of the runes known — unmodifiable. */
    public Collection<class_2960> knownIds() {
        return Collections.unmodifiableCollection(known);
    }

    /** How many distinct families this character knows at least one stage of. */
    public int knownFamilyCount() {
        int count = 0;
        for (RuneDefinition term : RuneDefinitionRegistry.terminals()) {
            if (knowsFamily(term.manipulation())) count++;
        }
        return count;
    }

    /** How many families have their terminal rune known. */
    public int completeFamilyCount() {
        int count = 0;
        for (RuneDefinition term : RuneDefinitionRegistry.terminals()) {
            if (knowsRune(term)) count++;
        }
        return count;
    }

    /** How many leading stages of a family are known in a row, or 0 if the first isn't known. */
    public int depthOf(ManaManipulation family) {
        int depth = 0;
        for (RuneDefinition rune : RuneDefinitionRegistry.family(family)) {
            if (!knowsRune(rune)) break;
            depth++;
        }
        return depth;
    }

    // --- Progress -----------------------------------------------------------

    /** A family's live progress record, created on demand. */
    public StrokeProgress progress(ManaManipulation family) {
        // This creates and stores an entry, unlike progressOrEmpty; an entry that stays empty is
        // skipped at write time.
        return progress.computeIfAbsent(family.id(), id -> new StrokeProgress());
    }

    /** Whether the wizard hint for a family has been shown. */
    public boolean hasHintedWizards(ManaManipulation family) {
        return hintedWizards.contains(family.id());
    }

    /** Marks the wizard hint as shown, so it appears only once. */
    public void markHintedWizards(ManaManipulation family) {
        // This does not set dirty, and hintedWizards is neither written to NBT nor copied.
        hintedWizards.add(family.id());
    }

    /** A family's progress record, or an empty one. Never creates an entry. */
    public StrokeProgress progressOrEmpty(ManaManipulation family) {
        StrokeProgress existing = progress.get(family.id());
        // The fresh record is detached, so changes made to it are lost.
        return existing != null ? existing : new StrokeProgress();
    }

    // --- Seeding ------------------------------------------------------------

    /**
     * Applies the starting runes if this knowledge has not yet been seeded for the current seed
     * version (2). Knowledge already on that version is left untouched.
     */
    public void ensureSeeded() {
        // Version 1 (the old Seeded flag) and 0 both reach here, so older saves get the starting
        // runes added once more on top of what they know.
        if (seededVersion >= 2) return;
        seededVersion = 2;
        applyStartingRunes();
    }

    /**
     * Grants every rune when {@code startWithAllRunes} is set, otherwise the configured starting
     * runes. Prerequisites are not checked.
     */
    private void applyStartingRunes() {
        MoManaConfig.Progression cfg = MoManaConfig.get().progression;
        List<String> starting = cfg.startingRunes;
        if (cfg.startWithAllRunes) {
            unlockAll();
        } else {
            for (String path : starting) {
                RuneDefinition rune = RuneDefinitions.entryFor(path);
                // Unknown paths are skipped silently, so a typo in the config grants nothing.
                if (rune != null) known.add(rune.id());
            }
        }
        dirty = true;
    }

    // --- Sync ---------------------------------------------------------------

    /** Copies another knowledge's runes, bindings, progress and seed version. */
    public void copyFrom(RuneKnowledge other) {
        known.clear();
        known.addAll(other.known);
        bound.clear();
        bound.addAll(other.bound);
        progress.clear();
        for (Map.Entry<class_2960, StrokeProgress> entry : other.progress.entrySet()) {
            StrokeProgress copy = new StrokeProgress();
            // Each record is copied by value, so the two knowledges never share a mutable
            // StrokeProgress.
            copy.copyFrom(entry.getValue());
            progress.put(entry.getKey(), copy);
        }
        // Carry the seed version over so the copy isn't seeded again.
        seededVersion = other.seededVersion;
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void clearDirty() {
        dirty = false;
    }

    public void markDirty() {
        dirty = true;
    }

    // --- NBT ----------------------------------------------------------------

    public void writeNbt(class_2487 root) {
        class_2487 nbt = new class_2487();
        nbt.method_10569("Format", FORMAT);

        class_2499 list = new class_2499();
        for (class_2960 id : known) {
            list.add(class_2519.method_23256(id.toString()));
        }
        nbt.method_10566("Known", list);

        class_2499 boundList = new class_2499();
        for (class_2960 id : bound) {
            boundList.add(class_2519.method_23256(id.toString()));
        }
        nbt.method_10566("Bound", boundList);

        class_2487 progressNbt = new class_2487();
        for (Map.Entry<class_2960, StrokeProgress> entry : progress.entrySet()) {
            // Empty records are dropped, so on read a family without saved progress loads with no
            // entry, which matches a record never created.
            if (entry.getValue().isEmpty()) continue;
            class_2487 one = new class_2487();
            entry.getValue().write(one);
            progressNbt.method_10566(entry.getKey().toString(), one);
        }
        nbt.method_10566("Progress", progressNbt);
        nbt.method_10569("SeedVersion", seededVersion);

        root.method_10566(NBT_KEY, nbt);
    }

    public void readNbt(class_2487 root) {
        // 10 = compound tag type
        if (!root.method_10573(NBT_KEY, 10)) return;
        class_2487 nbt = root.method_10562(NBT_KEY);

        known.clear();
        // A save without an int "Format" (type 3) is from the older layout.
        boolean legacy = !nbt.method_10573("Format", 3);
        // 8 = string tag type
        class_2499 list = nbt.method_10554("Known", 8);
        for (int i = 0; i < list.size(); i++) {
            class_2960 id = class_2960.method_12829(list.method_10608(i));
            if (id == null) continue;
            RuneDefinition rune = RuneDefinitions.migrateLegacy(id);
            if (rune == null) continue;
            // A legacy id carries no stage, so map it to its family's entry rune.
            if (legacy) rune = RuneDefinitionRegistry.entry(rune.manipulation());
            if (rune != null) known.add(rune.id());
        }

        bound.clear();
        // Bound is read after Known so knowsFamily sees the loaded runes; reversing the order
        // would drop every binding.
        class_2499 boundList = nbt.method_10554("Bound", 8);
        for (int i = 0; i < boundList.size(); i++) {
            class_2960 id = class_2960.method_12829(boundList.method_10608(i));
            if (id == null) continue;
            RuneDefinition rune = RuneDefinitions.migrateLegacy(id);
            // Only keep a binding for a family that is still known.
            if (rune != null && knowsFamily(rune.manipulation())) {
                // Storing the family id means a legacy binding saved under a rune id becomes
                // family-keyed.
                bound.add(rune.manipulation().id());
            }
        }

        progress.clear();
        class_2487 progressNbt = nbt.method_10562("Progress");
        for (String key : progressNbt.method_10541()) {
            class_2960 id = class_2960.method_12829(key);
            if (id == null) continue;
            StrokeProgress one = new StrokeProgress();
            one.read(progressNbt.method_10562(key));
            progress.put(id, one);
        }

        // Saves without a "SeedVersion" int fall back to the older "Seeded" flag, read as version 1.
        seededVersion = nbt.method_10573("SeedVersion", 3)
                ? nbt.method_10550("SeedVersion")
                : nbt.method_10577("Seeded") ? 1 : 0;
        // Loaded data is marked dirty, so the next sync or save rewrites it in the current format.
        dirty = true;
    }
}
