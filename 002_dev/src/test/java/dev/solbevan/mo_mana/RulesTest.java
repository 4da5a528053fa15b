/*
 * Checks the game rules directly in the shared game from GameTest. The rules covered are mana tier
 * thresholds, catastrophe chance and table draws, spell magnitude and its scaling into world
 * units, the spell queue limit, compounding recast costs and the shatter boost on thrown bodies.
 * Some tests change the global MoManaConfig and set it back before they end, because later tests
 * read the same config.
 */
package dev.solbevan.mo_mana;

import static dev.solbevan.mo_mana.manipulation.ManipulationTier.I;
import static dev.solbevan.mo_mana.manipulation.ManipulationTier.II;
import static dev.solbevan.mo_mana.manipulation.ManipulationTier.III;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.solbevan.mo_mana.casting.PreparedSpell;
import dev.solbevan.mo_mana.casting.ServerCastingManager;
import dev.solbevan.mo_mana.catastrophe.CatastropheManager;
import dev.solbevan.mo_mana.catastrophe.CatastropheTable;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.effect.MomentumSlams;
import dev.solbevan.mo_mana.form.SpellForms;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;
import dev.solbevan.mo_mana.manipulation.TierThresholds;
import dev.solbevan.mo_mana.rune.RuneDefinitions;
import dev.solbevan.mo_mana.rune.RuneKnowledgeManager;
import dev.solbevan.mo_mana.spell.SpellMagnitude;
import dev.solbevan.mo_mana.spell.SpellScaling;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import net.minecraft.class_1309;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_5819;
import org.junit.jupiter.api.Test;

/** The rules the jobs rest on. */
class RulesTest extends GameTest {
    RulesTest() throws Exception {
    }

    @Test
    void tiersBeginAtTheirThresholdsScaledByEfficiencyOrByTheShareOfThePool() {
        // With arguments 100 and 1 the thresholds come out at 10, 200 and 500.
        TierThresholds tiers = TierThresholds.of(100, 1);
        assertEquals(new TierThresholds(10, 200, 500), tiers);
        // Each threshold is the inclusive lower edge of its tier: 199.9 stays at I, 200.0 is
        // already II, and 500.0 is III.
        assertEquals(List.of(I, II, II, III), List.of(199.9, 200.0, 499.9, 500.0).stream().map(tiers::tierFor).toList());
        // A value below the minimum threshold is lifted to it, so 3 becomes 10.
        assertEquals(10, tiers.atLeastMinimum(3));
        // Doubling the second argument halves all three thresholds: 10, 200 and 500 become 5, 100
        // and 250.
        assertEquals(new TierThresholds(5, 100, 250), TierThresholds.of(100, 2));
        // The mode is global config, so it is switched only for the one call and restored before
        // any assertion can fail.
        MoManaConfig.get().tiers.thresholdMode = MoManaConfig.ThresholdMode.FRACTION_OF_MAX_MANA;
        TierThresholds shares = TierThresholds.of(500, 1);
        MoManaConfig.get().tiers.thresholdMode = MoManaConfig.ThresholdMode.ABSOLUTE;
        // rint absorbs floating-point error in the third threshold, so the expected value of about
        // 350 compares exactly.
        assertEquals(List.of(200.0, 350.0), List.of(shares.tierTwo(), Math.rint(shares.tierThree())));
    }

    @Test
    void catastrophesGrowWithTheDebtAndDrawFromTheTableOpenAtTheirSeverity() {
        // A severity of 0.02 yields no chance at all, while severity 5 yields 0.98.
        assertEquals(0, CatastropheManager.chanceForSeverity(0.02));
        assertEquals(0.98, CatastropheManager.chanceForSeverity(5));
        // A debt of 30 against 100 with a factor of 1.5 gives a severity of 0.45.
        assertEquals(0.45, CatastropheManager.effectiveSeverity(30, 100, 1.5), 1e-12);

        // Condense's table: a gritstorm (weight 3) always, erratic solidification (2) from 0.35, entombment (1.5) from 0.9.
        CatastropheTable table = ManaManipulations.CONDENSE.catastropheTable();
        // A fixed seed keeps the 2000 draws, and so the counts checked below, the same on every
        // run.
        class_5819 random = class_5819.method_43049(7);
        Map<String, Integer> low = new TreeMap<>(), mid = new TreeMap<>();
        for (int i = 0; i < 1000; i++) {
            low.merge(table.pick(random, 0.3).getClass().getSimpleName(), 1, Integer::sum);
            mid.merge(table.pick(random, 0.5).getClass().getSimpleName(), 1, Integer::sum);
        }
        // At severity 0.3 only the gritstorm is open, so every one of the 1000 draws is a
        // gritstorm.
        assertEquals(Map.of("Gritstorm", 1000), low);
        // At 0.5 two entries are open with weights 3 and 2, so about 3/5 of 1000, or 600, draws
        // should be gritstorms; 60 is the allowed spread.
        assertTrue(mid.size() == 2 && Math.abs(mid.get("Gritstorm") - 600) < 60, "3 to 2: " + mid);
        // A table with no entries returns null rather than throwing.
        assertNull(new CatastropheTable().pick(random, 1));
    }

