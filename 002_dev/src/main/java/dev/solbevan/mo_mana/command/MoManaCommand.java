/*
 * Builds the whole /mo_mana command tree and the handlers behind it. These handlers toggle and
 * report mana, edit rune knowledge and stroke progress, force casts, list spells, runes and
 * tattoos, and reload or reset the config. register wires literal and argument nodes whose
 * executes lambdas pull typed arguments from the context and hand them to a private static
 * handler; the runes, cast, spells and tattoos subtrees come from their own builder methods. Every
 * branch except showOwnTattoos requires ADMIN. Handlers read and change per-player state through
 * ManaManager, RuneKnowledgeManager and Tattoos, and return a count that becomes the command's
 * result. The class keeps no mutable state: its suggestion providers rebuild their lists from the
 * registries on each request.
 */
package dev.solbevan.mo_mana.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.casting.ServerCastingManager;
import dev.solbevan.mo_mana.catastrophe.CatastropheManager;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.form.SpellFormRegistry;
import dev.solbevan.mo_mana.item.TattooData;
import dev.solbevan.mo_mana.item.TattooType;
import dev.solbevan.mo_mana.item.Tattoos;
import dev.solbevan.mo_mana.mana.ManaData;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.manipulation.TierThresholds;
import dev.solbevan.mo_mana.network.MoManaNetworking;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;
import dev.solbevan.mo_mana.rune.RuneDefinitions;
import dev.solbevan.mo_mana.rune.RuneDiscovery;
import dev.solbevan.mo_mana.rune.RuneKnowledge;
import dev.solbevan.mo_mana.rune.RuneKnowledgeManager;
import dev.solbevan.mo_mana.rune.Stroke;
import dev.solbevan.mo_mana.rune.StrokeProgress;
import dev.solbevan.mo_mana.spell.SpellBehaviourRegistry;
import dev.solbevan.mo_mana.spell.SpellNames;
import dev.solbevan.mo_mana.spell.SpellResolver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7157;

import org.jetbrains.annotations.Nullable;

/**
 * {@code /mo_mana} — the admin command tree.
 *
 * <ul>
 *   <li>{@code infinite <targets> [enabled]} — toggle infinite mana.</li>
 *   <li>{@code query <targets>} — dump targets' pool, debt and catastrophe risk chance.</li>
 *   <li>{@code config reload} / {@code config reset} — reload from disk / restore defaults.</li>
 * </ul>
 */
public final class MoManaCommand {
    /**
     * Shared requirement attached to every subtree except showOwnTattoos, so that one branch is
     * open to all players and the rest share one gate.
     */
    private static final Predicate<class_2168> ADMIN = src -> src.method_9259(2);

    /**
     * Only static members exist, so the class is never instantiated.
     */
    private MoManaCommand() {}

    public static void register(CommandDispatcher<class_2168> dispatcher, class_7157 ctx, class_2170.class_5364 env) {
        dispatcher.register(class_2170.method_9247("mo_mana")
                .then(class_2170.method_9247("showOwnTattoos")
                        .executes(c -> setOwnTattoosVisible(c.getSource(), null))
                        .then(class_2170.method_9244("visible", BoolArgumentType.bool())
                                .executes(c -> setOwnTattoosVisible(c.getSource(), BoolArgumentType.getBool(c, "visible")))))
                .then(class_2170.method_9247("infinite").requires(ADMIN)
                        .then(class_2170.method_9244("targets", class_2186.method_9308())
                                .executes(c -> setInfinite(c.getSource(), class_2186.method_9312(c, "targets"), true))
                                .then(class_2170.method_9244("enabled", BoolArgumentType.bool())
                                        .executes(c -> setInfinite(c.getSource(), class_2186.method_9312(c, "targets"),
                                                BoolArgumentType.getBool(c, "enabled"))))))
                .then(runes())
                .then(cast())
                .then(spells())
                .then(tattoos())
                .then(class_2170.method_9247("config").requires(ADMIN)
                        .then(class_2170.method_9247("reload").executes(c -> reload(c.getSource())))
                        .then(class_2170.method_9247("reset").executes(c -> resetConfig(c.getSource()))))
                .then(class_2170.method_9247("query").requires(ADMIN)
                        .executes(c -> query(c.getSource(), List.of(c.getSource().method_9207())))
                        .then(class_2170.method_9244("targets", class_2186.method_9308())
                                .executes(c -> query(c.getSource(), class_2186.method_9312(c, "targets")))))
        );
    }

