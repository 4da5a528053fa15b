/*
 * Syncs one rune spell to clients, either in full or as a short end signal, with the placed flag
 * choosing which. of builds the full form from a server RuneSpell and ended builds the short one.
 * When placed is false the codec writes only the flag and id, and the decoder checks the same flag
 * before reading further. toRune turns a received full payload back into a RuneSpell.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.runespell.RuneKind;
import dev.solbevan.mo_mana.runespell.RuneSpell;

import java.util.UUID;

import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Server -> Client: a rune spell's live state. {@code placed} carries it in full; otherwise it
 * signals that rune {@code id} ended.
 */
public record RuneSpellS2CPayload(boolean placed, int id, int kind, class_2960 rune, UUID owner,
                                  double x, double y, double z,
                                  int hostId, long placedTick, int lifetimeTicks,
                                  int followTicks, float radius) implements class_8710 {
    public static final class_8710.class_9154<RuneSpellS2CPayload> ID = new class_8710.class_9154<>(MoMana.id("rune_spell"));
    public static final class_9139<class_9129, RuneSpellS2CPayload> CODEC = class_9139.method_56438(
            (payload, buf) -> {
                buf.method_52964(payload.placed());
                buf.method_10804(payload.id());
                // Stopping here limits an end signal to the flag and id, so the decoder must test
                // placed before it reads any other field.
                if (!payload.placed()) return;
                buf.method_52997(payload.kind());
                buf.method_10812(payload.rune());
                class_4844.field_48453.encode(buf, payload.owner());
                buf.method_52940(payload.x());
                buf.method_52940(payload.y());
                buf.method_52940(payload.z());
                buf.method_10804(payload.hostId());
                buf.method_52974(payload.placedTick());
                buf.method_10804(payload.lifetimeTicks());
                buf.method_10804(payload.followTicks());
                buf.method_52941(payload.radius());
            },
            buf -> {
                boolean placed = buf.readBoolean();
                int id = buf.method_10816();
                // A short payload is rebuilt through ended, so its remaining fields are that
                // method's fixed defaults and nothing that was sent.
                if (!placed) return ended(id);
                // Arguments are read in the record's constructor order, which matches the write
                // order above; kind comes back through readByte.
                return new RuneSpellS2CPayload(true, id, buf.readByte(), buf.method_10810(),
                        class_4844.field_48453.decode(buf),
                        buf.readDouble(), buf.readDouble(), buf.readDouble(),
                        buf.method_10816(), buf.readLong(),
                        buf.method_10816(), buf.method_10816(), buf.readFloat());
            });

    public static RuneSpellS2CPayload of(RuneSpell rune) {
        class_243 c = rune.center();
        // The center's field_1352, field_1351 and field_1350 fill x, y and z, and the radius is
        // narrowed to float.
        return new RuneSpellS2CPayload(true, rune.id(), rune.kind().ordinal(), rune.rune(),
                rune.owner(), c.field_1352, c.field_1351, c.field_1350,
                rune.hostId(), rune.placedTick(), rune.lifetimeTicks(),
                rune.followTicks(), (float) rune.radius());
    }

    public static RuneSpellS2CPayload ended(int id) {
        // Only placed and id depend on the caller; every other field is a fixed default, with
        // hostId set to -1.
        return new RuneSpellS2CPayload(false, id, 0, MoMana.id("none"),
                new java.util.UUID(0, 0), 0, 0, 0, -1, 0, 0, 0, 0);
    }

    /** Rebuilds the synced state into a {@link RuneSpell}. */
    public RuneSpell toRune() {
        // kind is mapped back through RuneKind.byOrdinal, mirroring the ordinal that of writes,
        // and the last constructor argument is passed as null.
        return new RuneSpell(id, RuneKind.byOrdinal(kind), rune, owner, new class_243(x, y, z),
                hostId, placedTick, lifetimeTicks, followTicks, radius, null);
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
