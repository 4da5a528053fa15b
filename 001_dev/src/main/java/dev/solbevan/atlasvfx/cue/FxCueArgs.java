package dev.solbevan.atlasvfx.cue;

import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_9129;

/**
 * The arguments a server sends to play a cue.
 *
 * @param style     the colour theme: a {@link FxCueStyles} id naming the style to draw with
 * @param at        the origin, or the start of a {@link FxCues#BEAM} or {@link FxCues#ARC}
 * @param to        the far end of a beam or an arc, or the direction of a {@link FxCues#CONE} or
 *                  {@link FxCues#SLASH}; equal to {@code at} for anchored cues
 * @param size      the radius or length of the cue, the reach of a cone, or the scale of
 *                  {@link FxCues#SLASH}
 * @param angle     the half-angle of a {@link FxCues#CONE}, or the swing of {@link FxCues#SLASH}
 * @param tier      the intensity tier, sent as a single byte
 * @param seed      the seed for any scatter or sparks
 * @param entityId  the entity to follow, or {@code -1}
 */
public record FxCueArgs(
        class_2960 style, class_243 at, class_243 to,
        float size, float angle, int tier, long seed, int entityId
) {

    /** An anchored cue: burst, nova, explosion or pulse. */
    public static FxCueArgs at(class_2960 style, class_243 at, float size, int tier, long seed) {
        // The to slot repeats the origin, so anchored cues carry no direction.
        return new FxCueArgs(style, at, at, size, 0, tier, seed, -1);
    }

    /** A beam, or an arc. */
    public static FxCueArgs between(class_2960 style, class_243 from, class_243 to, float size, int tier, long seed) {
        return new FxCueArgs(style, from, to, size, 0, tier, seed, -1);
    }

    /** A directional cue, opening {@code halfAngle} about {@code axis} and reaching {@code reach}. */
    public static FxCueArgs cone(class_2960 style, class_243 at, class_243 axis, float halfAngle, float reach, int tier, long seed) {
        // The axis goes into the to slot and the reach into size, which is where the cone handler
        // reads them.
        return new FxCueArgs(style, at, axis, reach, halfAngle, tier, seed, -1);
    }

    /** This cue, following {@code newEntityId}. */
    public FxCueArgs following(int newEntityId) {
        return new FxCueArgs(this.style, this.at, this.to, this.size, this.angle, this.tier, this.seed, newEntityId);
    }

    /**
     * Field order here is the wire format; read must consume the same fields in the same order, or
     * every later field is misread.
     */
    public void write(class_9129 buf) {
        buf.method_10812(this.style);
        writeVec(buf, this.at);
        writeVec(buf, this.to);
        buf.method_52941(this.size);
        buf.method_52941(this.angle);
        // Only the low byte of tier is sent, and read sign-extends it, so values outside -128..127
        // do not survive the round trip.
        buf.method_52997(this.tier);
        buf.method_52974(this.seed);
        // Offset by one so the "no entity" value -1 encodes as a var-int 0.
        buf.method_10804(this.entityId + 1);
    }

    public static FxCueArgs read(class_9129 buf) {
        return new FxCueArgs(
                buf.method_10810(),
                readVec(buf),
                readVec(buf),
                buf.readFloat(),
                buf.readFloat(),
                buf.readByte(),
                buf.readLong(),
                buf.method_10816() - 1
        );
    }

    /**
     * Vectors are sent as three doubles in x, y, z order, 24 bytes each; TelegraphPayload reuses
     * this layout.
     */
    static void writeVec(class_9129 buf, class_243 vec) {
        buf.method_52940(vec.field_1352);
        buf.method_52940(vec.field_1351);
        buf.method_52940(vec.field_1350);
    }

    static class_243 readVec(class_9129 buf) {
        return new class_243(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }
}
