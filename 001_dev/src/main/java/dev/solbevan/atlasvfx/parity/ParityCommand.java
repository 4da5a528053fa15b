/*
 * Handles the parity chat command by turning the options into a subject and an optional diff name,
 * picking the entity, and loading a saved baseline when diff is asked. It then arms ParityCapture
 * with a callback and returns at once. When the capture ends, deliver prints either a timeout
 * message or the summary, writes the report to a time-stamped JSON file in the parity folder, and
 * prints the changes against the baseline. Saving and the lookup for last build names with the
 * same prefix, so the two have to stay in step.
 */
package dev.solbevan.atlasvfx.parity;

import dev.architectury.event.events.client.ClientCommandRegistrationEvent;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_5250;
import net.minecraft.class_746;
import net.minecraft.class_7923;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;

/**
 * {@code /atlasvfx parity [self|target|arm] [diff <name|last>]}.
 *
 * <p>Captures what the renderer drew for one subject, prints a summary, and saves the report in the instance's
 * {@code atlasvfx/parity} folder, named by what was captured and when. With {@code diff}, the new capture is compared against a
 * saved one.
 *
 * <p>The message is capped; the file is the report. The save is reported as a link that opens the written file.
 */
@ApiStatus.Internal
public final class ParityCommand {
    /**
     * Passed straight to ParityCapture.arm; the TimedOut outcome reports how many frames passed.
     */
    private static final int TIMEOUT_FRAMES = 40;
    /**
     * Caps both the layer lines in the summary and the diff lines in deliver; for example, 55 uses
     * show 40 lines plus "... 15 more in the file".
     */
    private static final int MAX_LINES = 40;

    /**
     * The stamp has one-second resolution, so two captures of the same kind within one second get
     * the same name and the later write replaces the earlier file.
     */
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");

    private ParityCommand() {}

    /**
     * @return 1 when the capture starts (the report follows once it is drawn or times out), 0 otherwise
     */
    public static int run(ClientCommandRegistrationEvent.ClientCommandSourceStack source, String options) {
        class_310 client = class_310.method_1551();
        class_746 player = source.arch$getPlayer();
        // Without a player or a level there is nothing to capture, so the command fails quietly
        // with 0.
        if (player == null || source.arch$getLevel() == null) {
            return 0;
        }

        String subject = null;
        String diff = null;
        // The words are lowercased and split on whitespace; empty options give a single empty
        // word, which the "" case skips.
        String[] words = options.trim().toLowerCase(Locale.ROOT).split("\\s+");
        for (int i = 0; i < words.length; i++) {
            switch (words[i]) {
                case "" -> {}
                // A later subject word overrides an earlier one, so "self arm" captures the arm.
                case "self", "target", "arm" -> subject = words[i];
                case "diff" -> {
                    if (i + 1 >= words.length) {
                        source.arch$sendFailure(class_2561.method_43470("diff needs a saved capture's name, or last"));
                        return 0;
                    }
                    // The next word is always taken as the name, so "diff self" looks for a
                    // capture called self; because the words are lowercased, "diff Foo" looks for
                    // foo.json.
                    diff = words[++i];
                }
                default -> {
                    source.arch$sendFailure(class_2561.method_43470("Unknown option: " + words[i]
                            + " (self, target, arm, diff <name|last>)"));
                    return 0;
                }
            }
        }
        // When no subject word was given, this value decides the default: target when it is
        // non-null, self otherwise.
        class_1297 target = client.field_1692;
        if (subject == null) {
            subject = target != null ? "target" : "self";
        }

        // "arm" falls to the default branch, so an arm capture is tied to the player entity.
        class_1297 entity = switch (subject) {
            case "target" -> target;
            default -> player;
        };
        // Only "target" can reach this with null, because the player was already checked.
        if (entity == null) {
            source.arch$sendFailure(class_2561.method_43470("Nothing under the crosshair"));
            return 0;
        }
        if (subject.equals("self") && client.field_1690.method_31044().method_31034()) {
            source.arch$sendFailure(class_2561.method_43470(
                    "Your body is not drawn in first person: press F5, or use 'arm'"));
            return 0;
        }

        Path dir = directory(client);
        // The mode is part of file names through prefix, so arm and entity captures of the same
        // entity type never match each other for last.
        ParityCapture.Mode mode = subject.equals("arm") ? ParityCapture.Mode.ARM : ParityCapture.Mode.ENTITY;
        ParityReport before = null;
        if (diff != null) {
            try {
                // The prefix comes from the entity type's registry id; for example,
                // "minecraft:pig" in ENTITY mode gives "minecraft_pig_entity_", and last only
                // finds saved files whose names start with it.
                String prefix = prefix(class_7923.field_41177.method_10221(entity.method_5864()).toString(), mode);
                Path old = resolve(dir, diff, prefix);
                if (old == null) {
                    source.arch$sendFailure(class_2561.method_43470(diff.equals("last")
                            ? "No earlier capture of this in " + dir
                            : "No saved capture called " + diff + " in " + dir));
                    return 0;
                }
                before = ParityReport.read(old);
            } catch (IOException | RuntimeException e) {
                source.arch$sendFailure(class_2561.method_43470("Could not read " + diff + ": " + e.getMessage()));
                return 0;
            }
        }

        // This copy is effectively final so the lambda can capture it, because before may be
        // reassigned above.
        ParityReport baseline = before;
        // The callback runs later, when the outcome arrives, so run returns before any report
        // exists.
        ParityCapture.arm(entity.method_5628(), mode, TIMEOUT_FRAMES, outcome -> deliver(client, dir, outcome, baseline));

        String what = mode == ParityCapture.Mode.ARM ? "your arm" : entity.method_5477().getString();
        source.arch$sendSuccess(
                () -> class_2561.method_43470("Capturing " + what + " on the next frame").method_27692(class_124.field_1080),
                false);
        return 1;
    }

