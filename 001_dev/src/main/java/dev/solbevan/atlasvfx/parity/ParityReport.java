package dev.solbevan.atlasvfx.parity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The report of one capture: what was drawn and how it was read.
 *
 * <p>A saved capture is read back to be diffed against, so writing and re-reading the report have to agree.
 * {@link #diff(ParityReport)} keys layers by {@link LayerUse#key()}, not by position, because an effect that appeared inserts
 * lines into the middle and everything below it moves.
 */
public record ParityReport(
        String entity,
        String mode,
        String loader,
        boolean iris,
        boolean shaderPack,
        boolean sodium,
        String provider,
        List<LayerUse> uses) {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    public ParityReport {
        // The record keeps its own immutable copy, so the caller's list can change afterwards
        // without affecting the report, and a null list or null element throws here.
        uses = List.copyOf(uses);
    }

    /**
     * How many requests per layer class, in the enum's order.
     */
    public Map<LayerClass, Integer> counts() {
        Map<LayerClass, Integer> counts = new EnumMap<>(LayerClass.class);
        for (LayerUse use : uses) {
            counts.merge(use.layerClass(), 1, Integer::sum);
        }
        return counts;
    }

    public String toJson() {
        return GSON.toJson(this);
    }

    /**
     * The report that a file holds.
     *
     * @throws JsonParseException when the text is not a report (empty, or some other JSON)
     */
    public static ParityReport fromJson(String json) {
        // Gson can return null for empty input, and for other JSON the record's constructor throws
        // on the missing uses list, so either shows that the text was not a report.
        ParityReport report;
        try {
            report = GSON.fromJson(json, ParityReport.class);
        } catch (JsonParseException e) {
            throw e;
        } catch (RuntimeException e) {
            throw new JsonParseException("not a parity report", e);
        }
        if (report == null || report.uses() == null) {
            throw new JsonParseException("not a parity report");
        }
        return report;
    }

    public void write(Path file) throws IOException {
        Path parent = file.getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        Files.writeString(file, toJson(), StandardCharsets.UTF_8);
    }

    public static ParityReport read(Path file) throws IOException {
        return fromJson(Files.readString(file, StandardCharsets.UTF_8));
    }

    /**
     * What changed since the saved capture, as printable lines: added layers, removed ones, and the layers whose class, drawn
     * layer or vertex count moved. A renamed texture counts as a removal and an addition.
     */
    public List<String> diff(ParityReport before) {
        Map<String, List<LayerUse>> old = new HashMap<>();
        for (LayerUse use : before.uses()) {
            // Uses that share a key are queued in their original order, so duplicates are paired
            // first with first.
            old.computeIfAbsent(use.key(), key -> new ArrayList<>()).add(use);
        }
        List<String> lines = new ArrayList<>();
        for (LayerUse use : uses) {
            List<LayerUse> matches = old.get(use.key());
            if (matches == null || matches.isEmpty()) {
                lines.add("+ " + use.key() + " (" + use.layerClass() + ")");
            } else {
                // Each match is used once, so the leftovers are exactly the uses that have
                // vanished.
                LayerUse was = matches.removeFirst();
                if (was.layerClass() != use.layerClass()) {
                    lines.add("~ " + use.key() + ": " + was.layerClass() + " -> " + use.layerClass());
                }
                if (!Objects.equals(was.drawnAs(), use.drawnAs())) {
                    lines.add("~ " + use.key() + ": drawn as "
                            + (was.drawnAs() == null ? "asked" : was.drawnAs())
                            + " -> " + (use.drawnAs() == null ? "asked" : use.drawnAs()));
                }
                if (was.vertices() != use.vertices()) {
                    lines.add("~ " + use.key() + ": " + was.vertices() + " -> " + use.vertices() + " vertices");
                }
            }
        }
        for (LayerUse use : before.uses()) {
            List<LayerUse> left = old.get(use.key());
            // remove(use) relies on record equality; removing one element per duplicate reports
            // each unpaired old use exactly once.
            if (left != null && left.remove(use)) {
                lines.add("- " + use.key() + " (" + use.layerClass() + ")");
            }
        }
        return lines;
    }
}
