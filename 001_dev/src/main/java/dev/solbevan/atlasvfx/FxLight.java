package dev.solbevan.atlasvfx;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_638;
import net.minecraft.class_761;
import net.minecraft.class_765;

import org.jetbrains.annotations.Nullable;

// Reads the packed lightmap int vanilla light query returns, and can raise its block light to a floor
public final class FxLight {
    // Fully lit. The safe default where the level is unknown.
    public static final int FULL_BRIGHT = 0xF000F0;

    private FxLight() {
    }

    public static int at(@Nullable class_638 level, class_243 at) {
        // With no level, FULL_BRIGHT is returned so FX stay visible instead of going black.
        return level == null ? FULL_BRIGHT : class_761.method_23794(level, class_2338.method_49638(at));
    }

    public static int withMinBlock(int packed, int minBlock) {
        // minBlock is clamped to the 0..15 light range; for example 20 becomes 15 and -3 becomes
        // 0.
        int floor = Math.max(0, Math.min(15, minBlock));
        // Only raises block light, never lowers it; sky light is carried over unchanged.
        int block = Math.max(class_765.method_24186(packed), floor);
        return class_765.method_23687(block, class_765.method_24187(packed));
    }
}
