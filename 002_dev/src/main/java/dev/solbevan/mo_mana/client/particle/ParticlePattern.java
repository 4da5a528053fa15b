package dev.solbevan.mo_mana.client.particle;

import java.util.List;

/** A timed sequence of particle batches; each step fires its batch {@code delayTicks} after the start. */
public record ParticlePattern(List<Step> steps) {

    public ParticlePattern {
        steps = List.copyOf(steps);
    }

    public record Step(int delayTicks, ParticleBatch batch) {
    }
}
