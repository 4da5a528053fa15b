package dev.solbevan.mo_mana.client.particle;

import dev.solbevan.mo_mana.client.particle.ParticleBatch.Alignment;
import dev.solbevan.mo_mana.client.particle.ParticleBatch.Shape;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManaManipulationRegistry;
import dev.solbevan.mo_mana.network.SpellParticlePatternS2CPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2394;
import net.minecraft.class_2398;

/**
 * Builds the particle pattern of one impact from its payload. The form lays out the body of the
 * burst, the manipulation adds its own signature a few ticks later, and the tier, radius and power
 * scale counts, sizes and speeds. The seed varies the details, so one payload always gives the
 * same pattern.
 *
 * <p>Body batches use the manipulation's impact particle (drawn as the style's debris), signature
 * batches its trail particle (drawn as accents).
 */
public final class SpellParticlePatterns {

    /** Any particle: an unknown manipulation has no impact particle, so all its motes are accents. */
    private static final class_2394 FALLBACK = class_2398.field_11215;
    /** The most particles one batch may hold. */
    static final int MAX_COUNT = 96;

    private SpellParticlePatterns() {
    }

    public static ParticlePattern create(SpellParticlePatternS2CPayload payload) {
        ManaManipulation manipulation = ManaManipulationRegistry.get(payload.manipulation());
        class_2394 body = manipulation == null ? FALLBACK : manipulation.impactParticle();
        class_2394 accent = manipulation == null ? FALLBACK : manipulation.trailParticle();
        int tier = Math.max(0, Math.min(2, payload.tier()));
        // Tier I, II, III: 1, 1.5 and 2 times the particles; a catastrophe half as many again.
        double amount = (1.0 + 0.5 * tier) * (payload.catastrophe() ? 1.5 : 1.0);
        double radius = Math.max(0.25, payload.radius());
        double power = Math.max(0.1, payload.power());
        long seed = payload.seed();

        List<ParticlePattern.Step> steps = new ArrayList<>();
        form(steps, payload.form().method_12832(), body, amount, radius, power);
        if (manipulation != null) {
            signature(steps, manipulation.id().method_12832(), accent, amount, radius, power, seed);
        }
        if (payload.catastrophe()) {
            // The backlash: a wide, late shell of debris.
            steps.add(new ParticlePattern.Step(6, ParticleBatch.of(body, Shape.SPHERE_BURST, Alignment.FORWARD,
                    count(24, amount), 0.0).moving(0.45 * power, 0.15).lifted(0.5, 0.2)));
        }
        return new ParticlePattern(steps);
    }

    /** The body of the burst, by form id path. */
    private static void form(List<ParticlePattern.Step> steps, String form, class_2394 particle,
                             double amount, double radius, double power) {
        switch (form) {
            case "projectile" -> {
                steps.add(step(0, ParticleBatch.of(particle, Shape.SPHERE_BURST, Alignment.FORWARD,
                        count(12, amount), 0.0).moving(0.14 * power, 0.05)));
                // Splashes back against the direction of flight.
                steps.add(step(1, ParticleBatch.of(particle, Shape.CONE, Alignment.FORWARD,
                        count(8, amount), 0.6).moving(0.2 * power, 0.08).inverted()));
            }
            case "blast" -> {
                steps.add(step(0, ParticleBatch.of(particle, Shape.SPHERE, Alignment.FORWARD,
                        count(18, amount), radius * 0.4).moving(0.18 * power, 0.06)));
                steps.add(step(2, ParticleBatch.of(particle, Shape.RING, Alignment.HORIZONTAL,
                        count(20, amount), radius).moving(0.06, 0.02).lifted(0.1, 0.05)));
                steps.add(step(4, ParticleBatch.of(particle, Shape.DISC, Alignment.HORIZONTAL,
                        count(16, amount), radius).moving(0.03, 0.02).lifted(0.15, 0.1)));
            }
            case "nova" -> {
                steps.add(step(0, ParticleBatch.of(particle, Shape.DISC_BURST, Alignment.HORIZONTAL,
                        count(24, amount), 0.0).moving(0.22 * power * Math.sqrt(radius), 0.05).lifted(0.2, 0.0)));
                steps.add(step(3, ParticleBatch.of(particle, Shape.RING, Alignment.HORIZONTAL,
                        count(28, amount), radius).moving(0.04, 0.02).lifted(0.15, 0.05)));
            }
            case "point" -> {
                steps.add(step(0, ParticleBatch.of(particle, Shape.POINT, Alignment.FORWARD,
                        count(8, amount), 0.0).moving(0.08 * power, 0.04)));
                // Gathers into the point just after.
                steps.add(step(1, ParticleBatch.of(particle, Shape.SPHERE, Alignment.FORWARD,
                        count(10, amount), 0.6).moving(0.05, 0.0).inverted()));
            }
            case "summon" -> {
                steps.add(step(0, ParticleBatch.of(particle, Shape.PILLAR, Alignment.HORIZONTAL,
                        count(16, amount), 0.5).rising(2.0, 0.0).moving(0.03, 0.01)));
                steps.add(step(2, ParticleBatch.of(particle, Shape.PIPE, Alignment.HORIZONTAL,
                        count(20, amount), 0.9).rising(1.8, 0.0).moving(0.02, 0.01)));
            }
            default -> steps.add(step(0, ParticleBatch.of(particle, Shape.SPHERE_BURST, Alignment.FORWARD,
                    count(12, amount), 0.0).moving(0.12 * power, 0.04)));
        }
    }

