/*
 * Serializes a telegraph as a fixed sequence: the area's origin as three doubles, a one-byte shape
 * tag followed by that shape's floats, the timing as two longs and a var-int, then the style id
 * and the raw colour. The CODEC pairs the private write and read, so the two must change together,
 * with read consuming fields in exactly the order write emits them. FxEmitter builds these
 * payloads on the server, and FxCueHandlers.telegraph draws them on the client.
 */
package dev.solbevan.atlasvfx.cue;

import dev.solbevan.atlasvfx.telegraph.TelegraphArea;
import dev.solbevan.atlasvfx.telegraph.TelegraphTiming;

import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Server &rarr; client: an area that warns now and triggers later.
 *
 * <p>Carries the {@link dev.solbevan.atlasvfx.telegraph.TelegraphArea area}, its {@link #timing timing},
 * and the style as either a {@link #style keyed style} or a raw {@link #colour}, whose style is
 * derived via {@link dev.solbevan.atlasvfx.telegraph.TelegraphStyles#of}. When {@code colour} is
 * non-zero it wins. Its sibling, {@link FxCuePayload}, plays cues.
 */
public record TelegraphPayload(TelegraphArea area, TelegraphTiming timing, class_2960 style, int colour) implements class_8710 {

    /**
     * FxEmitter sends this payload only to players whose connection can receive this id.
     */
    public static final class_8710.class_9154<TelegraphPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("atlasvfx", "telegraph"));

    public static final class_9139<class_9129, TelegraphPayload> CODEC = class_9139.method_56438(
            TelegraphPayload::write,
            TelegraphPayload::read
    );

    /**
     * These shape tags go out as one byte; all that matters is that write and read agree on them.
     */
    private static final int CIRCLE = 0;
    private static final int RING = 1;
    private static final int CONE = 2;
    private static final int LINE = 3;

    /**
     * The origin is written first for every shape, so read can take it before it knows the tag.
     */
    private void write(class_9129 buf) {
        FxCueArgs.writeVec(buf, this.area.origin());
        switch (this.area) {
            case TelegraphArea.Circle circle -> {
                buf.method_52997(CIRCLE);
                buf.method_52941(circle.radius());
            }
            case TelegraphArea.Ring ring -> {
                buf.method_52997(RING);
                buf.method_52941(ring.inner());
                buf.method_52941(ring.outer());
            }
            case TelegraphArea.Cone cone -> {
                buf.method_52997(CONE);
                buf.method_52941(cone.yaw());
                buf.method_52941(cone.range());
                buf.method_52941(cone.halfAngle());
            }
            case TelegraphArea.Line line -> {
                buf.method_52997(LINE);
                buf.method_52941(line.yaw());
                buf.method_52941(line.length());
                buf.method_52941(line.halfWidth());
            }
        }
        // Timing follows the shape's floats whatever the tag, so a tag that disagrees with its
        // float count misaligns every field after it.
        buf.method_52974(this.timing.startTick());
        buf.method_52974(this.timing.triggerTick());
        buf.method_10804(this.timing.fadeTicks());
        buf.method_10812(this.style);
        buf.method_53002(this.colour);
    }

    private static TelegraphPayload read(class_9129 buf) {
        class_243 origin = FxCueArgs.readVec(buf);
        // Constructor arguments are evaluated left to right, so each shape must take its floats in
        // the order write sent them; for example, Ring takes inner, then outer.
        TelegraphArea area = switch (buf.readByte()) {
            case RING -> new TelegraphArea.Ring(origin, buf.readFloat(), buf.readFloat());
            case CONE -> new TelegraphArea.Cone(origin, buf.readFloat(), buf.readFloat(), buf.readFloat());
            case LINE -> new TelegraphArea.Line(origin, buf.readFloat(), buf.readFloat(), buf.readFloat());
            // Tag CIRCLE lands here, and so does any unrecognised byte, which is then read as a
            // circle with one float for its radius.
            default -> new TelegraphArea.Circle(origin, buf.readFloat());
        };
        TelegraphTiming timing = new TelegraphTiming(buf.readLong(), buf.readLong(), buf.method_10816());
        // The style id is always present; FxCueHandlers.telegraph uses it only when colour is
        // zero.
        return new TelegraphPayload(area, timing, buf.method_10810(), buf.readInt());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
