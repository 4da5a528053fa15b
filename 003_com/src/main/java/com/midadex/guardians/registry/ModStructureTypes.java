package com.midadex.guardians.registry;

import com.midadex.guardians.TrialGuardians;
import com.midadex.guardians.worldgen.structure.ChimeraStructure;
import com.midadex.guardians.worldgen.structure.HydraLairStructure;
import com.midadex.guardians.worldgen.structure.MinotaurStructure;
import com.midadex.guardians.worldgen.structure.PhoenixStructure;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7151;
import net.minecraft.class_7923;

/**
 * Registers the four structure types. A structure JSON names one of these ids as its "type", and
 * the paired CODEC reads the rest of that JSON object.
 */
public final class ModStructureTypes {

    public static final class_7151<HydraLairStructure> HYDRA =
            class_2378.method_10230(class_7923.field_41147,
                    class_2960.method_60655("trial_guardians", "hydra"),
                    () -> HydraLairStructure.CODEC);

    public static final class_7151<PhoenixStructure> PHOENIX =
            class_2378.method_10230(class_7923.field_41147,
                    class_2960.method_60655("trial_guardians", "phoenix"),
                    () -> PhoenixStructure.CODEC);

    public static final class_7151<MinotaurStructure> MINOTAUR =
            class_2378.method_10230(class_7923.field_41147,
                    class_2960.method_60655("trial_guardians", "minotaur"),
                    () -> MinotaurStructure.CODEC);

    public static final class_7151<ChimeraStructure> CHIMERA =
            class_2378.method_10230(class_7923.field_41147,
                    class_2960.method_60655("trial_guardians", "chimera"),
                    () -> ChimeraStructure.CODEC);

    /** Forces class initialization so the static registrations run. */
    public static void register() {
        TrialGuardians.LOGGER.debug("[TrialGuardians] Structure types registered.");
    }

    private ModStructureTypes() {}
}
