package dev.solbevan.atlasvfx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_638;

import org.jetbrains.annotations.Nullable;

// Pins FX to entities.
public final class FxAttachments {
    private static final FxAttachments INSTANCE = new FxAttachments();

    // Returns a fresh shape for an entity
    @FunctionalInterface
    public interface Factory {
        FxShape create(class_1297 entity);
    }

    private final Map<Integer, List<Attachment>> byEntity = new HashMap<>();

    private FxAttachments() {
    }

    public static FxAttachments get() {
        return INSTANCE;
    }

    // Plays the shape now
    public FxAttachment attach(class_1297 entity, Factory factory, FxDensity density) {
        return attach(entity.method_5628(), factory, density);
    }

    // Pins the shape to the entity with the given network ID
    public FxAttachment attach(int entityId, Factory factory, FxDensity density) {
        Attachment attachment = new Attachment(entityId, factory, density);
        // Several attachments may share one entity ID; each keeps its own slot in the per-entity
        // list, and duplicates are never merged.
        byEntity.computeIfAbsent(entityId, id -> new ArrayList<>()).add(attachment);

        // Show it now instead of waiting out the next client tick
        attachment.refresh(class_310.method_1551().field_1687);
        return attachment;
    }

    // Every live attachment on that entity
    public List<FxAttachment> of(int entityId) {
        List<Attachment> list = byEntity.get(entityId);
        // Hands out a copy so callers can detach while iterating; an unknown ID gives an empty
        // immutable list.
        return list == null ? List.of() : List.copyOf(list);
    }

    // Lifts every attachment off that entity and ends its particles
    public void detachAll(int entityId) {
        // Iterates a copy because each detach() removes itself from the live list and may drop the
        // map entry.
        for (FxAttachment attachment : of(entityId)) {
            attachment.detach();
        }
    }

    // Re-resolves every attachment against the client world; drops everything once there is no world
    public void tick(class_310 client) {
        if (client.field_1687 == null) {
            clear();
            return;
        }

        // Snapshot both levels: entities resolve may retire attachments
        for (List<Attachment> list : List.copyOf(byEntity.values())) {
            for (Attachment attachment : List.copyOf(list)) {
                attachment.refresh(client.field_1687);
            }
        }
    }

    // Ends everything on disconnect/world-change; a stale per-world FX must not outlive its world
    public void clear() {
        for (Iterator<List<Attachment>> it = byEntity.values().iterator(); it.hasNext(); ) {
            for (Attachment attachment : it.next()) {
                // Setting detached first makes a later detach() or cancel() return early, so it
                // never touches byEntity while this iterator is open.
                attachment.detached = true; // inert from here on
                if (attachment.live != null) {
                    attachment.live.cancel();
                }
                attachment.live = null;
                attachment.bound = null;
            }
            // Removes through the iterator; calling byEntity.remove here would invalidate the
            // loop.
            it.remove();
        }
    }

    /**
     * Counts attachments, not entities: two on one entity count as 2.
     */
    public int size() {
        int n = 0;
        for (List<Attachment> list : byEntity.values()) {
            n += list.size();
        }
        return n;
    }

    private final class Attachment implements FxAttachment {
        final int entityId;
        final Factory factory;
        final FxDensity host;
        @Nullable FxHandle live;
        @Nullable class_1297 bound;
        boolean detached;

        Attachment(int entityId, Factory factory, FxDensity host) {
            this.entityId = entityId;
            this.factory = factory;
            this.host = host;
        }

        @Override
        public int entityId() {
            return entityId;
        }

        @Override
        public void detach() {
            end(false);
        }

        @Override
        public void cancel() {
            end(true);
        }

        /**
         * Idempotent: a second call returns at once, so detach() after cancel() does not release
         * the cancelled handle.
         */
        private void end(boolean now) {
            if (detached) {
                return;
            }
            detached = true;
            if (live != null) {
                // Cancel makes the particles vanish; release lets them finish
                if (now) {
                    live.cancel();
                } else {
                    live.release();
                }
            }
            live = null;
            bound = null;

            List<Attachment> list = byEntity.get(entityId);
            if (list != null) {
                list.remove(this);
                // Dropping the empty list keeps byEntity from growing with IDs of entities that
                // once had FX.
                if (list.isEmpty()) {
                    byEntity.remove(entityId);
                }
            }
        }


        @Override
        public boolean attached() {
            return !detached;
        }

        @Override
        public boolean showing() {
            return !detached && live != null && live.alive();
        }

        // Resolve the latest entity
        void refresh(@Nullable class_638 world) {
            // A null world or a missing or removed entity leaves the attachment attached but not
            // showing; it restarts when the entity resolves again.
            class_1297 entity = world == null ? null : world.method_8469(entityId);
            if (entity == null || entity.method_31481()) {
                if (live != null) {
                    // Let dead entity particles live out their lives
                    live.release();
                }
                live = null;
                bound = null;
                return;
            }

            // Identity check: a reloaded entity is a new object with the same ID, so only the same
            // instance keeps the running FX.
            if (live != null && live.alive() && bound == entity) {
                return; // still following the same entity
            }

            // The entity reloaded (or first appearance): start it fresh bound to THIS instance
            if (live != null) {
                live.cancel(); // stale instance's particles must not survive the reload
            }
            bound = entity;
            // The factory is called again on every restart, so it must give a fresh shape each
            // time.
            live = FxWorld.get().play(factory.create(entity), host);
        }
    }
}
