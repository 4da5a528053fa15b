/*
 * Plays mo_mana's server features through the host game. Each test sends commands or host actions
 * such as give, use, look and tick, then checks chat replies, mana, rune knowledge, entities,
 * ground fields and the client's state. A static listener records the damage source of every
 * living death in DEATHS; the per-family cast test reads it for the damage type. Tests start from
 * GameTest's reset, and the family loop calls reset itself between families.
 */
package dev.solbevan.mo_mana;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.architectury.event.EventResult;
import dev.architectury.event.events.common.EntityEvent;
import dev.architectury.platform.Platform;
import dev.solbevan.mo_mana.advancement.ModAdvancements;
import dev.solbevan.mo_mana.casting.ServerCastingManager;
import dev.solbevan.mo_mana.catastrophe.CatastropheResult;
import dev.solbevan.mo_mana.client.ClientManaState;
import dev.solbevan.mo_mana.client.Play;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.effect.ManaAfflicted;
import dev.solbevan.mo_mana.entity.ConjuredEntity;
import dev.solbevan.mo_mana.entity.SpellProjectileEntity;
import dev.solbevan.mo_mana.form.SpellForms;
import dev.solbevan.mo_mana.ground.GroundEffectType;
import dev.solbevan.mo_mana.ground.GroundEffects;
import dev.solbevan.mo_mana.ground.GroundField;
import dev.solbevan.mo_mana.item.ModComponents;
import dev.solbevan.mo_mana.item.Runegraft;
import dev.solbevan.mo_mana.item.RunegraftTier;
import dev.solbevan.mo_mana.item.SpellSchool;
import dev.solbevan.mo_mana.item.Tattoos;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;
import dev.solbevan.mo_mana.rune.RuneDefinitions;
import dev.solbevan.mo_mana.rune.RuneKnowledge;
import dev.solbevan.mo_mana.rune.RuneKnowledgeManager;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.StreamSupport;
import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_9334;
import org.junit.jupiter.api.Test;

/** mo_mana's server jobs played through the host: mana, runes, spells and tattoos, config, casts, items, summons, wizards, ground. */
class JobsTest extends GameTest {
    /**
     * Shared by all test instances and filled by the listener below; a test must clear it before
     * reading index 0 as its own kill.
     */
    private static final List<class_1282> DEATHS = new ArrayList<>();

    static {
        // Registered once when the class loads rather than in the constructor, so the new instance
        // made for each test adds no second listener; pass lets the death go ahead.
        EntityEvent.LIVING_DEATH.register((entity, source) -> {
            DEATHS.add(source);
            return EventResult.pass();
        });
    }

    JobsTest() throws Exception {
    }

    /**
     * Reads the affliction through the ManaAfflicted interface the mob is cast to, under the
     * family's mo_mana id.
     */
    private boolean afflicted(class_1309 mob, String family) {
        return ((ManaAfflicted) mob).mo_mana$hasAffliction(MoMana.id(family));
    }

    private List<GroundEffectType> fields() {
        return GroundEffects.fields(world).stream().map(GroundField::type).toList();
    }

    /**
     * A snapshot of the world's entities of that class, taken at the moment of the call.
     */
    private <T> List<T> all(Class<T> type) {
        return StreamSupport.stream(world.method_18112().spliterator(), false).filter(type::isInstance).map(type::cast).toList();
    }

    @Test
    void queryShowsThePoolAndInfiniteFillsItAndKeepsItFull() throws Exception {
        // A full pool shows castable 180, that is current mana plus 80.
        assertEquals(List.of("Player: mana 100.0 / 100, debt 0.0, castable 180, catastrophe chance 0.0%"), chat("/mo_mana query"));
        mana().setCurrentMana(-40);
        // At −40 the debt is 40 and castable is −40 + 80 = 40; the chance is 1 −
        // exp(−(0.4/0.8)^2.2) ≈ 19.6%, the same curve asserted in the cast test.
        assertEquals(List.of("Player: mana -40.0 / 100, debt 40.0, castable 40, catastrophe chance 19.6%"), chat("/mo_mana query @a"));
        assertEquals(List.of("Your mana is infinite.", "Player now has infinite mana."), chat("/mo_mana infinite @s"));
        // Even a 150 cast leaves an infinite pool full after a tick.
        chat("/mo_mana cast ignite nova 150");
        game.run("tick");
        assertEquals(List.of("Player: mana 100.0 / 100, debt 0.0, castable 180, catastrophe chance 0.0% (infinite)"), chat("/mo_mana query"));
        assertEquals(List.of("Your mana is no longer infinite.", "Player no longer has infinite mana."), chat("/mo_mana infinite @s false"));
    }

