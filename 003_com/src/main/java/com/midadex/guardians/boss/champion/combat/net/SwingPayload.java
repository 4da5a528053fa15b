/*
 * Carries one executed attack from server to clients as a record that flattens an AttackFrame and
 * adds the attack id and the attacker's entity id. of() flattens a frame for sending. CODEC
 * serializes the record through write and rebuilds it through read. frame() turns the fields back
 * into an AttackFrame on the receiving side. The ID constant links the codec registration, the
 * receive check and the payload's own type.
 */
package com.midadex.guardians.boss.champion.combat.net;

import com.midadex.guardians.boss.champion.combat.geometry.AttackFrame;

import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Server to client payload: one attack was executed. Carries the attack id, the attacker's entity id
 * and the attack frame.
 */
public record SwingPayload(
        String attackId,
        int attackerId,
        class_243 origin,
        float yaw,
        float pitch,
        float rollOffset,
        boolean mirrored,
        float scale
) implements class_8710 {

    /**
     * AttackNetwork registers CODEC under this ID and tests canPlayerReceive against it, so both
     * sides must use the same namespace and path.
     */
    public static final class_8710.class_9154<SwingPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("trial_guardians", "attack_swing"));

    /**
     * Delegates to the private write and read, which must consume exactly the fields they emit, in
     * the same order.
     */
    public static final class_9139<class_9129, SwingPayload> CODEC =
            class_9139.method_56438(
                    (payload, buffer) -> payload.write(buffer),
                    buffer -> SwingPayload.read(buffer)
            );

    public static SwingPayload of(String attackId, int attackerId, AttackFrame frame) {
        // Takes every frame component plus the two ids, so frame() can rebuild an equal-valued
        // AttackFrame later.
        return new SwingPayload(attackId, attackerId, frame.origin(),
                frame.yaw(), frame.pitch(), frame.rollOffset(), frame.mirrored(), frame.scale());
    }

    /** Rebuilds the attack frame from the payload fields. */
    public AttackFrame frame() {
        return new AttackFrame(origin, yaw, pitch, rollOffset, mirrored, scale);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        // Returning the shared ID lets the networking layer match this payload to the codec
        // registered for it.
        return ID;
    }

    private void write(class_9129 buffer) {
        // Field order here (id string, attacker id, origin x/y/z, yaw, pitch, roll offset,
        // mirrored flag, scale) must match read exactly; moving one call on only one side misreads
        // every field after it.
        buffer.method_10814(attackId);
        buffer.method_10804(attackerId);
        buffer.method_52940(origin.field_1352);
        buffer.method_52940(origin.field_1351);
        buffer.method_52940(origin.field_1350);
        buffer.method_52941(yaw);
        buffer.method_52941(pitch);
        buffer.method_52941(rollOffset);
        buffer.method_52964(mirrored);
        buffer.method_52941(scale);
    }

    private static SwingPayload read(class_9129 buffer) {
        // Reads in the same order write emitted, with each read call mirroring the write call for
        // that field.
        String attackId = buffer.method_19772();
        int attackerId = buffer.method_10816();
        class_243 origin = new class_243(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
        float yaw = buffer.readFloat();
        float pitch = buffer.readFloat();
        float rollOffset = buffer.readFloat();
        boolean mirrored = buffer.readBoolean();
        float scale = buffer.readFloat();
        return new SwingPayload(attackId, attackerId, origin, yaw, pitch, rollOffset, mirrored, scale);
    }
}