    /**
     * {@code /mo_mana cast <rune> [form] [manaOverride]} — force-casts any rune regardless of
     * knowledge or stroke; a rejection is reported to the source as text rather than as a
     * generic failure.
     */
    private static int adminCast(class_2168 src, String idOrName, String formId, double manaOverride)
            throws CommandSyntaxException {
        // The user types only the path and MoMana.id supplies the namespace. A null from
        // migrateLegacy means no rune matched, which ends the command with result 0 before any
        // player lookup or cast.
        RuneDefinition rune = RuneDefinitions.migrateLegacy(MoMana.id(idOrName));
        if (rune == null) {
            src.method_9213(class_2561.method_43469("commands.mo_mana.runes.unknown", idOrName));
            return 0;
        }
        // The shorter command forms pass "projectile" here, so the form always has an id to look
        // up even when the user names none.
        SpellForm form = SpellFormRegistry.get(MoMana.id(formId));
        class_3222 player = src.method_9207();
        // manaOverride is 0.0 whenever the mana argument is omitted; how the casting manager reads
        // that value is decided there, not here.
        SpellResolver.Outcome outcome = ServerCastingManager.adminCast(player, rune, form, manaOverride);
        // A non-null rejection names why the cast was refused; its enum name is shown and 0 is
        // returned so the command reports no success.
        if (outcome.rejection() != null) {
            src.method_9213(class_2561.method_43469("commands.mo_mana.cast.rejected", outcome.rejection().name()));
            return 0;
        }
        // On success the message names the rune and its cast mode, and the handler returns 1.
        src.method_9226(() -> class_2561.method_43469("commands.mo_mana.cast.done",
                rune.displayName(), rune.castMode().name()), false);
        return 1;
    }

    /**
     * Three nested executes give three arities: rune alone casts with "projectile" and 0.0, rune
     * plus form keeps 0.0, and the mana argument has a floor of 0.0 so the parser refuses negative
     * overrides.
     */
    private static LiteralArgumentBuilder<class_2168> cast() {
        return class_2170.method_9247("cast").requires(ADMIN)
                .then(class_2170.method_9244("rune", StringArgumentType.word()).suggests(RUNE_SUGGESTIONS)
                        .executes(c -> adminCast(c.getSource(), StringArgumentType.getString(c, "rune"), "projectile", 0.0))
                        .then(class_2170.method_9244("form", StringArgumentType.word()).suggests(FORM_SUGGESTIONS)
                                .executes(c -> adminCast(c.getSource(), StringArgumentType.getString(c, "rune"),
                                        StringArgumentType.getString(c, "form"), 0.0))
                                .then(class_2170.method_9244("mana", DoubleArgumentType.doubleArg(0.0))
                                        .executes(c -> adminCast(c.getSource(), StringArgumentType.getString(c, "rune"),
                                                StringArgumentType.getString(c, "form"),
                                                DoubleArgumentType.getDouble(c, "mana"))))));
    }

    /**
     * Static fields are initialised before register can run, so builder lambdas may use these
     * providers even where they are declared further down the class. The list is rebuilt on every
     * request from the form registry, offering each form id's path.
     */
    private static final SuggestionProvider<class_2168> FORM_SUGGESTIONS =
            (c, b) -> {
                List<String> forms = new ArrayList<>();
                for (SpellForm f : SpellFormRegistry.all()) forms.add(f.id().method_12832());
                return class_2172.method_9265(forms, b);
            };

