// Stand-in for Minecraft's class_1293 (a status effect on an entity: kind, ticks left, amplifier); only what this project uses.
package net.minecraft;

public class class_1293 {
    private final class_6880<class_1291> type;
    private final int duration, amplifier;

    public class_1293(class_6880<class_1291> type, int duration, int amplifier) {
        this(type, duration, amplifier, false, true);
    }

    public class_1293(class_6880<class_1291> type, int duration, int amplifier, boolean ambient, boolean showParticles) {
        this(type, duration, amplifier, ambient, showParticles, showParticles);
    }

    public class_1293(class_6880<class_1291> type, int duration, int amplifier, boolean ambient, boolean showParticles,
                      boolean showIcon) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public class_6880<class_1291> method_5579() {
        return type;
    }

    public int method_5584() {
        return duration;
    }

    public int method_5578() {
        return amplifier;
    }

    /** The same effect one tick later. */
    class_1293 tick() {
        return new class_1293(type, duration - 1, amplifier);
    }
}
