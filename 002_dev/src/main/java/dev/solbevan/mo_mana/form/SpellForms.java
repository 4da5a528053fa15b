package dev.solbevan.mo_mana.form;

/**
 * Form instances and their registrations, in declaration order.
 */
public final class SpellForms {

    /**
     * Declaration order is registration order, and all() lists forms in this order.
     */
    public static final SummonForm  SUMMON     = SpellFormRegistry.register(new SummonForm());
    public static final ProjectileForm PROJECTILE = SpellFormRegistry.register(new ProjectileForm());
    public static final NovaForm    NOVA       = SpellFormRegistry.register(new NovaForm());
    public static final BlastForm   BLAST      = SpellFormRegistry.register(new BlastForm());
    // Hidden from the listing; registered last.
    public static final PointForm   POINT      = SpellFormRegistry.registerHidden(new PointForm());

    private SpellForms() {
    }

    /** Touching the class is enough to instantiate and register every form. */
    public static void register() {
    }
}