    /**
     * {@code /mo_mana spells [rune]} — the readable spell reference. For each rune and tier:
     * the spell name for every form. Signature mappings are flagged with {@code *}.
     */
    private static int listSpells(class_2168 src, @Nullable String runeArg) {
        // A named rune lists just that rune, while no argument or "all" (in any case) lists the
        // terminal runes from the registry rather than every registered rune.
        List<RuneDefinition> runes = new ArrayList<>();
        if (runeArg != null && !"all".equalsIgnoreCase(runeArg)) {
            RuneDefinition rune = RuneDefinitions.migrateLegacy(MoMana.id(runeArg));
            if (rune == null) {
                src.method_9213(class_2561.method_43469("commands.mo_mana.runes.unknown", runeArg));
                return 0;
            }
            runes.add(rune);
        } else {
            runes.addAll(RuneDefinitionRegistry.terminals());
        }

        // listed counts only form lines, so the total is runes × tiers × forms; for example 2
        // runes, 3 tiers and 4 forms would give 24, with headers and tier lines not counted.
        int listed = 0;
        for (RuneDefinition rune : runes) {
            // The header shows the rune's name in the rune's own colour, then its manipulation
            // verb.
            class_2561 header = class_2561.method_43473()
                    .method_10852(rune.displayName().method_27661().method_27694(s -> s.method_36139(rune.color())))
                    .method_10852(class_2561.method_43470("  ").method_27692(class_124.field_1063))
                    .method_10852(rune.manipulation().verb().method_27661().method_27692(class_124.field_1063));
            src.method_9226(() -> header, false);

            for (ManipulationTier tier : ManipulationTier.values()) {
                class_2561 tierLine = class_2561.method_43470("  Tier " + tier.numeral()).method_27692(class_124.field_1076);
                src.method_9226(() -> tierLine, false);

                for (SpellForm form : SpellFormRegistry.all()) {
                    // Both prefixes are six characters ("    * " and six spaces), so signature
                    // rows stay aligned with the others and only the star and colour differ.
                    boolean signature = SpellBehaviourRegistry.hasSignature(rune, form);
                    class_2561 line = class_2561.method_43470(signature ? "    * " : "      ")
                            .method_27692(signature ? class_124.field_1065 : class_124.field_1063)
                            .method_10852(class_2561.method_43470(padded(form.id().method_12832(), 11))
                                    .method_27692(class_124.field_1063))
                            .method_10852(SpellNames.name(rune, tier, form).method_27661()
                                    .method_27692(class_124.field_1068));
                    src.method_9226(() -> line, false);
                    listed++;
                }
            }
        }
        // Copied into a final local because the feedback lambda cannot capture listed, which is
        // still being changed.
        int total = listed;
        src.method_9226(() -> class_2561.method_43469("commands.mo_mana.spells.total", total)
                .method_27692(class_124.field_1080), false);
        // Returns the number of form lines; a single named rune still yields tiers × forms.
        return listed;
    }

    /**
     * Upper-cases with Locale.ROOT so the result does not depend on the server's default locale,
     * then pads with spaces to width. Longer strings are returned whole, not cut; for example
     * "beam" at width 11 becomes "BEAM" plus seven spaces.
     */
    private static String padded(String s, int width) {
        StringBuilder sb = new StringBuilder(s.toUpperCase(Locale.ROOT));
        while (sb.length() < width) sb.append(' ');
        return sb.toString();
    }

    /**
     * The bare form passes null, which listSpells treats like "all" and lists every terminal rune.
     */
    private static LiteralArgumentBuilder<class_2168> spells() {
        return class_2170.method_9247("spells").requires(ADMIN)
                .executes(c -> listSpells(c.getSource(), null))
                .then(class_2170.method_9244("rune", StringArgumentType.word()).suggests(RUNE_SUGGESTIONS)
                        .executes(c -> listSpells(c.getSource(), StringArgumentType.getString(c, "rune"))));
    }

    /** {@code /mo_mana tattoos <targets>} — what the target carries and how much budget they have left. */
    private static int listTattoos(class_2168 src, Collection<class_3222> targets) {
        // Each target gets a header with the used and total tattoo capacity, followed by one line
        // per tattoo type it carries.
        for (class_3222 target : targets) {
            TattooData tattoos = Tattoos.of(target);
            src.method_9226(() -> class_2561.method_43469("commands.mo_mana.tattoos.header",
                    target.method_5477(), tattoos.used(), tattoos.capacity())
                    .method_27692(class_124.field_1076), false);

            // Types with a count of zero or less are skipped. Total and maximum are formatted by
            // the type itself, and the line's colour depends on whether the target can still take
            // that type.
            for (TattooType type : TattooType.values()) {
                int count = tattoos.count(type);
                if (count <= 0) continue;
                String total = type.format(tattoos.total(type));
                String max = type.format(type.maximum());
                src.method_9226(() -> class_2561.method_43469("commands.mo_mana.tattoos.entry",
                        type.displayName(), count, total, max)
                        .method_27692(tattoos.canTake(type) ? class_124.field_1080 : class_124.field_1063), false);
            }
        }
        // The result is the number of targets, even for a target that carries no tattoos.
        return targets.size();
    }

