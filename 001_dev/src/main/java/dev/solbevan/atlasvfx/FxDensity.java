package dev.solbevan.atlasvfx;

import net.minecraft.class_310;

// Scales how much FX is kept, on top of vanilla's "Particles" option
@FunctionalInterface
public interface FxDensity {
    FxDensity FULL = () -> 1.0f;

    // This system's own share, 0..1; the game's particles option is folded in separately
    float share();

    // Vanilla's multiplier times share
    default float effective() {
        // A negative share counts as 0; a share above 1 is not clamped.
        return vanilla() * Math.max(0.0f, share());
    }

    // Re-reads the option each call
    static float vanilla() {
        // The switch has no default, so a new enum constant would fail to compile here.
        return switch (class_310.method_1551().field_1690.method_42475().method_41753()) {
            case field_18197 -> 1.0f; // ALL
            case field_18198 -> 0.5f; // DECREASED
            case field_18199 -> 0.2f; // MINIMAL
        };
    }
}
