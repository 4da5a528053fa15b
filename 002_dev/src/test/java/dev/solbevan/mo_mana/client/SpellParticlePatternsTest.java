/*
 * Checks how SpellParticlePatterns.create turns one SpellParticlePatternS2CPayload into a
 * ParticlePattern of delayed batches. The helper pattern keeps the position, direction and scalars
 * fixed and varies only the manipulation, form, tier byte, seed and catastrophe flag. The tests
 * compare step delays, particles, the signature star's arms and the counts per step across tiers
 * and catastrophe.
 */
package dev.solbevan.mo_mana.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.TestGame;
import dev.solbevan.mo_mana.client.particle.ParticleBatch;
import dev.solbevan.mo_mana.client.particle.ParticlePattern;
import dev.solbevan.mo_mana.client.particle.SpellParticlePatterns;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;
import dev.solbevan.mo_mana.network.SpellParticlePatternS2CPayload;
import java.util.List;
import net.minecraft.class_243;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** How one impact's particle pattern is built from the server's payload. */
class SpellParticlePatternsTest {
    /**
     * Starting the test game registers the manipulations, which create looks up by id.
     */
    @BeforeAll
    static void manipulationsRegistered() throws Exception {
        TestGame.game();
    }

    /**
     * The tier is sent as a byte, and 0 is tier I.
     */
    private static ParticlePattern pattern(String manipulation, String form, int tier, long seed, boolean catastrophe) {
        return SpellParticlePatterns.create(new SpellParticlePatternS2CPayload(MoMana.id(manipulation), MoMana.id(form),
                (byte) tier, new class_243(0, 64, 0), new class_243(0, 0, 1), 3f, 1f, seed, catastrophe));
    }

    private static List<Integer> counts(ParticlePattern pattern) {
        // One count per step, in step order, so that patterns can be compared step by step.
        return pattern.steps().stream().map(step -> step.batch().count()).toList();
    }

    @Test
    void theFormLaysTheBodyAndTheManipulationAddsItsSignatureLater() {
        ParticlePattern blast = pattern("destabilize", "blast", 0, 9, false);
        List<ParticlePattern.Step> steps = blast.steps();
        // Blast lays its body at delays 0, 2 and 4 ticks, and the manipulation's signature comes
        // last in the list but at a delay of 1.
        assertEquals(List.of(0, 2, 4, 1), steps.stream().map(ParticlePattern.Step::delayTicks).toList());
        for (ParticlePattern.Step body : steps.subList(0, 3)) {
            assertEquals(ManaManipulations.DESTABILIZE.impactParticle(), body.batch().particle());
        }
        ParticleBatch star = steps.get(3).batch();
        assertEquals(ManaManipulations.DESTABILIZE.trailParticle(), star.particle());
        assertEquals(ParticleBatch.Shape.STAR, star.shape());
        assertEquals(5, star.arms(), "seed 9 picks 4 + (9 >>> 3 & 3) points");
        // By the same rule, seed 24 gives 24 >>> 3 = 3, and 3 & 3 = 3, so 4 + 3 = 7 arms.
        assertEquals(7, pattern("destabilize", "blast", 0, 24, false).steps().get(3).batch().arms());
        // The pattern depends only on the payload, seed included, so building it twice gives equal
        // patterns.
        assertEquals(blast, pattern("destabilize", "blast", 0, 9, false), "one payload, one pattern");

        ParticlePattern unknown = pattern("nothing", "projectile", 0, 9, false);
        // The id nothing has no registered manipulation, so only the projectile's two body steps
        // remain.
        assertEquals(2, unknown.steps().size(), "no signature without a manipulation");
    }

    @Test
    void tierAndCatastropheScaleTheCounts() {
        List<Integer> tierOne = counts(pattern("ignite", "nova", 0, 1, false));
        // Tier byte 2 doubles every step's count compared with tier byte 0.
        assertEquals(tierOne.stream().map(count -> count * 2).toList(), counts(pattern("ignite", "nova", 2, 1, false)));
        ParticlePattern backlash = pattern("ignite", "nova", 2, 1, true);
        // A catastrophe appends one step, at a delay of 6 ticks, after all the normal steps.
        assertEquals(tierOne.size() + 1, backlash.steps().size(), "a late shell of debris");
        assertEquals(6, backlash.steps().get(tierOne.size()).delayTicks());
        // The catastrophe turns the doubled count into three times tier I's count, which is 1.5
        // times the tier-2 count.
        assertEquals(tierOne.get(0) * 3, backlash.steps().get(0).batch().count(), "half as many again");
    }
}