    /**
     * With no targets argument the source's own player is listed.
     */
    private static LiteralArgumentBuilder<class_2168> tattoos() {
        return class_2170.method_9247("tattoos").requires(ADMIN)
                .executes(c -> listTattoos(c.getSource(), List.of(c.getSource().method_9207())))
                .then(class_2170.method_9244("targets", class_2186.method_9308())
                        .executes(c -> listTattoos(c.getSource(), class_2186.method_9312(c, "targets"))));
    }

    // ------------------------------------------------------------- commands

    /** Hide or show a player's own tattoos from their own view; with no argument, toggles. */
    private static int setOwnTattoosVisible(class_2168 src, @Nullable Boolean requested)
            throws CommandSyntaxException {
        // Only the source's own player can be changed here, which is why this branch needs no
        // ADMIN.
        class_3222 player = src.method_9207();
        TattooData tattoos = Tattoos.of(player);
        // The stored flag is "hidden", the inverse of visible. With no argument the new visibility
        // equals the old hidden flag, which flips the state: if tattoos are hidden (true), visible
        // becomes true and setHidden(false) shows them.
        boolean visible = requested != null ? requested : tattoos.isHidden();
        tattoos.setHidden(!visible);
        // The message reflects the state just set, not the one before.
        src.method_9226(() -> class_2561.method_43471(visible
                        ? "commands.mo_mana.show_own_tattoos.on"
                        : "commands.mo_mana.show_own_tattoos.off")
                .method_27692(class_124.field_1075), false);
        return 1;
    }

    /**
     * Each target gets the flag and its own message. Enabling also sets current mana to max mana,
     * while disabling leaves current mana where it is.
     */
    private static int setInfinite(class_2168 src, Collection<class_3222> targets, boolean enabled) {
        for (class_3222 target : targets) {
            ManaData mana = ManaManager.of(target);
            mana.setInfiniteMana(enabled);
            if (enabled) mana.setCurrentMana(mana.getMaxMana()); // fill the gauge on enable
            target.method_7353(class_2561.method_43471(enabled
                            ? "message.mo_mana.infinite_enabled" : "message.mo_mana.infinite_disabled")
                    .method_27692(class_124.field_1076), false);
        }
        int count = targets.size();
        String key = enabled ? "commands.mo_mana.infinite.on" : "commands.mo_mana.infinite.off";
        // Exactly one target gets the ".single" key with that player's name; any other count,
        // including zero, gets ".multiple" with the count.
        if (count == 1) {
            class_3222 only = targets.iterator().next();
            src.method_9226(() -> class_2561.method_43469(key + ".single", only.method_5476()), true);
        } else {
            src.method_9226(() -> class_2561.method_43469(key + ".multiple", count), true);
        }
        // The result is the number of targets handled.
        return count;
    }

    // ------------------------------------------------------------------ runes

    /** Suggest every rune id, plus {@code all}. */
    private static final SuggestionProvider<class_2168> RUNE_SUGGESTIONS = (c, b) -> {
        List<String> ids = new ArrayList<>();
        ids.add("all");
        for (RuneDefinition r : RuneDefinitionRegistry.all()) ids.add(r.id().method_12832());
        return class_2172.method_9265(ids, b);
    };