    @Test
    void runesAreUnlockedLockedListedSeededAndKeptThroughSaveAndLoad() throws Exception {
        // Unlocking the bare family name shows all three tiers, ABC, in the list below.
        assertTrue(chat("/mo_mana runes unlock @s ignite").containsAll(List.of("You learned Ignite.", "Unlocked ignite for 1 players.")));
        chat("/mo_mana runes progress @s extract practice 7");
        // Sets wizard-kill progress for the same family the practice count above set.
        assertEquals(List.of("Set extract progress for 1 players."), chat("/mo_mana runes progress @s extract wizards 2"));
        List<String> list = chat("/mo_mana runes list");
        // Seven families are known from the starting runes; only ignite is complete.
        assertEquals("Families known: 7, complete: 1", list.get(0));
        // For extract, B counts practice casts (7 of 100) and C counts wizard deaths (2 of 3).
        assertTrue(list.containsAll(List.of("[ABC] Ignite  ignite  B 0/100  C 0/3", "[A--] Extract  extract  B 7/100  C 2/3")), list.toString());
        assertEquals(List.of("Unknown rune: nonsense"), chat("/mo_mana runes unlock @s nonsense"));

        // Quit and start again: the knowledge comes back from the player's saved file.
        restart(false);
        RuneKnowledge kept = RuneKnowledgeManager.of(player);
        assertTrue(kept.knowsRune(RuneDefinitions.IGNITE));
        assertEquals(List.of(7, 2), List.of(kept.progressOrEmpty(ManaManipulations.EXTRACT).practiceCasts(),
                kept.progressOrEmpty(ManaManipulations.EXTRACT).wizardDeaths()));

        // Locking ignite_b alone leaves ignite at A only; the list below shows C gone as well.
        assertEquals(List.of("Locked ignite_b for 1 players."), chat("/mo_mana runes lock @s ignite_b"));
        chat("/mo_mana runes progress @s extract reset");
        assertTrue(chat("/mo_mana runes list @s").containsAll(List.of("[A--] Ignite  ignite  B 0/100  C 0/3",
                "[A--] Extract  extract  B 0/100  C 0/3")));
        // A newcomer, the first start in a new directory, is seeded with the starting runes.
        restart(true);
        // The seeded starting runes are the seven A tiers, in family order.
        assertEquals(List.of("ignite_a", "extract_a", "destabilize_a", "liquefy_a", "condense_a", "mobilize_a", "project_a"),
                RuneKnowledgeManager.of(player).knownRunes().stream().map(rune -> rune.id().method_12832()).toList());
    }

    @Test
    void spellsAndTattoosAreListedAndOwnTattoosHidden() throws Exception {
        List<String> ignite = chat("/mo_mana spells ignite");
        assertEquals(List.of("Ignite  sets alight", "  Tier I", "      SUMMON     Ignite Summon I", "    * PROJECTILE Ignite Projectile I"),
                ignite.subList(0, 4));
        // Each family lists 12 spells, and all seven together give 84.
        assertEquals("12 spells.", ignite.get(ignite.size() - 1));
        List<String> all = chat("/mo_mana spells all");
        assertEquals("84 spells.", all.get(all.size() - 1));
        assertEquals(List.of("Unknown rune: nonsense"), chat("/mo_mana spells nonsense"));
        game.run("give mo_mana:tattoo_of_wards");
        game.run("use");
        // One wards tattoo uses one of 32 places.
        assertEquals(List.of("Player: 1 of 32 tattoo places used", "  Wards x1: +5% of +20%"), chat("/mo_mana tattoos @s"));
        // With no argument the command hides the player's own tattoos; true shows them again.
        assertEquals(List.of("Your own tattoos are now hidden from you."), chat("/mo_mana showOwnTattoos"));
        assertEquals(List.of("Your own tattoos are now visible to you."), chat("/mo_mana showOwnTattoos true"));
        assertEquals(false, Tattoos.of(player).isHidden());
    }

