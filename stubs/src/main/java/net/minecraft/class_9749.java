// Stand-in for Minecraft's class_9749 (an explosion behaviour chosen by flags: break blocks or not, hurt entities or not, knockback strength); only what this project uses.
package net.minecraft;

import java.util.Optional;

public class class_9749 extends class_5362 {
    private final boolean destroyBlocks;
    private final boolean damageEntities;
    private final Optional<Float> knockback;

    public class_9749(boolean destroyBlocks, boolean damageEntities, Optional<Float> knockback, Optional<?> immuneBlocks) {
        this.destroyBlocks = destroyBlocks;
        this.damageEntities = damageEntities;
        this.knockback = knockback;
    }

    @Override
    boolean breaksBlocks() {
        return destroyBlocks;
    }

    @Override
    boolean damages() {
        return damageEntities;
    }

    @Override
    float knockback() {
        return knockback.orElse(1.0F);
    }
}