    /**
     * The practice range 0–100 and the wizards range 0–3 match the "/100" and "/3" that listRunes
     * shows. The reset branch passes null as the kind, which setProgress treats as a full reset.
     */
    private static LiteralArgumentBuilder<class_2168> runes() {
        return class_2170.method_9247("runes").requires(ADMIN)
                .then(class_2170.method_9247("unlock")
                        .then(class_2170.method_9244("targets", class_2186.method_9308())
                                .then(class_2170.method_9244("rune", StringArgumentType.word())
                                        .suggests(RUNE_SUGGESTIONS)
                                        .executes(c -> setKnown(c.getSource(), class_2186.method_9312(c, "targets"),
                                                StringArgumentType.getString(c, "rune"), true)))))
                .then(class_2170.method_9247("lock")
                        .then(class_2170.method_9244("targets", class_2186.method_9308())
                                .then(class_2170.method_9244("rune", StringArgumentType.word())
                                        .suggests(RUNE_SUGGESTIONS)
                                        .executes(c -> setKnown(c.getSource(), class_2186.method_9312(c, "targets"),
                                                StringArgumentType.getString(c, "rune"), false)))))
                .then(class_2170.method_9247("list")
                        .executes(c -> listRunes(c.getSource(), List.of(c.getSource().method_9207())))
                        .then(class_2170.method_9244("targets", class_2186.method_9308())
                                .executes(c -> listRunes(c.getSource(), class_2186.method_9312(c, "targets")))))
                .then(class_2170.method_9247("progress")
                        .then(class_2170.method_9244("targets", class_2186.method_9308())
                                .then(class_2170.method_9244("family", StringArgumentType.word()).suggests(FAMILY_SUGGESTIONS)
                                        .then(class_2170.method_9247("reset")
                                                .executes(c -> setProgress(c.getSource(),
                                                        class_2186.method_9312(c, "targets"),
                                                        StringArgumentType.getString(c, "family"), null, 0)))
                                        .then(class_2170.method_9247("practice")
                                                .then(class_2170.method_9244("count", IntegerArgumentType.integer(0, 100))
                                                        .executes(c -> setProgress(c.getSource(),
                                                                class_2186.method_9312(c, "targets"),
                                                                StringArgumentType.getString(c, "family"), "practice",
                                                                IntegerArgumentType.getInteger(c, "count")))))
                                        .then(class_2170.method_9247("wizards")
                                                .then(class_2170.method_9244("count", IntegerArgumentType.integer(0, 3))
                                                        .executes(c -> setProgress(c.getSource(),
                                                                class_2186.method_9312(c, "targets"),
                                                                StringArgumentType.getString(c, "family"), "wizards",
                                                                IntegerArgumentType.getInteger(c, "count"))))))));
    }

    /** Suggest only the terminal families. */
    private static final SuggestionProvider<class_2168> FAMILY_SUGGESTIONS =
            (c, b) -> {
                // The list is rebuilt on each request from the manipulation ids of the terminal
                // runes, one per family.
                List<String> ids = new ArrayList<>();
                for (RuneDefinition r : RuneDefinitionRegistry.terminals()) ids.add(r.manipulation().id().method_12832());
                return class_2172.method_9265(ids, b);
            };

    /** {@code /mo_mana runes progress <targets> <family> [practice|wizards <n>|reset]}. */
    private static int setProgress(class_2168 src, Collection<class_3222> targets,
                                   String familyArg, @Nullable String which, int count) {
        // The argument is resolved through the rune lookup, and the resulting rune's manipulation
        // keys the progress record that is edited.
        RuneDefinition family = RuneDefinitions.migrateLegacy(MoMana.id(familyArg));
        if (family == null) {
            src.method_9213(class_2561.method_43469("commands.mo_mana.runes.unknown", familyArg));
            return 0;
        }
        for (class_3222 target : targets) {
            RuneKnowledge knowledge = RuneKnowledgeManager.of(target);
            StrokeProgress p = knowledge.progress(family.manipulation());
            // null resets both counters. "practice" replaces practice casts and keeps wizard
            // deaths; any other value replaces wizard deaths and keeps practice casts, and the
            // tree only ever passes "practice" or "wizards" here.
            if (which == null) p.reset();
            else if (which.equals("practice")) p.set(count, p.wizardDeaths());
            else p.set(p.practiceCasts(), count);
            // Each target's knowledge is flagged as changed after its record is edited, one target
            // at a time.
            knowledge.markDirty();
        }
        // The message and the result use the target count, whether or not any value actually
        // changed.
        String id = family.manipulation().id().method_12832(); int n = targets.size();
        src.method_9226(() -> class_2561.method_43469("commands.mo_mana.runes.progress", id, n), true);
        return targets.size();
    }

