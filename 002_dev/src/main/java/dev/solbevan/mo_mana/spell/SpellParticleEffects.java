package dev.solbevan.mo_mana.spell;

import dev.architectury.networking.NetworkManager;
import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheMark;
import dev.solbevan.mo_mana.network.SpellParticlePatternS2CPayload;
import dev.solbevan.mo_mana.network.Watchers;

import net.minecraft.class_243;
import net.minecraft.class_3222;

/** Sends the particle pattern of a spell's family to the players watching it. */
public final class SpellParticleEffects {
    /** How far away an impact pattern is still sent. */
    private static final double TRACKING_RANGE = 96.0;

    private SpellParticleEffects() {
    }

    /**
     * Sends the canonical client pattern for this spell's family at an impact point. The server
     * sends one small typed payload instead of streaming dozens of vanilla particle packets.
     */
    public static void impact(SpellContext context, class_243 origin, double radius, double power) {
        // A near-zero direction cannot be normalised, so straight up is used; 1.0e-6 is the
        // squared length cut-off.
        class_243 direction = context.direction().method_1027() < 1.0e-6 ? new class_243(0, 1, 0)
                : context.direction().method_1029();

        // The tier is sent as a byte ordinal, so tiers beyond 127 would wrap; radius and power are
        // floored at 0.25 and 0.1 so the client always draws something.
        SpellParticlePatternS2CPayload payload = new SpellParticlePatternS2CPayload(
                context.composition().manipulation().id(),
                context.composition().form().id(),
                (byte) context.composition().tier().ordinal(),
                origin, direction,
                (float) Math.max(0.25, radius),
                (float) Math.max(0.1, power),
                context.world().field_9229.method_43055(),
                CatastropheMark.active());

        // Tracks whether the range loop already reached the caster, so the fallback below never
        // sends the caster a duplicate.
        boolean casterIncluded = false;
        for (class_3222 player : Watchers.around(context.world(), origin, TRACKING_RANGE)) {
            NetworkManager.sendToPlayer(player, payload);
            // Identity compare against the caster entity; a non-player caster simply never
            // matches.
            if (player == context.caster()) {
                casterIncluded = true;
            }
        }

        // Players outside ordinary observation range still need to see their own successful cast.
        class_3222 caster = context.casterPlayer();
        if (!casterIncluded && caster != null) {
            NetworkManager.sendToPlayer(caster, payload);
        }
    }
}
