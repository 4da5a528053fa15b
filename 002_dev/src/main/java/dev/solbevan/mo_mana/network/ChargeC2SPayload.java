/*
 * Carries the client's Charge spell controls to the server: an action, a target entity id and an
 * optional target position. The static factories build each action, and begin() sends no target.
 * CODEC encodes the action as a byte, the id shifted by one, and the position behind a presence
 * flag.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.class_243;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import org.jetbrains.annotations.Nullable;

/** Client → server control for the Charge spell. */
public record ChargeC2SPayload(Action action, int targetEntityId, @Nullable class_243 targetPosition) implements class_8710 {
    public static final class_8710.class_9154<ChargeC2SPayload> ID = new class_8710.class_9154<>(MoMana.id("charge"));

    public static final class_9139<class_9129, ChargeC2SPayload> CODEC = class_9139.method_56438((value, buf) -> {
        // Decoding clamps the action byte into the enum's range, so an unknown value becomes BEGIN
        // if negative or AIM if too large.
        buf.method_52997(value.action().ordinal());
        // Offset by one so the -1 "no target" id is written as 0.
        buf.method_10804(value.targetEntityId() + 1);
        buf.method_52964(value.targetPosition() != null);
        if (value.targetPosition() != null) {
            // The position is sent as three doubles and read back in the same order into a new
            // position.
            buf.method_52940(value.targetPosition().field_1352);
            buf.method_52940(value.targetPosition().field_1351);
            buf.method_52940(value.targetPosition().field_1350);
        }
    }, buf -> {
        Action[] actions = Action.values();
        Action action = actions[Math.max(0, Math.min(actions.length - 1, buf.readByte()))];
        // Undoes the +1 shift, so a written 0 returns to -1, the no-target id.
        int entityId = buf.method_10816() - 1;
        class_243 position = buf.readBoolean()
                ? new class_243(buf.readDouble(), buf.readDouble(), buf.readDouble()) : null;
        return new ChargeC2SPayload(action, entityId, position);
    });

    public static ChargeC2SPayload begin() {
        return new ChargeC2SPayload(Action.BEGIN, -1, null);
    }

    public static ChargeC2SPayload release(int targetEntityId, @Nullable class_243 targetPosition) {
        return new ChargeC2SPayload(Action.RELEASE, targetEntityId, targetPosition);
    }

    public static ChargeC2SPayload aim(int targetEntityId, @Nullable class_243 targetPosition) {
        return new ChargeC2SPayload(Action.AIM, targetEntityId, targetPosition);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public enum Action {
        BEGIN,
        RELEASE,
        AIM
    }
}
