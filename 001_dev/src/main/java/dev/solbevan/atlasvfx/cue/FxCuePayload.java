package dev.solbevan.atlasvfx.cue;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Server &rarr; client: play a cue. The effect's <b>shape</b> is code; its colours come from the
 * cue's {@link FxCueStyles style}.
 */
public record FxCuePayload(class_2960 cue, FxCueArgs args) implements class_8710 {

    /**
     * Both sides must register this same id, or the payload cannot be matched to its codec.
     */
    public static final class_8710.class_9154<FxCuePayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("atlasvfx", "cue"));

    public static final class_9139<class_9129, FxCuePayload> CODEC = class_9139.method_56438(
            FxCuePayload::write,
            FxCuePayload::read
    );

    /**
     * The cue id goes first, then the args in FxCueArgs order; read must follow the same sequence.
     */
    private void write(class_9129 buf) {
        buf.method_10812(this.cue);
        this.args.write(buf);
    }

    private static FxCuePayload read(class_9129 buf) {
        return new FxCuePayload(buf.method_10810(), FxCueArgs.read(buf));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
