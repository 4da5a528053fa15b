package com.midadex.guardians;

import com.midadex.guardians.boss.champion.combat.net.AttackNetwork;
import com.midadex.guardians.command.GuardianDebugCommand;
import com.midadex.guardians.registry.ModEntities;
import com.midadex.guardians.registry.ModStructurePieceTypes;
import com.midadex.guardians.registry.ModStructurePlacements;
import com.midadex.guardians.registry.ModStructureProcessors;
import com.midadex.guardians.registry.ModStructureTypes;

import dev.architectury.event.events.common.CommandRegistrationEvent;
import dev.architectury.registry.CreativeTabRegistry;
import dev.architectury.registry.level.entity.EntityAttributeRegistry;
import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import net.minecraft.class_1761;
import net.minecraft.class_1799;
import net.minecraft.class_1935;
import net.minecraft.class_2561;
import net.minecraft.class_7924;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The common start of Trial Guardians, called by the loader's main entrypoint. It registers the
 * entity types, their default attributes and spawn eggs (shown in the mod's creative tab), the
 * structure piece, placement, processor and structure types, the debug command, and the champion's
 * swing payload.
 */
public final class TrialGuardians {
    public static final Logger LOGGER = LoggerFactory.getLogger("trial_guardians");

    private static final DeferredRegister<class_1761> TABS = DeferredRegister.create("trial_guardians", class_7924.field_44688);

    /** The creative tab holding the spawn eggs, with the first egg as its icon. */
    public static final RegistrySupplier<class_1761> TAB = TABS.register("trial_guardians",
            () -> CreativeTabRegistry.create(class_2561.method_43471("itemGroup.trial_guardians"),
                    () -> new class_1799(ModEntities.spawnEggs().get(0))));

    private static boolean initialised;

    private TrialGuardians() {
    }

    public static synchronized void init() {
        if (initialised) {
            return;
        }
        initialised = true;
        // The spawn eggs read the entity type fields, so the types come first.
        ModEntities.register();
        ModEntities.registerSpawnEggs();
        ModEntities.attributeBuilders().forEach((type, attributes) ->
                EntityAttributeRegistry.register(() -> type, () -> attributes));
        TABS.register();
        CreativeTabRegistry.append(TAB, ModEntities.spawnEggs().toArray(new class_1935[0]));

        ModStructurePieceTypes.register();
        ModStructurePlacements.register();
        ModStructureProcessors.register();
        ModStructureTypes.register();

        CommandRegistrationEvent.EVENT.register((dispatcher, registry, selection) ->
                GuardianDebugCommand.register(dispatcher));
        AttackNetwork.register();
        // The champion's attack prototypes need a champion to build them: the server registers them
        // when a champion's goals are built, the client when it first ticks one.
        LOGGER.info("[TrialGuardians] Initialised: {} spawn eggs", ModEntities.spawnEggs().size());
    }
}
