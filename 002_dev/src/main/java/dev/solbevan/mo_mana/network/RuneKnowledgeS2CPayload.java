/*
 * Carries a full snapshot of a player's known and bound rune ids, the recast flag and per-family
 * practice and wizard-death counts from server to client. The codec writes each list as a count
 * followed by its entries, and the reader takes fields in exactly the same order, so a field added
 * on one side must be added at the same position on the other.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Server -> Client full snapshot of a player's per-family rune learning.
 */
public record RuneKnowledgeS2CPayload(List<class_2960> known, List<class_2960> bound, boolean recast,
                                      List<Progress> progress) implements class_8710 {
    public static final class_8710.class_9154<RuneKnowledgeS2CPayload> ID = new class_8710.class_9154<>(MoMana.id("rune_knowledge"));
    public static final class_9139<class_9129, RuneKnowledgeS2CPayload> CODEC = class_9139.method_56438(
            (payload, buf) -> {
                writeIds(buf, payload.known());
                writeIds(buf, payload.bound());
                buf.method_52964(payload.recast());
                // Progress uses the same count-then-entries layout as writeIds, written inline
                // because each entry has three fields.
                buf.method_10804(payload.progress().size());
                for (Progress p : payload.progress()) {
                    buf.method_10812(p.family());
                    buf.method_10804(p.practice());
                    buf.method_10804(p.wizards());
                }
            },
            buf -> {
                List<class_2960> known = readIds(buf);
                List<class_2960> bound = readIds(buf);
                boolean recast = buf.readBoolean();
                int n = buf.method_10816();
                // The list is presized from the count just read; a count of zero gives an empty
                // list and the loop reads no entries.
                List<Progress> progress = new ArrayList<>(n);
                for (int i = 0; i < n; i++) {
                    progress.add(new Progress(buf.method_10810(), buf.method_10816(), buf.method_10816()));
                }
                return new RuneKnowledgeS2CPayload(known, bound, recast, progress);
            });

    private static void writeIds(class_9129 buf, List<class_2960> ids) {
        buf.method_10804(ids.size());
        for (class_2960 id : ids) buf.method_10812(id);
    }

    private static List<class_2960> readIds(class_9129 buf) {
        int n = buf.method_10816();
        // Reads exactly as many ids as writeIds wrote, so an empty list on the server comes back
        // empty.
        List<class_2960> ids = new ArrayList<>(n);
        for (int i = 0; i < n; i++) ids.add(buf.method_10810());
        return ids;
    }

    /** One family's accrued stroke learning. */
    public record Progress(class_2960 family, int practice, int wizards) {}

    /**
     * Returns the static ID, which links this record to the CODEC registered under it.
     */
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