    private static void deliver(class_310 client, Path dir, ParityCapture.Outcome outcome, @Nullable ParityReport baseline) {
        // The player is read again at delivery time; if it is gone by then, nothing is printed or
        // saved.
        class_746 player = client.field_1724;
        if (player == null) {
            return;
        }
        if (outcome instanceof ParityCapture.Outcome.TimedOut timedOut) {
            player.method_7353(class_2561.method_43470("Not drawn in " + timedOut.frames() + " frames"
                    + (timedOut.mode() == ParityCapture.Mode.ARM
                            ? ": empty your main hand and stay in first person" : ": is it on screen?"))
                    .method_27692(class_124.field_1061), false);
            return;
        }
        // Every outcome other than TimedOut is cast to Captured, which holds only while these two
        // are the outcome kinds.
        ParityReport report = ((ParityCapture.Outcome.Captured) outcome).report();
        for (class_2561 line : summary(report)) {
            player.method_7353(line, false);
        }

        try {
            // The name is the prefix, then a yyyyMMdd-HHmmss stamp, then .json, which is the shape
            // resolve looks for with last.
            Path file = dir.resolve(prefix(report.entity(), report.mode()) + LocalDateTime.now().format(STAMP) + ".json");
            report.write(file);
            player.method_7353(class_2561.method_43470("Saved ").method_27692(class_124.field_1080)
                    .method_10852(class_2561.method_43470(file.getFileName().toString())
                            .method_27692(class_124.field_1073)
                            .method_27694(style -> style.method_10958(new class_2558(
                                    class_2558.class_2559.field_11746,
                                    file.toAbsolutePath().toString())))),
                    false);
        } catch (IOException | UncheckedIOException e) {
            // A failed save is reported, but the diff below still runs because the report is held
            // in memory.
            player.method_7353(class_2561.method_43470("Could not save the capture: " + e.getMessage())
                    .method_27692(class_124.field_1061), false);
        }

        if (baseline != null) {
            // The first character of each change picks its colour: "+" for added, "-" for removed,
            // and any other character (the "~" changes) for the third colour.
            List<String> changes = report.diff(baseline);
            player.method_7353(class_2561.method_43470(changes.isEmpty()
                            ? "Same layers as the saved capture"
                            : changes.size() + " change(s) from the saved capture:")
                    .method_27692(class_124.field_1065), false);
            // Only the first MAX_LINES changes are printed, and unlike the summary no count of the
            // rest follows.
            for (String change : changes.subList(0, Math.min(changes.size(), MAX_LINES))) {
                player.method_7353(class_2561.method_43470(change).method_27692(
                        change.startsWith("+") ? class_124.field_1060
                                : change.startsWith("-") ? class_124.field_1061 : class_124.field_1054),
                        false);
            }
        }
    }

