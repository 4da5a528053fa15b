/*
 * Defines four network payloads and their byte codecs. The client registers receivers for Sync and
 * Unlocks and sends Choose and Prompted. Each record pairs a channel id in the mod's namespace
 * with a codec whose read must consume fields in exactly the order write emits them. The compact
 * constructors copy incoming maps and sets into unmodifiable ones, so a payload cannot be changed
 * after it is built or decoded.
 */
package dev.solbevan.atlasvfx.appearance;

import dev.solbevan.atlasvfx.AtlasVfx;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import org.jetbrains.annotations.Nullable;

/**
 * The appearance payloads of both directions in one holder.
 */
public final class AppearancePayloads {
    private AppearancePayloads() {
    }

    /** A full snapshot ({@code full}) or deltas of players' choices; an empty choice clears it. */
    public record Sync(boolean enabled, boolean full, boolean prompt, Map<UUID, Optional<class_2960>> choices)
            implements class_8710 {
        /**
         * Client and server must agree on this channel id for the receiver registered on the
         * client to match.
         */
        public static final class_8710.class_9154<Sync> ID =
                new class_8710.class_9154<>(class_2960.method_60655(AtlasVfx.MOD_ID, "appearances"));
        public static final class_9139<class_9129, Sync> CODEC = class_9139.method_56438(Sync::write, Sync::read);

        /**
         * Map.copyOf gives an unmodifiable copy and throws on null keys or values, so every choice
         * must be a non-null Optional. The copy does not keep insertion order.
         */
        public Sync {
            choices = Map.copyOf(choices);
        }

        /**
         * Wire format: three booleans (enabled, full, prompt), a varint count, then for each entry
         * the UUID, a presence flag and the id only when the flag is set.
         */
        private void write(final class_9129 buffer) {
            buffer.method_52964(this.enabled);
            buffer.method_52964(this.full);
            buffer.method_52964(this.prompt);
            buffer.method_10804(this.choices.size());
            for (final var entry : this.choices.entrySet()) {
                buffer.method_10797(entry.getKey());
                buffer.method_52964(entry.getValue().isPresent());
                entry.getValue().ifPresent(id -> buffer.method_10812(id));
            }
        }

        /**
         * Mirrors write field for field; any change to one side needs the same change to the other
         * or every later field is misread.
         */
        private static Sync read(final class_9129 buffer) {
            final boolean enabled = buffer.readBoolean();
            final boolean full = buffer.readBoolean();
            final boolean prompt = buffer.readBoolean();
            final int size = buffer.method_10816();
            final Map<UUID, Optional<class_2960>> choices = new LinkedHashMap<>();
            for (int i = 0; i < size; i++) {
                final UUID player = buffer.method_10790();
                // A false flag means no id follows, and it becomes an empty Optional, which the
                // client treats as clearing that player's choice.
                final Optional<class_2960> appearance = buffer.readBoolean()
                        ? Optional.of(buffer.method_10810()) : Optional.empty();
                choices.put(player, appearance);
            }
            return new Sync(enabled, full, prompt, choices);
        }

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /** Client -> server: the prompt was answered or cancelled. */
    public record Prompted() implements class_8710 {
        /**
         * Carries no fields, so the codec writes nothing and always decodes to the one shared
         * instance.
         */
        public static final class_8710.class_9154<Prompted> ID =
                new class_8710.class_9154<>(class_2960.method_60655(AtlasVfx.MOD_ID, "appearance_prompted"));
        public static final class_9139<class_9129, Prompted> CODEC =
                class_9139.method_56431(new Prompted());

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /** Per-appearance advancement requirements and this client's earned subset. */
    public record Unlocks(Map<class_2960, class_2960> requirements, Set<class_2960> unlocked)
            implements class_8710 {
        public static final class_8710.class_9154<Unlocks> ID =
                new class_8710.class_9154<>(class_2960.method_60655(AtlasVfx.MOD_ID, "appearance_unlocks"));
        public static final class_9139<class_9129, Unlocks> CODEC =
                class_9139.method_56438(Unlocks::write, Unlocks::read);

        /**
         * Both collections are copied unmodifiable, so the client can keep references to them as
         * its live state without later mutation.
         */
        public Unlocks {
            requirements = Map.copyOf(requirements);
            unlocked = Set.copyOf(unlocked);
        }

        /**
         * Wire format: a varint pair count followed by appearance and advancement ids alternating,
         * then a varint count of unlocked ids and the ids themselves.
         */
        private void write(final class_9129 buffer) {
            buffer.method_10804(this.requirements.size());
            this.requirements.forEach((appearance, advancement) -> {
                buffer.method_10812(appearance);
                buffer.method_10812(advancement);
            });
            buffer.method_10804(this.unlocked.size());
            this.unlocked.forEach(buffer::method_10812);
        }

        private static Unlocks read(final class_9129 buffer) {
            final int count = buffer.method_10816();
            final Map<class_2960, class_2960> requirements = new LinkedHashMap<>();
            for (int i = 0; i < count; i++) {
                // Java evaluates arguments left to right, so the first id read becomes the key
                // (the appearance) and the second the value (the advancement), matching write.
                requirements.put(buffer.method_10810(), buffer.method_10810());
            }
            final int earned = buffer.method_10816();
            // A set, so repeated unlocked ids on the wire collapse to one.
            final Set<class_2960> unlocked = new HashSet<>();
            for (int i = 0; i < earned; i++) {
                unlocked.add(buffer.method_10810());
            }
            return new Unlocks(requirements, unlocked);
        }

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /** Client -> server: choose an appearance, or an empty {@code appearance} for none. */
    public record Choose(Optional<class_2960> appearance) implements class_8710 {
        public static final class_8710.class_9154<Choose> ID =
                new class_8710.class_9154<>(class_2960.method_60655(AtlasVfx.MOD_ID, "choose_appearance"));
        public static final class_9139<class_9129, Choose> CODEC = class_9139.method_56438(Choose::write, Choose::read);

        /**
         * Maps a null appearance to an empty Optional, which means the default body.
         */
        public static Choose of(@Nullable final class_2960 appearance) {
            return new Choose(Optional.ofNullable(appearance));
        }

        /**
         * One presence flag, then the id only when present; read checks the same flag before it
         * reads an id.
         */
        private void write(final class_9129 buffer) {
            buffer.method_52964(this.appearance.isPresent());
            this.appearance.ifPresent(id -> buffer.method_10812(id));
        }

        private static Choose read(final class_9129 buffer) {
            return new Choose(buffer.readBoolean() ? Optional.of(buffer.method_10810()) : Optional.empty());
        }

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }
}
