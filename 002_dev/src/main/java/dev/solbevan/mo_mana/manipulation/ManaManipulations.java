/*
 * Creates the seven manipulation singletons in static field initialisers, so each one is
 * registered when the class first loads. Calling the empty register() is what forces that load.
 * Registry order follows field order: ignite, extract, destabilize, liquefy, condense, mobilize,
 * project.
 */
package dev.solbevan.mo_mana.manipulation;

/** The seven manipulations; loading the class registers them. */
public final class ManaManipulations {
    /**
     * Static fields initialise in declaration order, so IGNITE becomes the first value returned by
     * ManaManipulationRegistry.all().
     */
    public static final IgniteManipulation IGNITE = ManaManipulationRegistry.register(new IgniteManipulation());
    public static final ExtractManipulation EXTRACT = ManaManipulationRegistry.register(new ExtractManipulation());
    public static final DestabilizeManipulation DESTABILIZE =
            ManaManipulationRegistry.register(new DestabilizeManipulation());
    public static final LiquefyManipulation LIQUEFY = ManaManipulationRegistry.register(new LiquefyManipulation());
    public static final CondenseManipulation CONDENSE = ManaManipulationRegistry.register(new CondenseManipulation());
    public static final MobilizeManipulation MOBILIZE = ManaManipulationRegistry.register(new MobilizeManipulation());
    public static final ProjectManipulation PROJECT = ManaManipulationRegistry.register(new ProjectManipulation());

    private ManaManipulations() {
    }

    /** Touching the class registers every manipulation. */
    public static void register() {
    }
}
