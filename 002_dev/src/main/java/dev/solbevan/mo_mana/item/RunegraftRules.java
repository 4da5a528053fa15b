package dev.solbevan.mo_mana.item;

import java.util.ArrayList;
import java.util.List;

/**
 * Where a runegraft goes on a staff: a school already grafted is upgraded by a higher tier and
 * refuses an equal or lower one; a new school takes a free slot.
 */
public final class RunegraftRules {
    private RunegraftRules() {
    }

    public enum Result {
        APPLIED,
        UPGRADED,
        OCCUPIED,
        FULL;

        public boolean changedAnything() {
            return this == APPLIED || this == UPGRADED;
        }
    }

    /** The result and the staff's grafts afterwards (unchanged unless the result changed anything). */
    public record Outcome(Result result, List<Runegraft> grafts) {
    }

    public static Outcome resolve(List<Runegraft> current, Runegraft incoming, int slots) {
        for (int i = 0; i < current.size(); i++) {
            Runegraft seated = current.get(i);
            if (seated.school() != incoming.school()) {
                continue;
            }
            if (incoming.tier().ordinal() <= seated.tier().ordinal()) {
                return new Outcome(Result.OCCUPIED, current);
            }
            List<Runegraft> upgraded = new ArrayList<>(current);
            upgraded.set(i, incoming);
            return new Outcome(Result.UPGRADED, List.copyOf(upgraded));
        }
        if (current.size() >= slots) {
            return new Outcome(Result.FULL, current);
        }
        List<Runegraft> applied = new ArrayList<>(current);
        applied.add(incoming);
        return new Outcome(Result.APPLIED, List.copyOf(applied));
    }
}
