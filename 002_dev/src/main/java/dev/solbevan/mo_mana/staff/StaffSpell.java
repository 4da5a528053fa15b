package dev.solbevan.mo_mana.staff;

import dev.solbevan.mo_mana.item.SpellSchool;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

/**
 * A bespoke staff move for one spell school, driven through its press / charge / pulse /
 * release / end lifecycle. Dispatch is per school ({@link StaffSpells}).
 */
public interface StaffSpell {
    class_2960 id();

    SpellSchool school();
    ChargeProfile profile();

    /** Ticks of hold that reach full power; 0 by default. */
    default int maxChargeTicks() { return 0; }

    /** CHANNEL upkeep: the standard cost for channels, null for every other profile. */
    @Nullable default ChannelCost channelCost() {
        // Any profile other than CHANNEL returns null here, so callers must null-check before
        // charging upkeep.
        return profile() == ChargeProfile.CHANNEL ? ChannelCost.standard() : null;
    }

    /**
     * Game-tick cooldown to impose when a cast of this spell ends. Defaults to none.
     *
     * @param reason why the cast ended
     */
    default int cooldownTicks(StaffCast cast, StaffEndReason reason) { return 0; }

    /** Translated name under {@code staff_spell.<namespace>.<path>}. */
    default class_2561 displayName() {
        // The key is built from the id, so renaming a spell's namespace or path also changes which
        // translation it shows.
        return class_2561.method_43471("staff_spell." + id().method_12836() + "." + id().method_12832());
    }

    /** Tooltip lines; by default the single {@code .desc} key of the spell. */
    default List<class_2561> description() {
        return List.of(class_2561.method_43471("staff_spell." + id().method_12836() + "." + id().method_12832()
                + ".desc"));
    }

    /**
     * Lifecycle hooks default to no-ops; a spell overrides only the phases its profile uses.
     */
    default void onPress(StaffCast cast) {}

    /** Every held tick. */
    default void onChargeTick(StaffCast cast) {}

    /** CHANNEL only: one call per pulse, {@code pulseIndex} counting from 0. */
    default void onPulse(StaffCast cast, int pulseIndex) {}

    default void onRelease(StaffCast cast) {}

    /**
     * Called once when the cast concludes, with the reason from StaffEndReason.
     */
    default void onEnd(StaffCast cast, StaffEndReason reason) {}
}