    @Test
    void magnitudeGrowsWithTheTierMostOnTheEmphasisedAxisAndScalesIntoBlocksHeartsAndTicks() {
        SpellMagnitude ignite = SpellMagnitude.of(2, ManaManipulations.IGNITE, III);
        assertEquals(new SpellMagnitude(10, 4.4, 4.4, 4.4, III), ignite);
        SpellMagnitude mobilize = SpellMagnitude.of(2, ManaManipulations.MOBILIZE, II);
        // At tier II, Mobilize puts more into force (5.2) than into damage (3.0).
        assertEquals(List.of(3.0, 5.2), List.of(mobilize.damage(), mobilize.force()));
        // fromDamage inverts of: a damage of 10 at tier III rebuilds the same magnitude that an
        // input of 2 produced.
        assertEquals(ignite, SpellMagnitude.fromDamage(10, ManaManipulations.IGNITE, III));

        // A radius input of 2 gives 7 blocks, and 100 gives only 24, so the radius grows far
        // slower than its input.
        assertEquals(7, SpellScaling.radius(2, 1), 1e-9);
        assertEquals(24, SpellScaling.radius(100, 1), 1e-9);
        assertEquals(4, SpellScaling.damage(2, 0.5), 1e-9);
        assertEquals(List.of(0, 2, 3, 4), List.of(SpellScaling.afflictionAmplifier(SpellMagnitude.unit(I), 1),
                SpellScaling.afflictionAmplifier(SpellMagnitude.unit(III), 1), SpellScaling.afflictionAmplifier(SpellMagnitude.unit(III), 1.6),
                SpellScaling.afflictionAmplifier(SpellMagnitude.unit(III), 9)));
        // Speed starts at 0.05 for 0, reaches 1.1 at 1 and only 3.0 at 10.
        assertEquals(List.of(0.05, 1.1, 3.0), List.of(SpellScaling.projectileSpeed(0), SpellScaling.projectileSpeed(1),
                SpellScaling.projectileSpeed(10)));
    }

    @Test
    void fiveSpellsQueueBehindTheHeldOneAndASixthIsRefused() {
        RuneKnowledgeManager.of(player).unlockAll();
        for (int session = 0; session < 6; session++) {
            // Every session after the first passes true, so its spell queues behind the held one
            // instead of replacing it.
            assertTrue(ServerCastingManager.beginComposition(player, session, session > 0));
            assertTrue(ServerCastingManager.prepareSpell(player, session, RuneDefinitions.IGNITE.id(), SpellForms.NOVA.id(), 150));
        }
        // Six prepared spells give one held spell plus five queued ones.
        assertEquals(5, ServerCastingManager.held(player).queuedCount());
        // Running an empty line first means the next run's output comes only from the refused
        // seventh composition.
        game.run("");
        assertFalse(ServerCastingManager.beginComposition(player, 6, true));
        assertTrue(game.run("").contains("[action bar] Your spell queue is full."));
        // Discarding the held spell leaves four spells in the queue.
        ServerCastingManager.discardSpell(player);
        assertEquals(4, ServerCastingManager.held(player).queuedCount());
    }

    @Test
    void eachRecastCostsFifteenPercentMoreCompoundedUntilTheChainIsExhausted() {
        MoManaConfig.get().progression.knowAllRunes = true;
        ServerCastingManager.beginComposition(player, 0, false);
        ServerCastingManager.prepareSpell(player, 0, RuneDefinitions.IGNITE.id(), SpellForms.NOVA.id(), 150);
        for (int link = 1; link <= 6; link++) {
            // The prepared spell is cleared so that each recast has to prepare it again from the
            // chain.
            ServerCastingManager.clearPrepared(player);
            assertEquals(link <= 5, ServerCastingManager.recastSpell(player, false), "link " + link);
            PreparedSpell spell = ServerCastingManager.preparedSpell(player);
            // Link n costs 150 × 1.15^n, so link 2 costs 198.375. The chain counts up and the tier
            // stays locked at I; the sixth link is refused and leaves nothing prepared.
            assertEquals(link <= 5 ? List.of(150 * Math.pow(1.15, link), link, I) : null,
                    spell == null ? null : List.of(spell.committedMana(), spell.recastChain(), spell.lockedTier()));
        }
        MoManaConfig.get().progression.knowAllRunes = false;
    }

    @Test
    void aShatterBoostThatRunsOutWithoutAnImpactIsNotCarriedIntoTheNextThrow() {
        class_1309 pig = summon("minecraft:pig", 20.5, 4.5);
        class_2338 wall = new class_2338(22, 64, 4);
        // The wall stands one block east of the pig, in the direction of the later push.
        world.method_8652(wall, class_2246.field_10340.method_9564(), 3);
        MomentumSlams.mark(pig, 2, player, 2.0);
        // Three ticks let the first mark, with its 2 and 2.0, run out without the pig hitting
        // anything.
        game.run("tick 3");
        MomentumSlams.mark(pig, 10, player, 1.0);
        // The push toward the wall makes the second, plain mark end in an impact.
        pig.method_18800(1, 0, 0);
        List<String> lines = game.run("tick 5");
        // The wall is removed before the assertions, so the shared world is left as it was even if
        // a check fails.
        world.method_8652(wall, class_2246.field_10124.method_9564(), 3);
        assertTrue(pig.method_6032() < pig.method_6063(), "the plain throw slams");
        assertFalse(lines.contains("[action bar] Shatter! Frozen bodies break on impact."), lines.toString());
    }
}
