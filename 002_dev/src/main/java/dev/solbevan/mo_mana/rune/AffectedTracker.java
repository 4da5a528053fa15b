package dev.solbevan.mo_mana.rune;

import dev.solbevan.mo_mana.entity.SummonedEntity;
import dev.solbevan.mo_mana.entity.WizardEntity;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManaManipulationRegistry;
import dev.solbevan.mo_mana.spell.ModDamageTypes;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_8110;

import org.jetbrains.annotations.Nullable;

/**
 * Tracks which players recently affected a wizard with which manipulation
 * family, and decides who earns credit when the wizard dies.
 */
public final class AffectedTracker {

    /** How long after a mark's {@code until} time it still earns credit. */
    public static final int WINDOW_TICKS = 100;

    /** Extra credit time for marks left by ignition damage. */
    private static final int BURN_LINGER_TICKS = 200;

    private AffectedTracker() {
    }

    /** Per-wizard mark: {@code family} was applied by {@code player}, lasting until tick {@code until}. */
    public record Mark(UUID player, ManaManipulation family, long until) {}

    /**
     * Mark {@code target} as affected by {@code family}, credited to the
     * player behind {@code source} — directly or through their summon.
     * Does nothing on the client, for non-wizard targets, or when no player
     * is responsible; {@code lingerTicks} extends the mark.
     */
    public static void note(class_1297 target, @Nullable class_1297 source, ManaManipulation family, int lingerTicks) {
        // Marks are only kept server-side and only on wizards.
        if (!(target instanceof WizardEntity wizard) || wizard.method_37908().field_9236) {
            return;
        }
        UUID player = responsiblePlayer(source);
        if (player == null) {
            return;
        }
        // The mark lasts until now plus the linger, e.g. tick 1000 with 200 linger gives until
        // 1200; negative linger counts as 0.
        wizard.markAffected(player, family, wizard.method_37908().method_8510() + Math.max(0, lingerTicks));
    }

    /**
     * Marks the wizard with the family carried by the damage source, if any.
     */
    public static void noteDamage(WizardEntity wizard, class_1282 source) {
        ManaManipulation family = familyOf(source);
        if (family == null) {
            return;
        }
        // Ignition marks linger 200 extra ticks so burn deaths still credit the player; other
        // families linger 0.
        int linger = family == ManaManipulationRegistry.get(ModDamageTypes.IGNITE.method_29177())
                ? BURN_LINGER_TICKS : 0;
        // Credit goes to the attacker, not the direct source, so projectiles resolve to their
        // shooter.
        note(wizard, source.method_5529(), family, linger);
    }

    /** The Mo'Mana element a damage source carries, or null for other damage. */
    @Nullable
    public static ManaManipulation familyOf(class_1282 source) {
        // The first matching tag wins if a source carries more than one.
        for (class_5321<class_8110> key : new class_5321[] {
                ModDamageTypes.IGNITE, ModDamageTypes.EXTRACT, ModDamageTypes.DESTABILIZE,
                ModDamageTypes.LIQUEFY, ModDamageTypes.CONDENSE, ModDamageTypes.MOBILIZE,
                ModDamageTypes.PROJECT}) {
            if (source.method_49708(key)) {
                return ManaManipulationRegistry.get(key.method_29177());
            }
        }
        return null;
    }

    @Nullable
    private static UUID responsiblePlayer(@Nullable class_1297 source) {
        // Only server players and summons count; other mobs and null give no credit.
        if (source instanceof class_3222 player) {
            return player.method_5667();
        }
        if (source instanceof SummonedEntity summon) {
            return summon.mo_mana$getSummonerUuid();
        }
        return null;
    }

    /**
     * The players and families credited at {@code now}: a mark counts while
     * {@code now} is at most {@link #WINDOW_TICKS} past its {@code until} time.
     */
    public static Map<UUID, Set<ManaManipulation>> creditsAt(Iterable<Mark> marks, long now) {
        Map<UUID, Set<ManaManipulation>> credits = new HashMap<>();
        for (Mark mark : marks) {
            // Inclusive bound: until 1200 still credits at now 1300 but not 1301.
            if (now <= mark.until() + WINDOW_TICKS) {
                // A player with several marks of one family gets that family once; the set keeps
                // first-seen order.
                credits.computeIfAbsent(mark.player(), k -> new LinkedHashSet<>()).add(mark.family());
            }
        }
        return credits;
    }
}