    @Test
    void configIsWrittenOnFirstStartReloadedResetAndSynced() throws Exception {
        Path file = Platform.getConfigFolder().resolve("mo_mana.json");
        String shipped = Files.readString(file);
        // The first start wrote the default file: configVersion 10 and defaultMaxMana 100.
        assertTrue(shipped.contains("\"configVersion\": 10") && shipped.contains("\"defaultMaxMana\": 100.0"), shipped);
        assertEquals(List.of("Config reloaded and sent to 1 players."), TestGame.config("defaultMaxMana", "150.0"));
        // A tick carries the reloaded config to the client, which only then shows 150.
        game.run("tick");
        assertTrue(MoManaConfig.isServerAuthoritative(), "the client took the server's config");
        assertEquals(150, ClientManaState.max());
        // The test resets the config itself; GameTest's reset would otherwise do it because
        // defaultMaxMana is not 100.
        assertEquals(List.of("Config reset to defaults and sent to 1 players."), chat("/mo_mana config reset"));
        game.run("tick");
        assertEquals(100, ClientManaState.max());
        assertTrue(Files.readString(file).contains("\"defaultMaxMana\": 100.0"));
    }

    @Test
    void eachFamilyCastAtAPigHitsItWithItsDamageAndAffliction() throws Exception {
        for (String family : FAMILIES) {
            // Infinite mana is turned on again each round, because reset at the end of the last
            // round turned it off.
            game.run("/mo_mana infinite @s");
            class_1309 pig = summon("minecraft:pig", 0.5, 4.5);
            // At 1 health any damaging hit kills the pig and records its death source; extract's
            // pig is also set burning to check that it is put out.
            pig.method_6033(1);
            pig.method_20803(family.equals("extract") ? 99 : 0);
            game.run("look 0.5 64.45 4.5");
            // Cleared so DEATHS.get(0) below is this pig's death.
            DEATHS.clear();
            assertTrue(chat("/mo_mana cast " + family + " projectile").get(0).startsWith("Cast "));
            until(10, () -> afflicted(pig, family));
            assertTrue(!family.equals("extract") || pig.method_20802() == 0, "extract puts a burning target out");
            if (family.equals("liquefy") || family.equals("mobilize")) {
                // The pig stands along +z from the player, so a push shows as z speed above 0.4
                // instead of a death.
                assertTrue(pig.method_18798().field_1350 > 0.4, family + " pushes rather than strikes");
            } else {
                // The death's damage type is keyed by the family's own mo_mana id.
                assertTrue(DEATHS.get(0).method_49708(class_5321.method_29179(class_7924.field_42534, MoMana.id(family))), family);
            }
            assertTrue(game.lastFrame.keySet().stream().anyMatch(layer -> layer.startsWith("atlasvfx")), "the client draws it");
            // Only ignite leaves ground behind, one burning field.
            assertEquals(family.equals("ignite") ? List.of(GroundEffectType.BURNING) : List.of(), fields(), family);
            // Called by hand because the @AfterEach reset runs only once, after the whole loop.
            reset();
        }
        assertEquals(List.of("Unknown rune: nonsense"), chat("/mo_mana cast nonsense"));
        assertEquals(List.of("The cast was refused: UNKNOWN_FORM."), chat("/mo_mana cast ignite sideways"));
    }

    @Test
    void aCastSpendsManaOnePastThePoolRollsACatastropheAndTierThreeCastsTheSignature() throws Exception {
        // Cast as /mo_mana cast does, to read the catastrophe roll that the command does not show.
        CatastropheResult rolled = ServerCastingManager.adminCast(player, RuneDefinitions.EXTRACT, SpellForms.NOVA, 10).catastrophe();
        // From 100 the pool ends at −20, so the cast took 120 even though only 10 was asked for.
        assertEquals(-20, mana().getCurrentMana(), 1e-9, "a composed spell commits at least 120");
        // A debt of 20 in a pool of 100 is 0.2, which gives a chance of 1 − exp(−(0.2/0.8)^2.2).
        assertEquals(1 - Math.exp(-Math.pow(0.2 / 0.8, 2.2)), rolled.chance(), 1e-9);
        // This config change stays until GameTest's reset sees defaultMaxMana at 600 and resets
        // it.
        TestGame.config("defaultMaxMana", "600.0");
        game.run("/mo_mana infinite @s");
        game.run("look 0.5 64 8.5");
        chat("/mo_mana cast ignite blast 200");
        assertEquals(List.of(), all(SpellProjectileEntity.class), "a plain blast at tier II");
        chat("/mo_mana cast ignite blast 500");
        // The player stands at y 64, so a projectile above 90 was made high over the target and is
        // falling onto it.
        assertTrue(all(SpellProjectileEntity.class).get(0).method_23318() > 90, "a meteor falls at tier III");
    }

