/*
 * Registers an invisible particle type through a deferred register and uses it for every spell
 * detonation. detonate requests a world explosion with no fire, the vanilla explosion damage
 * source for the given entity and a fixed sound. register() must run during setup so NOTHING is
 * registered before detonate calls get().
 */
package dev.solbevan.mo_mana.spell;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;
import dev.solbevan.mo_mana.MoMana;

import net.minecraft.class_1297;
import net.minecraft.class_1927;
import net.minecraft.class_1937;
import net.minecraft.class_2396;
import net.minecraft.class_2400;
import net.minecraft.class_3417;
import net.minecraft.class_7924;

import org.jetbrains.annotations.Nullable;

/**
 * Mana-owned detonation primitives. An invisible registered particle replaces vanilla's explosion
 * particles.
 */
public final class SpellExplosions {
    private static final DeferredRegister<class_2396<?>> PARTICLES =
            DeferredRegister.create("mo_mana", class_7924.field_41210);

    public static final RegistrySupplier<class_2400> NOTHING =
            PARTICLES.register(MoMana.id("nothing"), () -> new class_2400(false) {
                @Override
                public class_2396<class_2400> method_10295() {
                    return (class_2396<class_2400>) super.method_29140();
                }
            });

    private SpellExplosions() {
    }

    public static void register() {
        PARTICLES.register();
    }

    /** Creates a non-fire explosion with vanilla's explosion damage source for the given source entity. */
    public static class_1927 detonate(class_1937 world, @Nullable class_1297 source,
            double x, double y, double z, float power, class_1937.class_7867 interaction) {
        // The two NOTHING arguments fill the small and large explosion particle slots, so the
        // blast shows none of vanilla's particles; the final argument is the explosion sound.
        return world.method_8454(source, class_1927.method_55108(world, source), null,
                x, y, z, power, false, interaction,
                NOTHING.get(), NOTHING.get(), class_3417.field_15152);
    }
}
