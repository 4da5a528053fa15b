/*
 * Builds and registers the built-in runes: three strokes (A, B, C) for each of seven
 * manipulations, 21 in all. Registration happens in the static field initializers, so it runs when
 * the class loads, and the empty register() exists only to trigger that. Each rune gets its path
 * from the stroke and family name, a glyph from its lineage, and a pattern under "manipulation/".
 * The remaining methods translate older names: LEGACY maps them onto the stroke C runes,
 * legacyTierPath rebuilds old config keys, and legacyTier recovers the tier an old name stood for.
 */
package dev.solbevan.mo_mana.rune;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;

import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;

/**
 * The built-in runes: seven lineages of three strokes each.
 */
public final class RuneDefinitions {

    /**
     * Initializers run in textual order, so each family registers A, then B, then C. The registry
     * keeps insertion order, so its listings follow this order too. A duplicate id or pattern id
     * throws during class initialization.
     */
    public static final RuneDefinition IGNITE_A = registerStroke("ignite", ManaManipulations.IGNITE, Stroke.A);
    public static final RuneDefinition IGNITE_B = registerStroke("ignite", ManaManipulations.IGNITE, Stroke.B);
    /**
     * The stroke C constants are the targets of every LEGACY entry.
     */
    public static final RuneDefinition IGNITE = registerStroke("ignite", ManaManipulations.IGNITE, Stroke.C);
    public static final RuneDefinition EXTRACT_A = registerStroke("extract", ManaManipulations.EXTRACT, Stroke.A);
    public static final RuneDefinition EXTRACT_B = registerStroke("extract", ManaManipulations.EXTRACT, Stroke.B);
    public static final RuneDefinition EXTRACT = registerStroke("extract", ManaManipulations.EXTRACT, Stroke.C);
    public static final RuneDefinition DESTABILIZE_A = registerStroke("destabilize", ManaManipulations.DESTABILIZE, Stroke.A);
    public static final RuneDefinition DESTABILIZE_B = registerStroke("destabilize", ManaManipulations.DESTABILIZE, Stroke.B);
    public static final RuneDefinition DESTABILIZE = registerStroke("destabilize", ManaManipulations.DESTABILIZE, Stroke.C);
    public static final RuneDefinition LIQUEFY_A = registerStroke("liquefy", ManaManipulations.LIQUEFY, Stroke.A);
    public static final RuneDefinition LIQUEFY_B = registerStroke("liquefy", ManaManipulations.LIQUEFY, Stroke.B);
    public static final RuneDefinition LIQUEFY = registerStroke("liquefy", ManaManipulations.LIQUEFY, Stroke.C);
    public static final RuneDefinition CONDENSE_A = registerStroke("condense", ManaManipulations.CONDENSE, Stroke.A);
    public static final RuneDefinition CONDENSE_B = registerStroke("condense", ManaManipulations.CONDENSE, Stroke.B);
    public static final RuneDefinition CONDENSE = registerStroke("condense", ManaManipulations.CONDENSE, Stroke.C);
    public static final RuneDefinition MOBILIZE_A = registerStroke("mobilize", ManaManipulations.MOBILIZE, Stroke.A);
    public static final RuneDefinition MOBILIZE_B = registerStroke("mobilize", ManaManipulations.MOBILIZE, Stroke.B);
    public static final RuneDefinition MOBILIZE = registerStroke("mobilize", ManaManipulations.MOBILIZE, Stroke.C);
    public static final RuneDefinition PROJECT_A = registerStroke("project", ManaManipulations.PROJECT, Stroke.A);
    public static final RuneDefinition PROJECT_B = registerStroke("project", ManaManipulations.PROJECT, Stroke.B);
    public static final RuneDefinition PROJECT = registerStroke("project", ManaManipulations.PROJECT, Stroke.C);

    /**
     * This field must stay below the rune constants, because static fields initialize top to
     * bottom and earlier placement would see them as null. Map.entry rejects null values, so
     * misordering fails loudly. Each family's three old names all point at its stroke C rune.
     */
    private static final Map<String, RuneDefinition> LEGACY = Map.ofEntries(
            Map.entry("fire", IGNITE), Map.entry("blaze", IGNITE), Map.entry("inferno", IGNITE),
            Map.entry("chill", EXTRACT), Map.entry("freeze", EXTRACT), Map.entry("hypothermia", EXTRACT),
            Map.entry("spark", DESTABILIZE), Map.entry("lightning", DESTABILIZE), Map.entry("storm", DESTABILIZE),
            Map.entry("water", LIQUEFY), Map.entry("flood", LIQUEFY), Map.entry("deluge", LIQUEFY),
            Map.entry("earth", CONDENSE), Map.entry("impale", CONDENSE), Map.entry("crush", CONDENSE),
            Map.entry("breeze", MOBILIZE), Map.entry("tornado", MOBILIZE), Map.entry("maelstrom", MOBILIZE),
            Map.entry("arcane", PROJECT), Map.entry("eldritch", PROJECT), Map.entry("cataclysmic", PROJECT)
    );