    private static int setKnown(class_2168 src, Collection<class_3222> targets, String runeArg, boolean known) {
        // "all" is matched in any case and skips the rune lookup, so rune stays null only on that
        // path.
        boolean all = "all".equalsIgnoreCase(runeArg);
        RuneDefinition rune = all ? null : RuneDefinitions.migrateLegacy(MoMana.id(runeArg));
        if (!all && rune == null) {
            src.method_9213(class_2561.method_43469("commands.mo_mana.runes.unknown", runeArg));
            return 0;
        }

        int affected = 0;
        for (class_3222 target : targets) {
            RuneKnowledge knowledge = RuneKnowledgeManager.of(target);
            // The all-runes path counts every target as affected, whatever it held before.
            if (all) {
                if (known) knowledge.unlockAll();
                else knowledge.forgetAll();
                affected++;
            } else if (known) {
                // Granting a stroke also grants the earlier strokes of its family.
                boolean changed = false;
                // The loop stops at the first step whose stroke comes after the requested one, so
                // it relies on family() giving steps in stroke order. Asking for the third stroke
                // learns the first, second and third. changed is true if any learn call reported a
                // change, and the continue skips the dirty flag and message below, leaving those
                // to RuneDiscovery.learn.
                for (RuneDefinition step : RuneDefinitionRegistry.family(rune.manipulation())) {
                    if (step.stroke().ordinal() > rune.stroke().ordinal()) break;
                    changed |= RuneDiscovery.learn(target, step, RuneDiscovery.Source.COMMAND);
                }
                if (changed) affected++;
                continue;
            } else {
                // Taking a stroke takes only that mark.
                if (knowledge.lockRune(rune)) affected++;
            }
            // Only the "all" branch and the single-rune lock reach this point. Since single
            // unlocks have already continued, the learned message below is sent only for "all"
            // unlocks, which is why it names all runes.
            knowledge.markDirty();
            if (known) target.method_7353(class_2561.method_43469("message.mo_mana.rune_learned",
                            class_2561.method_43471("commands.mo_mana.runes.all"))
                    .method_27692(class_124.field_1076), false);
        }
        // The label is "all runes" or the rune id's path.
        String label = all ? "all runes" : rune.id().method_12832();
        // Copied into a final local for the feedback lambda.
        int finalCount = affected;
        src.method_9226(() -> class_2561.method_43469(known ? "commands.mo_mana.runes.unlocked"
                : "commands.mo_mana.runes.locked", label, finalCount), true);
        // The result is the number of targets whose knowledge changed, or every target for "all".
        return affected;
    }

    /** A gray line with the mana amounts at which each manipulation tier begins. */
    private static class_2561 tierSummary(class_3222 target) {
        // Thresholds come from the target's max mana and efficiency, and the printed line reads
        // "<two / two–(three−1) / three+". For example tierTwo 40 and tierThree 80 give "<40 /
        // 40-79 / 80+". Math.max keeps the middle range from running backwards: with tierTwo 40
        // and tierThree 40.5 it prints "40-40". Values are rounded to whole numbers.
        ManaData mana = ManaManager.of(target);
        TierThresholds thresholds = TierThresholds.of(mana.getMaxMana(), mana.getManaEfficiency());
        return class_2561.method_43470(String.format("  tiers: <%.0f / %.0f-%.0f / %.0f+",
                thresholds.tierTwo(), thresholds.tierTwo(),
                Math.max(thresholds.tierTwo(), thresholds.tierThree() - 1.0), thresholds.tierThree())
        ).method_27692(class_124.field_1063);
    }

    /** The advancement that would have taught this rune, when one is mapped and the bridge is on. */
    private static class_2561 advancementHint(RuneDefinition rune) {
        // The mapping is keyed by the rune id's path. An empty text is returned when no
        // advancement is mapped or unlockRunesFromAdvancements is off, so callers can always
        // append the result.
        MoManaConfig.Progression progression = MoManaConfig.get().progression;
        String advancement = progression.runeAdvancements.get(rune.id().method_12832());
        class_2561 base = class_2561.method_43473();
        if (advancement == null || !progression.unlockRunesFromAdvancements) return base;
        return base.method_27661().method_10852(
                class_2561.method_43470("  <- " + advancement).method_27692(class_124.field_1062));
    }

    /** One cell per stroke: the stroke's name when owned (ordinal below depth), {@code -} otherwise. */
    private static String strokeMarks(int depth) {
        // Cells have no separator, and the result ends with "] " to leave a space before the name.
        // For example, with three strokes and depth 2 it shows the first two stroke names followed
        // by one "-"; depth 0 shows only dashes.
        StringBuilder sb = new StringBuilder("[");
        for (Stroke stroke : Stroke.values())
            sb.append(stroke.ordinal() < depth ? stroke.name() : "-");
        return sb.append("] ").toString();
    }

