package dev.solbevan.mo_mana.effect;

import net.minecraft.class_1297;

import org.jetbrains.annotations.Nullable;

/** Arms a thrown body so that hitting a wall or ceiling within the window hurts it. */
public final class MomentumSlams {
    private MomentumSlams() {
    }

    public static void mark(class_1297 target, int windowTicks, @Nullable class_1297 attacker, double multiplier) {
        if (windowTicks > 0 && target instanceof ManaAfflicted afflicted) {
            afflicted.mo_mana$markSlam(windowTicks, attacker == null ? null : attacker.method_5667(), multiplier);
        }
    }
}
