package dev.solbevan.mo_mana.staff;

/**
 * Registers the staff spells and their server lifecycle hooks.
 */
public final class ModStaffSpells {

    private ModStaffSpells() {}

    /**
     * Each spell is registered once here; a spell is created once and reused across casts.
     */
    public static void register() {
        StaffSpells.register(new Fireball());
        StaffSpells.register(new Waterbending());
        StaffSpells.register(new Boulder());
        StaffSpells.register(new Freeze());
        StaffSpells.register(new ChainLightning());
        StaffSpells.register(new Launch());
        StaffSpells.register(new Torrent());
    }

    /** Server tick and shutdown hooks for spells that keep state between ticks. */
    public static void registerLifecycleHooks() {
        // Each hook adds a server-tick sweep and a shutdown clear, so this should be called once
        // per startup.
        FreezeLocks.registerLifecycleHooks();
        ChainLightning.registerLifecycleHooks();
        Launch.registerLifecycleHooks();
        Manaburn.registerLifecycleHooks();
    }
}
