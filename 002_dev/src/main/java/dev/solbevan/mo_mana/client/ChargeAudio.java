package dev.solbevan.mo_mana.client;

import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;
import dev.solbevan.mo_mana.sound.ModSounds;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1101;
import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_5819;

import org.jetbrains.annotations.Nullable;

/**
 * The wind-up sounds: the start cue and the looping hold a charge plays, taken from the rune's
 * manipulation (or the plain mana sounds without one). The hold follows the casting entity and stops
 * once it is gone or no longer charging. Starting a charge again replaces the previous loop rather
 * than stacking a second one.
 */
public final class ChargeAudio {

    private ChargeAudio() {
    }

    /**
     * Keyed by entity id, with at most one hold loop per entity.
     */
    private static final Map<Integer, Loop> LOOPS = new HashMap<>();

    public static void windUpChanged(int entityId, boolean charging, @Nullable class_2960 rune) {
        class_310 client = class_310.method_1551();
        // With no world, nothing is stopped or started.
        if (client.field_1687 == null) return;

        // The old loop is stopped before the charging check, so both a stop event and a restart
        // end the previous loop.
        Loop old = LOOPS.remove(entityId);
        if (old != null) old.stop();
        if (!charging) return;

        class_1297 entity = client.field_1687.method_8469(entityId);
        // For an unknown entity, the old loop is already stopped and nothing new starts.
        if (entity == null) return;

        RuneDefinition definition = rune == null ? null : RuneDefinitionRegistry.get(rune);
        ManaManipulation family = definition == null ? null : definition.manipulation();
        // With no rune id, or one the registry doesn't resolve, the plain mana sounds are used.
        class_3414 start = family == null ? ModSounds.CHARGE_START_MANA : family.chargeStartSound();
        class_3414 hold = family == null ? ModSounds.CHARGE_HOLD_MANA : family.chargeHoldSound();

        client.field_1687.method_8486(entity.method_23317(), entity.method_23318(), entity.method_23321(), start,
                class_3419.field_15248, 0.8F, 1.0F, false);
        Loop loop = new Loop(entityId, hold);
        LOOPS.put(entityId, loop);
        client.method_1483().method_4873(loop);
    }

    /** Stops every loop, e.g. when the world goes away. */
    public static void clear() {
        for (Loop loop : LOOPS.values()) loop.stop();
        LOOPS.clear();
    }

    private static final class Loop extends class_1101 {
        private final int entityId;
        private boolean stopped;

        Loop(int entityId, class_3414 hold) {
            super(hold, class_3419.field_15248, class_5819.method_43047());
            this.entityId = entityId;
            this.field_5446 = true;
            this.field_5451 = 0;
            this.field_5442 = 0.4F;
        }

        void stop() {
            this.stopped = true;
        }

        @Override
        public void method_16896() {
            class_1297 entity = class_310.method_1551().field_1687 == null
                    ? null : class_310.method_1551().field_1687.method_8469(entityId);
            // The loop ends once it is stopped, its entity is missing or removed, or the entity is
            // no longer charging.
            if (stopped || entity == null || entity.method_31481()
                    || !ClientCastingPoses.isCharging(entityId)) {
                this.method_24876();
                // This removes the entry only if it is still this loop, so a replacement
                // registered under the same id survives.
                LOOPS.remove(entityId, this);
                return;
            }
            this.field_5439 = entity.method_23317();
            this.field_5450 = entity.method_23318();
            this.field_5449 = entity.method_23321();
        }
    }
}
