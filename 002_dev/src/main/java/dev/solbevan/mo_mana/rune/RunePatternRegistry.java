package dev.solbevan.mo_mana.rune;

import dev.solbevan.mo_mana.entity.SummonCommand;
import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.form.SpellFormRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

/**
 * Every drawable glyph by pattern id. Registering an id again replaces its pattern (resource
 * packs override glyphs this way). The pool a pattern belongs to is named by its id's first path
 * segment: {@code manipulation/}, {@code form/}, {@code command/} or {@code order/}.
 */
public final class RunePatternRegistry {

    /** The sets of glyphs recognised together at one step of drawing. */
    public enum Pool {
        /** The rune strokes of the manipulations. */
        MANIPULATION("manipulation/"),
        /** The spell forms. */
        FORM("form/"),
        /** Commands drawn on the manipulation pad, such as Recast. */
        COMMAND("command/"),
        /** Orders to summons. */
        ORDER("order/");

        private final String prefix;

        Pool(String prefix) {
            this.prefix = prefix;
        }

        public boolean contains(class_2960 patternId) {
            return patternId.method_12832().startsWith(prefix);
        }
    }

    private static final Map<class_2960, RunePattern> PATTERNS = new LinkedHashMap<>();

    private RunePatternRegistry() {
    }

    public static RunePattern register(RunePattern pattern) {
        PATTERNS.put(pattern.id(), pattern);
        return pattern;
    }

    public static @Nullable RunePattern get(class_2960 id) {
        return PATTERNS.get(id);
    }

    public static Collection<RunePattern> all() {
        return Collections.unmodifiableCollection(PATTERNS.values());
    }

    /** The patterns of one pool, in registration order. */
    public static List<RunePattern> pool(Pool pool) {
        List<RunePattern> result = new ArrayList<>();
        for (RunePattern pattern : PATTERNS.values()) {
            if (pool.contains(pattern.id())) result.add(pattern);
        }
        return result;
    }

    /**
     * Registers the glyphs that are not runes: one per drawable spell form (under the form's rune
     * id), the command runes and the summon orders. The rune strokes register themselves with their
     * definitions.
     */
    public static void registerBuiltins() {
        for (SpellForm form : SpellFormRegistry.all()) {
            List<RunePoint> glyph = formGlyph(form.id().method_12832());
            if (glyph != null) register(RunePattern.of(form.runeId(), glyph));
        }
        register(CommandRunePatterns.recast());
        for (SummonCommand command : SummonCommand.values()) {
            List<RunePoint> glyph = orderGlyph(command);
            if (command.runeId() != null) register(RunePattern.of(command.runeId(), glyph));
        }
    }

    private static @Nullable List<RunePoint> formGlyph(String form) {
        return switch (form) {
            // An arrow: a line to the right with its head swept back.
            case "projectile" -> pts(0.0, 0.5, 1.0, 0.5, 0.7, 0.2);
            // A ring around the caster.
            case "nova" -> ring(16);
            // A closed triangle, point up.
            case "blast" -> pts(0.5, 0.0, 1.0, 1.0, 0.0, 1.0, 0.5, 0.0);
            // A cup: down, across, up.
            case "summon" -> pts(0.0, 0.0, 0.0, 1.0, 1.0, 1.0, 1.0, 0.0);
            default -> null;
        };
    }

    private static List<RunePoint> orderGlyph(SummonCommand command) {
        return switch (command) {
            // A V: come along.
            case FOLLOW -> pts(0.0, 0.0, 0.5, 1.0, 1.0, 0.0);
            // A box drawn around the target.
            case FOCUS -> pts(0.0, 0.0, 1.0, 0.0, 1.0, 1.0, 0.0, 1.0, 0.0, 0.0);
            // A flat line: stay.
            case HOLD -> pts(0.0, 0.5, 1.0, 0.5);
            // A caret: come back up to me.
            case RECALL -> pts(0.0, 1.0, 0.5, 0.0, 1.0, 1.0);
        };
    }

    private static List<RunePoint> ring(int segments) {
        List<RunePoint> points = new ArrayList<>(segments + 1);
        for (int i = 0; i <= segments; i++) {
            double angle = Math.PI * 2.0 * i / segments;
            points.add(new RunePoint(0.5 + 0.5 * Math.cos(angle), 0.5 + 0.5 * Math.sin(angle)));
        }
        return points;
    }

    private static List<RunePoint> pts(double... xy) {
        List<RunePoint> points = new ArrayList<>(xy.length / 2);
        for (int i = 0; i < xy.length; i += 2) points.add(new RunePoint(xy[i], xy[i + 1]));
        return points;
    }
}