    private static int listRunes(class_2168 src, Collection<class_3222> targets) {
        for (class_3222 target : targets) {
            // Each target gets a header with known and complete family counts, followed by one
            // line per terminal family.
            RuneKnowledge knowledge = RuneKnowledgeManager.of(target);
            src.method_9226(() -> class_2561.method_43469("commands.mo_mana.runes.counts",
                            knowledge.knownFamilyCount(), knowledge.completeFamilyCount())
                    .method_27692(class_124.field_1080), false);
            // Every family, known or not.
            for (RuneDefinition family : RuneDefinitionRegistry.terminals()) {
                // Depth counts the strokes held in the family, so 0 means the family is unknown
                // and its stroke cells are greyed.
                int depth = knowledge.depthOf(family.manipulation());
                boolean known = depth > 0;
                // Reads through progressOrEmpty rather than progress, the call setProgress uses
                // when it edits, so a family with no record still prints zero counters.
                StrokeProgress p = knowledge.progressOrEmpty(family.manipulation());

                // Stroke cells, name, family id, then practice casts and wizard deaths.
                class_2561 line = class_2561.method_43473()
                        .method_10852(class_2561.method_43470(strokeMarks(depth)).method_27692(
                                known ? class_124.field_1060 : class_124.field_1063))
                        .method_10852(family.displayName().method_27661().method_27694(s -> s.method_36139(family.color())))
                        .method_10852(class_2561.method_43470("  " + family.manipulation().id().method_12832()).method_27692(class_124.field_1063))
                        .method_10852(class_2561.method_43470("  B " + p.practiceCasts() + "/100  C " + p.wizardDeaths() + "/3").method_27692(class_124.field_1063))
                        // Unknown families hint at the advancement behind them, if the bridge is on.
                        .method_10852(known ? class_2561.method_43473() : advancementHint(family));
                src.method_9226(() -> line, false);
            }
        }
        // The result is the number of targets, each listed in full.
        return targets.size();
    }

    // ----------------------------------------------------------------- config

    private static int reload(class_2168 src) {
        // After loading from disk, the config is pushed to every online player so their copy
        // matches the server's. The player count is shown as text and returned.
        MoManaConfig.load();
        List<class_3222> players = src.method_9211().method_3760().method_14571();
        for (class_3222 p : players) MoManaNetworking.syncConfig(p);
        int count = players.size();
        src.method_9226(() -> class_2561.method_43469("commands.mo_mana.reloaded", String.valueOf(count))
                .method_27692(class_124.field_1060), true);
        return count;
    }

    private static int resetConfig(class_2168 src) {
        // The same as reload, except the values come from the defaults rather than from disk.
        MoManaConfig.resetToDefaults();
        List<class_3222> players = src.method_9211().method_3760().method_14571();
        for (class_3222 p : players) MoManaNetworking.syncConfig(p);
        // With nobody online the reset still takes effect and the command returns 0.
        int count = players.size();
        src.method_9226(() -> class_2561.method_43469("commands.mo_mana.config_reset", String.valueOf(count))
                .method_27692(class_124.field_1054), true);
        return count;
    }

    // ------------------------------------------------------------------ query

    private static int query(class_2168 src, Collection<class_3222> targets) {
        // Current mana and debt are shown to one decimal, while max and castable mana are whole
        // numbers.
        for (class_3222 target : targets) {
            ManaData m = ManaManager.of(target);
            double debt = m.getManaDebt();
            // Effective catastrophe chance: the severity's chance, reduced by resistance clamped to [0, 1].
            double weight = CatastropheManager.chanceForSeverity(m.getDebtSeverity());
            // For example, a severity chance of 0.2 with resistance 0.25 gives 0.2 × 0.75 = 0.15,
            // shown as "15.0%". A resistance of 1.5 is clamped to 1 and gives 0%, and a negative
            // resistance is clamped to 0 and leaves the full chance.
            double effectiveChance = weight * (1.0 - Math.min(1.0, Math.max(0.0, m.getCatastropheResistance())));

            class_2561 line = class_2561.method_43469("commands.mo_mana.query",
                    target.method_5476(),
                    String.format("%.1f", m.getCurrentMana()),
                    String.format("%.0f", m.getMaxMana()),
                    String.format("%.1f", debt),
                    String.format("%.0f", m.getMaximumCastableMana()),
                    String.format("%.1f%%", effectiveChance * 100));
            // The suffix stays empty unless the target has infinite mana, so it can be appended
            // unconditionally.
            class_2561 suffix = class_2561.method_43473();
            if (m.isInfiniteMana()) {
                suffix = class_2561.method_43470(" ")
                        .method_10852(class_2561.method_43471("commands.mo_mana.query.infinite")
                                .method_27692(class_124.field_1076));
            }
            class_2561 out = class_2561.method_43473().method_10852(line).method_10852(suffix);
            src.method_9226(() -> out, false);
        }
        // The result is the number of targets queried.
        return targets.size();
    }
}
