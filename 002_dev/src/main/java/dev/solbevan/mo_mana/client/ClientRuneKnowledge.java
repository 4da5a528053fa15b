package dev.solbevan.mo_mana.client;

import dev.solbevan.mo_mana.network.RuneKnowledgeS2CPayload;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;
import dev.solbevan.mo_mana.rune.ViewerRuneKnowledge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * Client mirror of the player's rune knowledge: known runes, bound families, recast knowledge and
 * per-family progress, fed by {@link RuneKnowledgeS2CPayload}. Reads resolve against
 * {@link RuneDefinitionRegistry}.
 */
public final class ClientRuneKnowledge {

    private static final Set<class_2960> KNOWN = new LinkedHashSet<>();
    private static final Set<class_2960> BOUND = new LinkedHashSet<>();
    /**
     * Each value is a pair: index 0 holds practice casts and index 1 holds wizard deaths.
     */
    private static final Map<class_2960, int[]> PROGRESS = new HashMap<>();
    private static boolean recast;

    private ClientRuneKnowledge() {}

    public static void update(RuneKnowledgeS2CPayload payload) {
        // Let shared code resolve rune knowledge through this client's known set.
        ViewerRuneKnowledge.bind(ClientRuneKnowledge::knows);
        // Every update is a full snapshot, not a delta: each set is replaced as a whole.
        KNOWN.clear();
        KNOWN.addAll(payload.known());
        BOUND.clear();
        BOUND.addAll(payload.bound());
        recast = payload.recast();
        PROGRESS.clear();
        for (RuneKnowledgeS2CPayload.Progress entry : payload.progress()) {
            PROGRESS.put(entry.family(), new int[]{entry.practice(), entry.wizards()});
        }
    }

    /** Practice casts recorded for {@code rune}'s manipulation family. 0 when none. */
    public static int practiceCasts(RuneDefinition rune) {
        int[] tally = PROGRESS.get(rune.manipulation().id());
        return tally == null ? 0 : tally[0];
    }

    /** Cumulative wizards slain toward {@code rune}'s manipulation family. 0 when none. */
    public static int wizardDeaths(RuneDefinition rune) {
        int[] tally = PROGRESS.get(rune.manipulation().id());
        return tally == null ? 0 : tally[1];
    }

    /** Drop all cached knowledge. */
    public static void clear() {
        KNOWN.clear();
        BOUND.clear();
        PROGRESS.clear();
        recast = false;
    }

    /** Whether this client holds recast knowledge. */
    public static boolean knowsRecast() {
        return recast;
    }

    /** Whether this client may recast: always in creative, otherwise only with recast knowledge. */
    public static boolean canRecast() {
        return isCreative() || knowsRecast();
    }

    /** Whether the local player is in creative mode. */
    private static boolean isCreative() {
        class_746 player = class_310.method_1551().field_1724;
        return player != null && player.method_7337();
    }

    /** Whether this rune's manipulation family is bound for the player. */
    public static boolean isBound(RuneDefinition rune) {
        return BOUND.contains(rune.manipulation().id());
    }

    /** Whether this rune may be used now: always in creative, otherwise known and not bound. */
    public static boolean canUse(RuneDefinition rune) {
        // Creative ignores both knowledge and bindings, and a bound family blocks even known
        // runes.
        return isCreative() || (knows(rune) && !isBound(rune));
    }

    /** The runes currently usable, in registry order. */
    public static List<RuneDefinition> usable() {
        List<RuneDefinition> result = new ArrayList<>();
        for (RuneDefinition rune : RuneDefinitionRegistry.all()) {
            if (canUse(rune)) {
                result.add(rune);
            }
        }
        return result;
    }

    /** The bound runes among the terminal runes. */
    public static List<RuneDefinition> bound() {
        List<RuneDefinition> result = new ArrayList<>();
        for (RuneDefinition rune : RuneDefinitionRegistry.terminals()) {
            if (isBound(rune)) {
                result.add(rune);
            }
        }
        return result;
    }

    /** How many manipulation families have at least one known rune. */
    public static int knownFamilyCount() {
        int count = 0;
        for (RuneDefinition rune : RuneDefinitionRegistry.terminals()) {
            if (knowsFamily(rune)) {
                count++;
            }
        }
        return count;
    }

    /** How many terminal runes are known. */
    public static int completeFamilyCount() {
        int count = 0;
        for (RuneDefinition rune : RuneDefinitionRegistry.terminals()) {
            if (knows(rune)) {
                count++;
            }
        }
        return count;
    }

    /** Whether any rune in {@code rune}'s manipulation family is known. */
    public static boolean knowsFamily(RuneDefinition rune) {
        for (RuneDefinition stroke : RuneDefinitionRegistry.family(rune.manipulation())) {
            if (knows(stroke)) {
                return true;
            }
        }
        return false;
    }

    /** Whether every terminal rune is known. */
    public static boolean knowsEveryRune() {
        // This uses >= rather than == so extra counts are tolerated, and an empty terminal list
        // counts as knowing every rune.
        return completeFamilyCount() >= RuneDefinitionRegistry.terminals().size();
    }

    /** Whether the player knows this rune, per the client-synced {@code KNOWN} set. */
    public static boolean knows(RuneDefinition rune) {
        return KNOWN.contains(rune.id());
    }

    /** The known runes, in registry order. */
    public static List<RuneDefinition> known() {
        List<RuneDefinition> result = new ArrayList<>();
        for (RuneDefinition rune : RuneDefinitionRegistry.all()) {
            if (knows(rune)) {
                result.add(rune);
            }
        }
        return result;
    }
}