    @Test
    void manaRegeneratesIsSyncedMarksAnEmptyPoolAndFollowsDeathAndRespawn() throws Exception {
        mana().setCurrentMana(-10);
        game.run("tick 21");
        double before = mana().getCurrentMana();
        game.run("tick 20");
        // Over 20 ticks the pool rises by exactly 4.
        assertEquals(before + 4, mana().getCurrentMana(), 1e-9, "4 mana a second");
        assertEquals(mana().getCurrentMana(), ClientManaState.current(), 1e-9);
        // Falling below zero mana earns the MANALESS_BEHAVIOR advancement.
        assertTrue(player.method_14236().method_12882(player.field_13995.method_3851()
                .method_12896(ModAdvancements.MANALESS_BEHAVIOR)).method_740());
        // Killed, the player respawns: a new player who keeps its runes and whose emptied pool the death rules refill.
        chat("/mo_mana runes unlock @s ignite");
        mana().setCurrentMana(-10);
        // 100 damage kills the player.
        player.method_5643(world.method_48963().method_48831(), 100);
        assertTrue(game.run("tick").contains("[chat] Player died"));
        // Respawning gives a new server player object, so the field is read again.
        player = game.serverPlayer;
        // The new player's pool is full with no debt, although it died at −10.
        assertEquals(List.of("Player: mana 100.0 / 100, debt 0.0, castable 180, catastrophe chance 0.0%"), chat("/mo_mana query"));
        assertEquals(100, ClientManaState.current(), 1e-9);
        assertTrue(chat("/mo_mana runes list").contains("[ABC] Ignite  ignite  B 0/100  C 0/3"));
    }

    @Test
    void aPotionRestoresManaATattooIsAppliedAndCountedAndTheOtherItemsCarryTheirComponents() throws Exception {
        mana().setCurrentMana(-50);
        game.run("give mo_mana:lesser_potion_of_mana");
        assertTrue(game.run("use 40").contains("[action bar] Restored 80 mana."));
        // −50 + 80 = 30, and regeneration during the use can only add to that.
        assertTrue(mana().getCurrentMana() >= 30, "restored 80, then regenerates");
        game.run("give mo_mana:tattoo_of_attunement 2");
        List<String> used = game.run("use 40");
        // Only one of the two attunement tattoos is applied by this use.
        assertTrue(used.containsAll(List.of("[chat] Attunement taken: now +100.", "[action bar] Tattoo places: 1 of 32 used.")), used.toString());
        // The pool grows from 100 to 200 with the +100 from attunement.
        assertEquals(200, mana().getMaxMana(), 1e-9, "a wider pool");
        // The staff is given last, so it is the held item that the next lines read.
        for (String item : List.of("runegraft_of_ignite", "greater_runegraft_of_project", "manaweave_hood", "manaweave_boots",
                "tattoo_of_annulment", "tattoo_of_rebirth", "staff_of_ignite")) {
            assertEquals(List.of("[host] Holding 1 mo_mana:" + item), game.run("give mo_mana:" + item));
        }
        game.run("tick");
        class_1799 staff = player.method_6047();
        assertTrue(staff.method_57824(class_9334.field_49636) != null, "held, it grants its school's spell power");
        assertEquals(List.of("[action bar] Runegraft of Ignite is cut into Staff of Ignite."), game.run("apply mo_mana:runegraft_of_ignite"));
        // The staff now carries the runegraft as a component.
        assertEquals(List.of(new Runegraft(SpellSchool.IGNITE, RunegraftTier.RUNEGRAFT)), staff.method_57824(ModComponents.RUNEGRAFTS.get()));
        // Woven on the smithing table with an iron chestplate, a robe has its armour, and used, the robe is put on.
        game.run("smith mo_mana:starweavers_needle mo_mana:manaweave_robe minecraft:iron_chestplate");
        game.run("use");
        // The woven robe gives 6 armour once it is worn.
        assertEquals(6, player.method_45325(class_5134.field_23724), 1e-9);
    }