    private RuneDefinitions() {
    }

    private static RuneDefinition registerStroke(String family, ManaManipulation manipulation, Stroke stroke) {
        String path = stroke.pathFor(family);
        // The glyph comes from the family's lineage for this stroke, so runes of one family share
        // a lineage source.
        List<RunePoint> glyph = RuneLineages.of(family).prefix(stroke);
        RunePattern pattern = RunePattern.of(MoMana.id("manipulation/" + path), glyph);
        // register also registers the pattern. It throws on a duplicate rune id or pattern id.
        return RuneDefinitionRegistry.register(new RuneDefinition(path, manipulation, stroke, pattern));
    }

    /**
     * The rune an id refers to: the registered rune if there is one, otherwise
     * the keystone a legacy name maps to, or {@code null}.
     */
    public static RuneDefinition migrateLegacy(class_2960 id) {
        RuneDefinition current = RuneDefinitionRegistry.get(id);
        // A registered id wins. Otherwise only the path is checked against LEGACY, ignoring the
        // namespace. For example, an unregistered id with path "blaze" gives IGNITE. An unknown
        // path gives null.
        return current != null ? current : LEGACY.get(id.method_12832());
    }

    /**
     * The rune to start from for {@code path}: the rune itself if it is not
     * terminal, otherwise the first stroke of its lineage. Legacy names resolve too.
     */
    public static RuneDefinition entryFor(String path) {
        class_2960 id = MoMana.id(path);
        RuneDefinition exact = RuneDefinitionRegistry.get(id);
        // Non-terminal registered runes are returned unchanged. Terminal ones fall through to
        // their lineage's stroke A rune.
        if (exact != null && !exact.isTerminal()) return exact;
        RuneDefinition family = exact != null ? exact : LEGACY.get(path);
        // For example, "inferno" is not registered, so LEGACY gives IGNITE and entry returns
        // IGNITE_A. A path that is neither registered nor legacy gives null.
        return family == null ? null : RuneDefinitionRegistry.entry(family.manipulation());
    }

    /** The legacy config key for {@code rune} at {@code tier}. */
    public static String legacyTierPath(RuneDefinition rune, ManipulationTier tier) {
        // Keys are chosen by the manipulation's id path. An unlisted manipulation repeats the
        // rune's own path, so every tier reads the same key.
        String[] keys = switch (rune.manipulation().id().method_12832()) {
            case "ignite" -> new String[]{"fire", "blaze", "inferno"};
            case "extract" -> new String[]{"chill", "freeze", "hypothermia"};
            case "destabilize" -> new String[]{"spark", "lightning", "storm"};
            case "liquefy" -> new String[]{"water", "flood", "deluge"};
            case "condense" -> new String[]{"earth", "impale", "crush"};
            case "mobilize" -> new String[]{"breeze", "tornado", "maelstrom"};
            case "project" -> new String[]{"arcane", "eldritch", "cataclysmic"};
            default -> new String[]{rune.id().method_12832(), rune.id().method_12832(), rune.id().method_12832()};
        };
        // Each array holds three keys indexed by tier ordinal. For example, IGNITE at the tier
        // with ordinal 1 gives "blaze".
        return keys[tier.ordinal()];
    }

    /** The tier a legacy id stood for. */
    public static ManipulationTier legacyTier(class_2960 id) {
        // Only the path is compared, so the namespace is ignored.
        String path = id.method_12832();
        if (java.util.List.of("blaze", "freeze", "lightning", "flood", "impale", "tornado", "eldritch").contains(path))
            return ManipulationTier.II;
        if (java.util.List.of("inferno", "hypothermia", "storm", "deluge", "crush", "maelstrom", "cataclysmic").contains(path))
            return ManipulationTier.III;
        // First-column names such as "fire", and any name not in either list, including current
        // rune ids, count as tier I.
        return ManipulationTier.I;
    }


    /** Classloading this registers the runes. */
    public static void register() {
    }

}
