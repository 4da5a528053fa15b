/*
 * Startup wiring for the mod, run through the static init method. Init loads configuration and
 * then registers, in a fixed order, attributes, sounds, content, blocks, loot and trades, spell
 * forms, runes, wizards, staff spells, networking and lifecycle hooks. After that it attaches
 * per-level passes to every server level tick and clears per-level state when a level unloads. It
 * ends by adding commands, logging a warning when the mana compat layer rules out debt, and
 * logging the registry sizes.
 */
package dev.solbevan.mo_mana;

import dev.architectury.event.events.common.CommandRegistrationEvent;
import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.solbevan.mo_mana.block.ModBlocks;
import dev.solbevan.mo_mana.command.MoManaCommand;
import dev.solbevan.mo_mana.compat.ManaCompat;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.ModEntities;
import dev.solbevan.mo_mana.entity.WizardSpawns;
import dev.solbevan.mo_mana.form.SpellFormRegistry;
import dev.solbevan.mo_mana.form.SpellForms;
import dev.solbevan.mo_mana.ground.CloudTicker;
import dev.solbevan.mo_mana.ground.GroundEffects;
import dev.solbevan.mo_mana.ground.GroundTicker;
import dev.solbevan.mo_mana.item.ModItems;
import dev.solbevan.mo_mana.item.RunegraftLoot;
import dev.solbevan.mo_mana.item.StaffLoot;
import dev.solbevan.mo_mana.item.TattooLoot;
import dev.solbevan.mo_mana.item.TattooTrades;
import dev.solbevan.mo_mana.item.Tattoos;
import dev.solbevan.mo_mana.mana.ManaAttributes;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.manipulation.ManaManipulationRegistry;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;
import dev.solbevan.mo_mana.network.MoManaNetworking;
import dev.solbevan.mo_mana.recipe.ModRecipes;
import dev.solbevan.mo_mana.rune.RuneAdvancements;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;
import dev.solbevan.mo_mana.rune.RuneDefinitions;
import dev.solbevan.mo_mana.rune.RuneKnowledgeManager;
import dev.solbevan.mo_mana.rune.RunePatternRegistry;
import dev.solbevan.mo_mana.runespell.RuneSpellServer;
import dev.solbevan.mo_mana.sound.ModSounds;
import dev.solbevan.mo_mana.spell.FrostRush;
import dev.solbevan.mo_mana.spell.SignatureSpells;
import dev.solbevan.mo_mana.spell.SpellBehaviourRegistry;
import dev.solbevan.mo_mana.spell.SpellExplosions;
import dev.solbevan.mo_mana.staff.ModStaffSpells;
import dev.solbevan.mo_mana.world.ConjuredStructureManager;
import dev.solbevan.mo_mana.world.DripstoneStorms;

public final class MoManaMod {
    /**
     * The private constructor keeps the class from being created; it holds only the static init
     * entry point.
     */
    private MoManaMod() {}

    /**
     * Init returns nothing. Its effects are the registrations and listeners it installs and the
     * one or two log lines at the end.
     */
    public static void init() {
        // Config first, before the registrations below.
        MoManaConfig.load();
        // Attributes

        ManaAttributes.register();

        // Sounds and explosions
        ModSounds.register();
        SpellExplosions.register();

        // Content
        ModEntities.register();
        ModItems.register();
        ModRecipes.register();
        ManaManipulations.register();

        // Blocks
        ModBlocks.register();

        // Loot and trades
        TattooLoot.register();
        RunegraftLoot.register();
        StaffLoot.register();
        TattooTrades.register();

        // Spell forms, runes, wizards and staff spells
        SpellForms.register();
        // Rune definitions are registered before the built-in rune patterns. Both come before the
        // networking and rune lifecycle hooks further down in this sequence.
        RuneDefinitions.register();
        RunePatternRegistry.registerBuiltins();
        WizardSpawns.register();
        SignatureSpells.register();
        ModStaffSpells.register();
        // Staff spells take two calls, one for registration and a separate one for their lifecycle
        // hooks.
        ModStaffSpells.registerLifecycleHooks();
        MoManaNetworking.registerCommon();

        // Lifecycle hooks
        ManaManager.registerLifecycleHooks();
        RuneKnowledgeManager.registerLifecycleHooks();
        RuneAdvancements.registerLifecycleHooks();
        Tattoos.registerLifecycleHooks();
        RuneSpellServer.registerLifecycleHooks();

        // Per-tick ground, cloud, storm and frost passes.
        TickEvent.SERVER_LEVEL_POST.register(level -> {
            // Runs after each server level's own tick, once per level per tick. The five passes
            // always run in this order and all receive the same level.
            GroundEffects.tick(level);
            CloudTicker.tick(level);
            GroundTicker.tick(level);
            DripstoneStorms.tick(level);
            FrostRush.tick(level);
        });
        // Drop per-level effect state when a level unloads.
        LifecycleEvent.SERVER_LEVEL_UNLOAD.register(level -> {
            // Only these three passes have their per-level state dropped on unload. CloudTicker
            // and GroundTicker have no clear call in this hook.
            GroundEffects.clear(level);
            DripstoneStorms.clear(level);
            FrostRush.clear(level);
        });
        // The conjured structure manager installs its own tick hook rather than joining the shared
        // level-tick lambda above.
        dev.solbevan.mo_mana.world.ConjuredStructureManager.registerTickHook();

        // Commands
        CommandRegistrationEvent.EVENT.register(MoManaCommand::register);

        // Warn once when the mana compat layer rules out mana debt.
        if (ManaCompat.overdrawImpossible()) {
            MoMana.LOGGER.warn(
                "RPGMana is deferring to Iron's Spells 'n Spellbooks, which requires a spell's full cost up "
                + "front. No cast can reach mana debt, so overdraw and catastrophe will never occur.");
        }

        // The sizes are read only after every register call above has run. The first placeholder
        // takes the fixed display name, and the other four take the manipulation, form, rune and
        // signature-route counts in that order.
        MoMana.LOGGER.info("{} initialised: {} manipulations, {} forms, {} runes, {} signature routes.",
                "Mo' Mana (Mo' Problems)",
                ManaManipulationRegistry.all().size(), SpellFormRegistry.all().size(),
                RuneDefinitionRegistry.all().size(), SpellBehaviourRegistry.size());
    }
}