    /**
     * The chat summary: counts, context, and the first layers. The file has the rest.
     */
    static List<class_2561> summary(ParityReport report) {
        StringBuilder counts = new StringBuilder();
        // counts() is an EnumMap, so classes appear in enum order and classes with no uses are
        // left out, for example "3 surface, 1 effect_overlay".
        for (Map.Entry<LayerClass, Integer> entry : report.counts().entrySet()) {
            counts.append(counts.isEmpty() ? "" : ", ")
                    .append(entry.getValue()).append(' ').append(entry.getKey().name().toLowerCase(Locale.ROOT));
        }
        // Keeps the text after the last dot; a name with no dot is kept whole, because lastIndexOf
        // returns -1 and substring(0) is the full string.
        String provider = report.provider().substring(report.provider().lastIndexOf('.') + 1);
        class_5250 header = class_2561.method_43470("Parity: " + report.entity() + " (" + report.mode() + "), "
                        + report.uses().size() + " layer requests")
                .method_27692(class_124.field_1065);
        List<class_2561> lines = new ArrayList<>();
        lines.add(header);
        lines.add(class_2561.method_43470(counts + " | " + report.loader() + ", provider " + provider
                        + (report.iris() ? ", Iris" + (report.shaderPack() ? " with a pack" : " without a pack") : "")
                        + (report.sodium() ? ", Sodium" : ""))
                .method_27692(class_124.field_1080));
        // Each line reads "#order CLASS source: layer -> drawnAs texture (vertices, reason)", and
        // the arrow and the texture appear only when they are non-null.
        for (LayerUse use : report.uses().subList(0, Math.min(report.uses().size(), MAX_LINES))) {
            lines.add(class_2561.method_43470("#" + use.order() + " ").method_27692(class_124.field_1063)
                    .method_10852(class_2561.method_43470(use.layerClass().name())
                            .method_27692(colour(use.layerClass())))
                    .method_10852(class_2561.method_43470(" " + use.source() + ": ").method_27692(class_124.field_1080))
                    .method_10852(class_2561.method_43470(use.layerName()))
                    .method_10852(class_2561.method_43470(use.drawnAs() == null ? "" : " -> " + use.drawnAs())
                            .method_27692(class_124.field_1076))
                    .method_10852(class_2561.method_43470((use.texture() == null ? "" : " " + use.texture())
                                    + " (" + use.vertices() + ", " + use.reason() + ")")
                            .method_27692(class_124.field_1063)));
        }
        if (report.uses().size() > MAX_LINES) {
            lines.add(class_2561.method_43470("... " + (report.uses().size() - MAX_LINES) + " more in the file")
                    .method_27692(class_124.field_1080));
        }
        return lines;
    }

    private static class_124 colour(LayerClass layerClass) {
        // The switch has no default, so adding a constant to LayerClass stops compilation here
        // until the new constant is given a colour.
        return switch (layerClass) {
            case SURFACE -> class_124.field_1060;
            case TRANSLUCENT_SURFACE -> class_124.field_1075;
            case EFFECT_OVERLAY -> class_124.field_1076;
            case UNKNOWN -> class_124.field_1054;
        };
    }

    private static Path directory(class_310 client) {
        // The folder may not exist yet; resolve then returns null, and ParityReport.write creates
        // it.
        return client.field_1697.toPath().resolve("atlasvfx").resolve("parity");
    }

    private static String prefix(String entity, ParityCapture.Mode mode) {
        return prefix(entity, mode.name().toLowerCase(Locale.ROOT));
    }

    private static String prefix(String entity, String mode) {
        // Colons become underscores so the id can be used in a file name, and the trailing
        // underscore joins the prefix to the stamp.
        return entity.replace(':', '_') + "_" + mode + "_";
    }

    /**
     * A saved capture named exactly, or the newest one of the same kind for {@code last}. The name comes from the command line,
     * so names with path separators or {@code ..} are refused.
     */
    private static @Nullable Path resolve(Path dir, String name, String lastPrefix) throws IOException {
        // A missing folder means no capture was ever saved, so neither lookup can succeed.
        if (!Files.isDirectory(dir)) {
            return null;
        }
        if (name.equals("last")) {
            try (Stream<Path> files = Files.list(dir)) {
                // The newest file is chosen by modification time, not by the stamp in its name.
                // Because last is handled here, it never reaches the separator check below.
                return files.filter(file -> file.getFileName().toString().startsWith(lastPrefix)
                                && file.getFileName().toString().endsWith(".json"))
                        .max(Comparator.comparing(file -> file.toFile().lastModified()))
                        .orElse(null);
            }
        }
        // This check applies only to names typed for an exact lookup.
        if (name.contains("/") || name.contains("\\") || name.contains("..")) {
            return null;
        }
        // ".json" is appended when it is absent, so "foo" and "foo.json" find the same file.
        Path file = dir.resolve(name.endsWith(".json") ? name : name + ".json");
        return Files.isRegularFile(file) ? file : null;
    }
}
