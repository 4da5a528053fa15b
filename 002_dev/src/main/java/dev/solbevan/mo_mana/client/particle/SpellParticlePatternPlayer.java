/*
 * Plays a server-sent spell particle pattern on the client. accept resolves the pattern and a
 * style, fires the impact effect at once, and queues one PendingBatch per pattern step in the
 * shared PENDING list, each due at the current world time plus that step's delay. tick emits and
 * removes each batch whose due time has passed, and drops batches whose level is absent or no
 * longer current. clear empties the queue.
 */
package dev.solbevan.mo_mana.client.particle;

import dev.solbevan.mo_mana.client.fx.CastFxStyle;
import dev.solbevan.mo_mana.client.fx.CastFxStyles;
import dev.solbevan.mo_mana.client.fx.MoManaFx;
import dev.solbevan.mo_mana.client.fx.WorldFx;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManaManipulationRegistry;
import dev.solbevan.mo_mana.network.SpellParticlePatternS2CPayload;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.class_2394;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_638;

import org.jetbrains.annotations.Nullable;

/**
 * Turns a {@link SpellParticlePatternS2CPayload} into an impact effect and delayed particle bursts.
 *
 * <p>Pattern steps carry tick delays, so bursts are queued and flushed by {@link #tick} rather
 * than emitted inline.
 */
public final class SpellParticlePatternPlayer {

    /**
     * Batches waiting for their due tick, kept in insertion order and shared by accept, tick and
     * clear.
     */
    private static final List<PendingBatch> PENDING = new ArrayList<>();

    private SpellParticlePatternPlayer() {
    }

    public static void accept(class_310 minecraft, SpellParticlePatternS2CPayload payload) {
        class_638 level = minecraft.field_1687;
        // Without a loaded level nothing is played or queued.
        if (level == null) {
            return;
        }
        ParticlePattern pattern = SpellParticlePatterns.create(payload);
        ManaManipulation manipulation = ManaManipulationRegistry.get(payload.manipulation());
        // Style comes from the resolved manipulation, escalated when the cast was catastrophic.
        CastFxStyle style = CastFxStyles.maybeCatastrophic(
                CastFxStyles.of(manipulation),
                payload.catastrophe()
        );
        // Null when the manipulation id does not resolve; tick only compares particles against it.
        class_2394 primary = manipulation == null ? null : manipulation.impactParticle();

        WorldFx.impact(
                style,
                payload.form().method_12832(),
                payload.origin(),
                payload.radius(),
                payload.tier(),
                payload.seed()
        );

        // Due times are absolute world times, so a step with delay 0 fires on the first tick call
        // at or after now.
        long now = level.method_8510();
        int index = 0;
        for (ParticlePattern.Step step : pattern.steps()) {
            // Each step gets its own seed: the payload seed plus a fixed multiplier times the
            // step's 1-based position. Steps therefore differ from each other yet replay
            // identically for the same payload.
            PENDING.add(new PendingBatch(
                    level,
                    now + step.delayTicks(),
                    payload.origin(),
                    payload.direction(),
                    step.batch(),
                    payload.seed() + 0x9E3779B97F4A7C15L * (++index),
                    style,
                    primary
            ));
        }
    }

    public static void tick(class_310 minecraft) {
        class_638 level = minecraft.field_1687;
        if (level == null) {
            // With no level, queued batches are discarded instead of being kept for a later world.
            PENDING.clear();
            return;
        }
        Iterator<PendingBatch> iterator = PENDING.iterator();
        while (iterator.hasNext()) {
            PendingBatch pending = iterator.next();
            // Batches captured in an earlier level are dropped once the client world changes.
            if (pending.level != level) {
                iterator.remove();
                continue;
            }
            // Batches that are not yet due stay queued for a later tick.
            if (level.method_8510() >= pending.atTick) {
                // Density is read once per batch. A value of 0.25 keeps roughly a quarter of the
                // motes, and 1 or more keeps them all.
                float density = MoManaFx.density();
                ParticleBatchRenderer.emit(
                        pending.origin,
                        pending.direction,
                        pending.batch,
                        pending.seed,
                        (particle, position, velocity) -> {
                            // A settings-controlled thinning of the motes.
                            if (density < 1.0F
                                    && level.field_9229.method_43057() > density) {
                                return;
                            }
                            WorldFx.patternMote(
                                    pending.style,
                                    // Particles matching the manipulation's impact particle are
                                    // drawn as accents.
                                    particle.equals(pending.primary),
                                    position,
                                    velocity
                            );
                        }
                );
                // Removed only after emitting, so each batch plays exactly once.
                iterator.remove();
            }
        }
    }

    public static void clear() {
        PENDING.clear();
    }

    private record PendingBatch(
            class_638 level,
            long atTick,
            class_243 origin,
            class_243 direction,
            ParticleBatch batch,
            long seed,
            CastFxStyle style,
            @Nullable class_2394 primary
    ) {
    }
}
