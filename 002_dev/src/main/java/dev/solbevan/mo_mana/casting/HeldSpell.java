package dev.solbevan.mo_mana.casting;

import java.util.ArrayDeque;
import java.util.Deque;

import org.jetbrains.annotations.Nullable;

/** A player's held spell plus the spells queued behind it. */
public final class HeldSpell {
    /** Most spells that may wait behind the held one. */
    public static final int QUEUE_CAPACITY = 5;

    private @Nullable PreparedSpell current;
    private final Deque<PreparedSpell> queue = new ArrayDeque<>();

    public @Nullable PreparedSpell get() {
        return current;
    }

    public boolean isPresent() {
        return current != null;
    }

    /** Replaces the held spell; the queue is kept. */
    public void set(PreparedSpell spell) {
        current = spell;
    }

    /** Holds the spell when nothing is held, otherwise queues it behind the others. */
    public void enqueue(PreparedSpell spell) {
        if (current == null) {
            current = spell;
        } else {
            queue.addLast(spell);
        }
    }

    public boolean canQueue() {
        return queue.size() < QUEUE_CAPACITY;
    }

    /** Spells waiting behind the held one. */
    public int queuedCount() {
        return queue.size();
    }

    /** Drops the held spell and promotes the next queued one; false when nothing was held. */
    public boolean advance() {
        if (current == null) {
            return false;
        }
        current = queue.pollFirst();
        return true;
    }

    /** Drops the held spell and the queue; false when there was nothing to drop. */
    public boolean clear() {
        boolean had = current != null || !queue.isEmpty();
        current = null;
        queue.clear();
        return had;
    }

    /** Drops the held spell once it has been held {@code lifetimeTicks} (0 = never); true when it did. */
    public boolean expire(long now, int lifetimeTicks) {
        if (lifetimeTicks <= 0 || current == null || now - current.preparedTick() < lifetimeTicks) {
            return false;
        }
        return advance();
    }

    public void copyFrom(HeldSpell other) {
        current = other.current;
        queue.clear();
        queue.addAll(other.queue);
    }
}
