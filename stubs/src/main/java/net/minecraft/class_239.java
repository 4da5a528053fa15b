// Stand-in for Minecraft's class_239 (what a ray or a projectile hit: nothing, a block or an entity, and where); only what this project uses.
package net.minecraft;

public abstract class class_239 {
    protected final class_243 field_1329;

    protected class_239(class_243 pos) {
        this.field_1329 = pos;
    }

    public class_243 method_17784() {
        return field_1329;
    }

    public abstract class_240 method_17783();

    public enum class_240 {
        field_1333, // miss
        field_1332, // block
        field_1331  // entity
    }
}
