/*
 * Carries one spell cast's particle pattern from server to clients. CODEC's encoder writes the
 * record fields in a fixed order and its decoder reads them back in that same order, with writeVec
 * and readVec handling the two vectors. method_56479 exposes ID, which pairs the payload with this
 * codec.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Server-to-client payload describing one cast's particle pattern.
 * {@link #catastrophe} is false unless given explicitly.
 */
public record SpellParticlePatternS2CPayload(class_2960 manipulation, class_2960 form, byte tier,
                                             class_243 origin, class_243 direction, float radius, float power, long seed,
                                             boolean catastrophe)
        implements class_8710 {

    public static final class_8710.class_9154<SpellParticlePatternS2CPayload> ID =
            new class_8710.class_9154<>(MoMana.id("spell_particle_pattern"));

    public static final class_9139<class_9129, SpellParticlePatternS2CPayload> CODEC =
            class_9139.method_56438(
                    (p, buf) -> {
                        buf.method_10812(p.manipulation());
                        buf.method_10812(p.form());
                        buf.method_52997(p.tier());
                        writeVec(buf, p.origin());
                        writeVec(buf, p.direction());
                        buf.method_52941(p.radius());
                        buf.method_52941(p.power());
                        buf.method_52974(p.seed());
                        buf.method_52964(p.catastrophe());
                    },
                    buf -> new SpellParticlePatternS2CPayload(
                            buf.method_10810(), buf.method_10810(), buf.readByte(),
                            readVec(buf), readVec(buf), buf.readFloat(), buf.readFloat(),
                            buf.readLong(), buf.readBoolean()));

    /**
     * Convenience constructor that fixes catastrophe to false, so only callers of the canonical
     * constructor can flag a catastrophe.
     */
    public SpellParticlePatternS2CPayload(class_2960 manipulation, class_2960 form, byte tier,
                                          class_243 origin, class_243 direction, float radius, float power, long seed) {
        this(manipulation, form, tier, origin, direction, radius, power, seed, false);
    }

    /**
     * Writes the vector as three doubles, 24 bytes, in the same component order that readVec reads
     * them.
     */
    private static void writeVec(class_9129 buf, class_243 v) {
        buf.method_52940(v.field_1352);
        buf.method_52940(v.field_1351);
        buf.method_52940(v.field_1350);
    }

    private static class_243 readVec(class_9129 buf) {
        return new class_243(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
