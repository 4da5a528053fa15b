// Stand-in for Minecraft's class_3222 (a player on the server: its server, advancements and saved data); only what this project uses.
package net.minecraft;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final MinecraftServer field_13995;
    public final class_3244 field_13987 = new class_3244();
    private final class_2985 advancements = new class_2985(this);

    public class_3222(class_3218 world, String name, UUID uuid) {
        super(world, name, uuid);
        this.field_13995 = world.method_8503();
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
    }

    /** Dying, the player is told how (the game sends the death message to every player's chat). */
    @Override
    public void method_6078(class_1282 source) {
        super.method_6078(source);
        method_7353(source.method_5506(this), false);
    }

    /** A sound only this player hears; sounds are not played here. */
    public void method_17356(class_3414 sound, class_3419 category, float volume, float pitch) {
    }

    public class_2985 method_14236() {
        return advancements;
    }

    private boolean ignoreExplosionFall;

    /** Spares the next landing from fall damage, as after being blown upward. */
    public void method_60984(boolean ignore) {
        ignoreExplosionFall = ignore;
    }

    @Override
    public boolean method_5747(float fallDistance, float damageMultiplier, class_1282 source) {
        if (ignoreExplosionFall) {
            ignoreExplosionFall = false;
            return false;
        }
        return super.method_5747(fallDistance, damageMultiplier, source);
    }
}
