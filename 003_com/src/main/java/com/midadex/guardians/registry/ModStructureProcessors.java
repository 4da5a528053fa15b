package com.midadex.guardians.registry;

import com.midadex.guardians.TrialGuardians;
import com.midadex.guardians.worldgen.processor.LavaPitProcessor;
import com.midadex.guardians.worldgen.processor.WaterPitProcessor;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3828;
import net.minecraft.class_7923;

/**
 * Registers custom structure processors used by trial structures: the
 * water pit and lava pit processors.
 */
public final class ModStructureProcessors {


    /**
     * Both processors register when the class initializes, under trial_guardians:water_pit and
     * trial_guardians:lava_pit, each paired with its own CODEC.
     */
    public static final class_3828<WaterPitProcessor> WATER_PIT =
            class_2378.method_10230(class_7923.field_41161,
                    class_2960.method_60655("trial_guardians", "water_pit"),
                    () -> WaterPitProcessor.CODEC);

    public static final class_3828<LavaPitProcessor> LAVA_PIT =
            class_2378.method_10230(class_7923.field_41161,
                    class_2960.method_60655("trial_guardians", "lava_pit"),
                    () -> LavaPitProcessor.CODEC);

    /** Forces class initialization so the static registrations run. */
    public static void register() {
        // The only reason to call this is that it initializes the class, so the fields above
        // register.
        TrialGuardians.LOGGER.debug("[TrialGuardians] Structure processors registered.");
    }

    private ModStructureProcessors() {}
}