    /** The manipulation's own flourish, by manipulation id path; unknown paths add nothing. */
    private static void signature(List<ParticlePattern.Step> steps, String manipulation, class_2394 particle,
                                  double amount, double radius, double power, long seed) {
        double reach = Math.min(radius, 4.0);
        switch (manipulation) {
            // Embers rising off the spot.
            case "ignite" -> steps.add(step(2, ParticleBatch.of(particle, Shape.PILLAR, Alignment.HORIZONTAL,
                    count(12, amount), reach * 0.5).rising(1.2 + 0.3 * power, 0.0).moving(0.05, 0.02)));
            // A splash thrown over the ground.
            case "liquefy" -> steps.add(step(1, ParticleBatch.of(particle, Shape.DISC, Alignment.HORIZONTAL,
                    count(14, amount), reach * 0.6).moving(0.12, 0.05).lifted(0.1, 0.05)));
            // Warmth drawn in from around the point.
            case "extract" -> steps.add(step(2, ParticleBatch.of(particle, Shape.SPHERE, Alignment.FORWARD,
                    count(16, amount), reach * 0.8).moving(0.1, 0.02).inverted()));
            // A ring that tightens.
            case "condense" -> steps.add(step(2, ParticleBatch.of(particle, Shape.RING, Alignment.HORIZONTAL,
                    count(18, amount), reach).moving(0.08, 0.0).lifted(0.3, 0.0).inverted()));
            // A rising whirl; the seed picks how tight.
            case "mobilize" -> steps.add(step(1, ParticleBatch.of(particle, Shape.HELIX, Alignment.HORIZONTAL,
                    count(20, amount), reach * 0.5).rising(1.5, 1.5 + 0.5 * (seed & 3)).moving(0.06, 0.02)));
            // A streak along the cast direction.
            case "project" -> steps.add(step(0, ParticleBatch.of(particle, Shape.LINE, Alignment.FORWARD,
                    count(12, amount), 1.0 + 0.5 * power).moving(0.04, 0.02)));
            // A jagged star of sparks; the seed picks its points.
            case "destabilize" -> steps.add(step(1, ParticleBatch.of(particle, Shape.STAR, Alignment.HORIZONTAL,
                    count(25, amount), reach * 0.8).withArms(4 + (int) ((seed >>> 3) & 3)).moving(0.05, 0.03)
                    .lifted(0.1, 0.08)));
            default -> {
            }
        }
    }

    private static ParticlePattern.Step step(int delayTicks, ParticleBatch batch) {
        return new ParticlePattern.Step(delayTicks, batch);
    }

    private static int count(int base, double amount) {
        return (int) Math.min(MAX_COUNT, Math.round(base * amount));
    }
}
