// Stand-in for Minecraft's class_3959 (what a ray cast through the blocks starts and ends at, and what it stops on); only what this project uses.
package net.minecraft;

public class class_3959 {
    private final class_243 start, end;
    private final class_242 fluidHandling;

    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_1297 entity) {
        this.start = start;
        this.end = end;
        this.fluidHandling = fluidHandling;
    }

    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_3726 context) {
        this.start = start;
        this.end = end;
        this.fluidHandling = fluidHandling;
    }

    /** Whether a block holding a fluid stops the ray. */
    public boolean stopsAtFluids() {
        return fluidHandling == class_242.field_1347;
    }

    public class_243 start() {
        return start;
    }

    public class_243 end() {
        return end;
    }

    public enum class_242 {
        field_1348, // fluids are passed through
        field_1347 // any fluid stops the ray
    }

    public enum class_3960 {
        field_17558 // blocks stop the ray by their collision shape
    }
}
