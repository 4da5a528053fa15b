package dev.solbevan.mo_mana.mana;

import dev.solbevan.mo_mana.compat.ManaCompat;
import dev.solbevan.mo_mana.compat.RpgManaAttributes;
import dev.solbevan.mo_mana.config.MoManaConfig;

import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1324;
import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_6880;

import org.jetbrains.annotations.Nullable;

/**
 * One living entity's mana pool. The pool may run below zero into debt, down to the maximum debt;
 * the pool's sizes come from the entity's attributes (see {@link ManaAttributes}), whose player
 * base values follow the config's {@code mana.default*}. Saved under {@code MoManaData}.
 */
public final class ManaData {

    private static final String NBT_KEY = "MoManaData";

    private final class_1309 entity;
    /** NaN until first read, when the pool starts full. */
    private double currentMana = Double.NaN;
    private boolean infiniteMana;
    /** Ticks left before regeneration resumes after a spend. */
    private int regenDelay;
    private boolean dirty = true;
    /** The pool sizes last sent; a change (a tattoo, a reloaded config) is sent too. */
    private double[] sentSizes = new double[0];

    public ManaData(class_1309 entity) {
        this.entity = entity;
    }

    // --- pool sizes ---------------------------------------------------------

    public double getMaxMana() {
        return attribute(poolAttribute(RpgManaAttributes.mana(), ManaAttributes.maxMana()),
                config().defaultMaxMana);
    }

    public double getRegenPerSecond() {
        return attribute(poolAttribute(RpgManaAttributes.manaRegen(), ManaAttributes.manaRegen()),
                config().defaultManaRegenPerSecond);
    }

    /** How far below zero the pool may go. None when overdraw is impossible. */
    public double getMaxManaDebt() {
        if (ManaCompat.overdrawImpossible()) return 0.0;
        return Math.max(0.0, scaleWithPool(attribute(ManaAttributes.maxManaDebt(), config().defaultMaxManaDebt)));
    }

    public double getManaEfficiency() {
        return attribute(ManaAttributes.manaEfficiency(), config().defaultManaEfficiency);
    }

    public double getCatastropheResistance() {
        return attribute(ManaAttributes.catastropheResistance(), config().defaultCatastropheResistance);
    }

    // --- current state ------------------------------------------------------

    public double getCurrentMana() {
        if (Double.isNaN(currentMana)) currentMana = getMaxMana();
        return currentMana;
    }

    public double getManaDebt() {
        return Math.max(0.0, -getCurrentMana());
    }

    /** The debt as a share of the maximum pool: 40 debt on a pool of 100 is 0.4. */
    public double getDebtSeverity() {
        return getManaDebt() / Math.max(1.0e-6, getMaxMana());
    }

    /** The most one cast may spend: what is left plus the room still open below zero. */
    public double getMaximumCastableMana() {
        return Math.max(0.0, getCurrentMana() + getMaxManaDebt());
    }

    public boolean isInfiniteMana() {
        return infiniteMana;
    }

    public void setInfiniteMana(boolean infinite) {
        if (infiniteMana != infinite) dirty = true;
        infiniteMana = infinite;
    }

    /** Sets the pool, kept between the maximum debt and the maximum. */
    public void setCurrentMana(double mana) {
        double clamped = Math.max(-getMaxManaDebt(), Math.min(getMaxMana(), mana));
        if (clamped != getCurrentMana()) dirty = true;
        currentMana = clamped;
    }

    /** Pays a cost; regeneration waits {@code mana.regenDelayTicksAfterCast} afterwards. Infinite pools pay nothing. */
    public void spend(double amount) {
        if (amount <= 0.0) return;
        regenDelay = Math.max(0, config().regenDelayTicksAfterCast);
        if (infiniteMana) return;
        setCurrentMana(getCurrentMana() - amount);
    }

    /** Adds (or, negative, drains) mana within the pool's bounds. */
    public void addMana(double amount) {
        setCurrentMana(getCurrentMana() + amount);
    }

    // --- lifecycle ----------------------------------------------------------