    @Test
    void aSummonFollowsDefendsHoldsAndIsDismissedWhenItsTimeEnds() throws Exception {
        game.run("/mo_mana infinite @s");
        chat("/mo_mana cast ignite summon");
        ConjuredEntity unit = all(ConjuredEntity.class).get(0);
        // The player moves 16 blocks away, and the summon must follow it to within 4 blocks.
        put(16.5, 0.5);
        until(100, () -> unit.method_5739(player) < 4);
        class_1309 pig = summon("minecraft:pig", 16.5, -4.5);
        // The hit is credited to the pig, so the summon defends the player by killing that pig.
        player.method_5643(world.method_48963().method_48812(pig), 1);
        until(200, pig::method_29504);
        // Ordered to hold on the order pad, which the compose key opens on one's own summon.
        game.run("look " + unit.method_23317() + " " + (unit.method_23318() + 0.5) + " " + unit.method_23321());
        game.run("key compose_spell");
        assertTrue(Play.draw(Play.glyph("order/hold")).contains("[action bar] Hold: 1 summons obey."));
        class_243 held = unit.method_19538();
        put(-16.5, 0.5);
        game.run("tick 60");
        // After 60 ticks with the player 33 blocks away, the unit has moved less than 1.5 blocks.
        assertTrue(unit.method_19538().method_1022(held) < 1.5, "it holds its ground");
        // The unit is removed once its time runs out, within 600 ticks.
        until(600, unit::method_31481);
    }

    @Test
    void aWizardKeepsItsDistanceCastsAtThePlayerAndCreditsRuneProgressWhenKilled() throws Exception {
        class_1309 wizard = summon("mo_mana:wizard", 0.5, 7.5);
        double[] nearest = {99};
        // Records the closest the wizard came until its spell first hurts the player.
        until(300, () -> {
            nearest[0] = Math.min(nearest[0], wizard.method_5739(player));
            return player.method_6032() < 20;
        });
        assertTrue(nearest[0] > 5, "kept " + nearest[0] + " blocks away");
        player.method_6033(20);
        // Unlocks ignite_b, and the wizard's death below counts toward ignite's C tier, shown as
        // 1/3.
        chat("/mo_mana runes unlock @s ignite_b");
        game.run("/mo_mana infinite @s");
        wizard.method_6033(1);
        // At 1 health and 2 blocks in front of the player, the wizard dies to the nova.
        wizard.method_5814(0.5, 64, 2.5);
        chat("/mo_mana cast ignite nova");
        until(20, wizard::method_29504);
        assertTrue(chat("/mo_mana runes list").contains("[AB-] Ignite  ignite  B 0/100  C 1/3"));
    }

    @Test
    void burningWetAndEnergizedGroundActOnWhatStandsThereAndADripstoneWaveRisesAndFalls() throws Exception {
        TestGame.config("defaultMaxMana", "600.0");
        game.run("/mo_mana infinite @s");
        game.run("look 0.5 64 6.5");
        chat("/mo_mana cast ignite blast 150");
        // The pig is summoned after the blast, so fire and affliction reach it from the burning
        // ground.
        class_1309 pig = summon("minecraft:pig", 0.5, 6.5);
        until(40, () -> pig.method_20802() > 0 && afflicted(pig, "ignite"));
        chat("/mo_mana cast liquefy blast 500");
        // Liquefy puts the pig's fire out and afflicts it.
        until(60, () -> pig.method_20802() == 0 && afflicted(pig, "liquefy"));
        // Destabilize on the wet ground causes conduction and leaves a destabilized field.
        assertTrue(game.run("/mo_mana cast destabilize blast 200").contains("[action bar] Conduction! The water carries the current."));
        assertTrue(fields().contains(GroundEffectType.DESTABILIZED), fields().toString());
        class_1309 shocked = summon("minecraft:pig", 0.5, 6.5);
        // A fresh pig on that ground is shocked below 10 health and afflicted.
        until(40, () -> shocked.method_6032() < 10 && afflicted(shocked, "destabilize"));
        // Condense raises a dripstone wave of conjured blocks that crumbles back.
        chat("/mo_mana cast condense blast 200");
        // The wave first raises more than 100 blocks in the box, then all of them crumble away.
        until(40, () -> raised() > 100);
        until(200, () -> raised() == 0);
    }

    /**
     * Counts every non-empty block in the box from (−12, 64, −6) to (12, 76, 18); the check at 878
     * needs the box empty apart from conjured blocks.
     */
    private int raised() {
        int blocks = 0;
        for (class_2338 pos : class_2338.method_10097(new class_2338(-12, 64, -6), new class_2338(12, 76, 18))) {
            blocks += world.method_8320(pos).method_26215() ? 0 : 1;
        }
        return blocks;
    }
}
