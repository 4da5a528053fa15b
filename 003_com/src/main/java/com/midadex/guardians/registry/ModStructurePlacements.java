/*
 * Registers three structure placement types in field_41145 under trial_guardians ids, each as a
 * supplier returning the CODEC of its placement class. The static final initializers run once, in
 * declaration order, when the class is first initialized, which calling register() triggers.
 */
package com.midadex.guardians.registry;

import com.midadex.guardians.TrialGuardians;
import com.midadex.guardians.worldgen.placement.HydraPlacement;
import com.midadex.guardians.worldgen.placement.MinotaurPlacement;
import com.midadex.guardians.worldgen.placement.PhoenixPlacement;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_6875;
import net.minecraft.class_7923;

/**
 * Registers custom structure placement types used by the trial structures.
 */
public final class ModStructurePlacements {


    /**
     * Ids follow the pattern boss name plus "_placement"; the chimera has no placement among these
     * three.
     */
    public static final class_6875<HydraPlacement> HYDRA_PLACEMENT =
            class_2378.method_10230(class_7923.field_41145,
                    class_2960.method_60655("trial_guardians", "hydra_placement"),
                    () -> HydraPlacement.CODEC);

    public static final class_6875<PhoenixPlacement> PHOENIX_PLACEMENT =
            class_2378.method_10230(class_7923.field_41145,
                    class_2960.method_60655("trial_guardians", "phoenix_placement"),
                    () -> PhoenixPlacement.CODEC);

    public static final class_6875<MinotaurPlacement> MINOTAUR_PLACEMENT =
            class_2378.method_10230(class_7923.field_41145,
                    class_2960.method_60655("trial_guardians", "minotaur_placement"),
                    () -> MinotaurPlacement.CODEC);



    /** Forces class initialization so the static registrations run. */
    public static void register() {
        // Only logs; the registrations already ran during class initialization, so repeated calls
        // register nothing new.
        TrialGuardians.LOGGER.debug("[TrialGuardians] Structure placements registered.");
    }

    private ModStructurePlacements() {}
}