    /**
     * One server tick: regenerates a twentieth of the per-second rate (times
     * {@code mana.debtRegenMultiplier} while in debt) unless paused or just after a spend; an
     * infinite pool is kept full. A player's attribute bases follow the config.
     */
    public void tick(boolean paused) {
        if (entity instanceof class_1657) followConfigDefaults();
        double max = getMaxMana();
        double[] sizes = {max, getMaxManaDebt(), getRegenPerSecond(), getManaEfficiency()};
        if (!java.util.Arrays.equals(sizes, sentSizes)) {
            sentSizes = sizes;
            dirty = true;
        }
        if (infiniteMana) {
            setCurrentMana(max);
            return;
        }
        if (getCurrentMana() > max) setCurrentMana(max);
        if (regenDelay > 0) {
            regenDelay--;
            return;
        }
        if (paused || getCurrentMana() >= max) return;
        double rate = getRegenPerSecond() / 20.0;
        if (getCurrentMana() < 0.0) rate *= config().debtRegenMultiplier;
        setCurrentMana(getCurrentMana() + rate);
    }

    /** Death rules: a full pool when {@code mana.resetManaOnDeath}, otherwise {@code mana.manaOnDeath}. */
    public void onDeath() {
        regenDelay = 0;
        setCurrentMana(config().resetManaOnDeath ? getMaxMana() : config().manaOnDeath);
        dirty = true;
    }

    public void copyFrom(ManaData other) {
        currentMana = other.currentMana;
        infiniteMana = other.infiniteMana;
        regenDelay = other.regenDelay;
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
        nbt.method_10549("Current", getCurrentMana());
        nbt.method_10556("Infinite", infiniteMana);
        root.method_10566(NBT_KEY, nbt);
    }

    public void readNbt(class_2487 root) {
        // 10 = compound tag type
        if (!root.method_10573(NBT_KEY, 10)) return;
        class_2487 nbt = root.method_10562(NBT_KEY);
        currentMana = nbt.method_10574("Current");
        infiniteMana = nbt.method_10577("Infinite");
        dirty = true;
    }

    // --- helpers ------------------------------------------------------------

    private static MoManaConfig.Mana config() {
        return MoManaConfig.get().mana;
    }

    /** The RPG Mana attribute while mana is deferred to it and it exists, else the mod's own. */
    private static class_6880<class_1320> poolAttribute(@Nullable class_6880<class_1320> deferred,
                                                       class_6880<class_1320> own) {
        return ManaCompat.deferred() && deferred != null ? deferred : own;
    }

    /** The entity's value of an attribute, or the config default when it does not carry it. */
    private double attribute(class_6880<class_1320> attribute, double fallback) {
        class_1324 instance = entity.method_5996(attribute);
        return instance == null ? fallback : instance.method_6194();
    }

    /** A flat value scaled by the pool against {@code mana.poolScalingReferenceMaxMana}, when enabled. */
    private double scaleWithPool(double flat) {
        MoManaConfig.Mana cfg = config();
        if (!cfg.scaleFlatManaValuesWithPool || cfg.poolScalingReferenceMaxMana <= 0.0) return flat;
        return flat * getMaxMana() / cfg.poolScalingReferenceMaxMana;
    }

    /** Keeps a player's pool attribute bases on the config defaults, so a reloaded config applies. */
    private void followConfigDefaults() {
        MoManaConfig.Mana cfg = config();
        setBase(ManaAttributes.maxMana(), cfg.defaultMaxMana);
        setBase(ManaAttributes.manaRegen(), cfg.defaultManaRegenPerSecond);
        setBase(ManaAttributes.maxManaDebt(), cfg.defaultMaxManaDebt);
        setBase(ManaAttributes.manaEfficiency(), cfg.defaultManaEfficiency);
        setBase(ManaAttributes.catastropheResistance(), cfg.defaultCatastropheResistance);
    }

    private void setBase(class_6880<class_1320> attribute, double base) {
        class_1324 instance = entity.method_5996(attribute);
        if (instance != null && instance.method_6201() != base) instance.method_6192(base);
    }
}
