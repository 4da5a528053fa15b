package dev.solbevan.mo_mana.rune;

import dev.solbevan.mo_mana.manipulation.ManaManipulation;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Progress toward the next stroke of a rune: stroke-A practice casts teach
 * the element's stroke B, and wizard deaths credited to a player who knows
 * stroke B teach the whole rune. Creative players never progress.
 */
public final class PracticeTracker {

    /**
     * A progress message appears every 25 practices, e.g. at 25, 50 and 75.
     */
    private static final int MILESTONE_EVERY = 25;

    private PracticeTracker() {
    }

    /**
     * Counts one stroke-A practice cast. Returns {@code true} when the
     * practice counted, {@code false} otherwise.
     */
    public static boolean recordPractice(class_3222 player, RuneDefinition firstStroke) {
        // Only stroke-A runes that have a successor can be practised.
        if (player.method_7337() || firstStroke.stroke() != Stroke.A) {
            return false;
        }
        RuneDefinition second = firstStroke.successor();
        if (second == null) {
            return false;
        }
        RuneKnowledge knowledge = RuneKnowledgeManager.of(player);
        // Practice only counts while stroke A is known and stroke B is not.
        if (knowledge.knowsRune(second) || !knowledge.knowsRune(firstStroke)) {
            return false; // already knows stroke B, or does not know stroke A
        }
        StrokeProgress progress = knowledge.progress(firstStroke.manipulation());
        if (progress.practiceDone()) {
            return false; // practice already complete
        }
        // Knowledge is marked dirty so the new count is saved.
        int total = progress.addPractice();
        knowledge.markDirty();
        if (progress.practiceDone()) {
            RuneDiscovery.learn(player, second, RuneDiscovery.Source.PRACTICE);
        } else if (total % MILESTONE_EVERY == 0) {
            // The 100 shown here is a fixed number in the message and is not read from the
            // progress object.
            say(player, "message.mo_mana.practice_progress", second, total, 100);
        }
        return true;
    }

    /** Credits each player within the marks' window for every family they used on the dead wizard. */
    public static void creditWizardDeath(Iterable<AffectedTracker.Mark> marks, long now,
                                         Function<UUID, class_3222> lookup) {
        // A player who is offline, so the lookup returns null, is skipped and loses this credit.
        for (Map.Entry<UUID, Set<ManaManipulation>> entry : AffectedTracker.creditsAt(marks, now).entrySet()) {
            class_3222 player = lookup.apply(entry.getKey());
            if (player == null) {
                continue;
            }
            for (ManaManipulation family : entry.getValue()) {
                recordWizardDeath(player, family);
            }
        }
    }

    /**
     * Counts one wizard death toward the whole rune of {@code family}.
     * Returns {@code true} when the death counted.
     */
    public static boolean recordWizardDeath(class_3222 player, ManaManipulation family) {
        if (player.method_7337()) {
            return false;
        }
        RuneDefinition whole = RuneDefinitionRegistry.forManipulation(family);
        RuneDefinition second = RuneDefinitionRegistry.stroke(family, Stroke.B);
        // Families without a whole rune or a stroke B cannot progress.
        if (whole == null || second == null) {
            return false;
        }
        RuneKnowledge knowledge = RuneKnowledgeManager.of(player);
        if (knowledge.knowsRune(whole)) {
            return false; // already mastered
        }
        StrokeProgress progress = knowledge.progress(family);
        if (!knowledge.knowsRune(second)) {
            // Without stroke B the death counts for nothing; hint once per family.
            if (progress.wizardDeaths() == 0 && !knowledge.hasHintedWizards(family)) {
                knowledge.markHintedWizards(family);
                say(player, "message.mo_mana.wizard_needs_b", second);
            }
            return false;
        }
        if (progress.wizardsDone()) {
            return false; // wizard progress already complete
        }
        int total = progress.addWizardDeath();
        knowledge.markDirty();
        if (progress.wizardsDone()) {
            RuneDiscovery.learn(player, whole, RuneDiscovery.Source.WIZARD);
        } else {
            // The 3 shown is a fixed number in the message and is not read from the progress
            // object.
            say(player, "message.mo_mana.wizard_progress", whole, total, 3);
        }
        return true;
    }

    private static void say(class_3222 player, String key, RuneDefinition rune, Object... args) {
        Object[] all = new Object[args.length + 1];
        // The rune name is copied before styling so the shared display name is not recoloured.
        all[0] = rune.displayName().method_27661().method_27694(style -> style.method_36139(rune.color()));
        System.arraycopy(args, 0, all, 1, args.length);
        player.method_7353(class_2561.method_43469(key, all).method_27692(class_124.field_1076), true);
    }
}
