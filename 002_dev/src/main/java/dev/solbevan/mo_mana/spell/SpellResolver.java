package dev.solbevan.mo_mana.spell;

import dev.solbevan.mo_mana.casting.PreparedSpell;
import dev.solbevan.mo_mana.casting.SpellComposition;
import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheManager;
import dev.solbevan.mo_mana.catastrophe.CatastropheMark;
import dev.solbevan.mo_mana.catastrophe.CatastropheResult;
import dev.solbevan.mo_mana.compat.ManaCompat;
import dev.solbevan.mo_mana.compat.RpgManaBridge;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.mana.ManaData;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.manipulation.TierThresholds;
import dev.solbevan.mo_mana.network.MoManaNetworking;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.sound.ModSounds;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1675;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3966;

import org.jetbrains.annotations.Nullable;

/**
 * The cast lifecycle: charges the committed mana, then builds the context and runs the
 * behaviour.
 */
public final class SpellResolver {
    /** The ways a cast can fail before anything is spent. */
    public enum Rejection {
        UNKNOWN_MANIPULATION,
        UNKNOWN_FORM,
        TARGET_OUT_OF_RANGE,
        INVALID_MANA,
        EXCEEDS_OVERDRAW,
        NOT_ALLOWED_TO_CAST,
        NOTHING_PREPARED,
        ON_COOLDOWN,
        IN_DEBT
    }

    /**
     * A rejection is always unsuccessful with no catastrophe; a resolved cast has no rejection
     * even when its behaviour did nothing.
     */
    public record Outcome(boolean success, @Nullable Rejection rejection, @Nullable CatastropheResult catastrophe) {
        public static Outcome rejected(Rejection rejection) {
            return new Outcome(false, rejection, null);
        }
    }

    private SpellResolver() {}

    /** Resolves a cast without a picked target entity. */
    public static Outcome resolve(class_1309 caster, PreparedSpell spell, @Nullable class_243 clientTarget) {
        return resolve(caster, spell, clientTarget, null);
    }

    /**
     * Resolves a cast. The mana is charged from the caster's server side {@link ManaData}; a
     * caster that may not cast is rejected before anything is spent. A picked target entity
     * replaces the aimed target.
     */
    public static Outcome resolve(class_1309 caster, PreparedSpell spell, @Nullable class_243 clientTarget,
                                  @Nullable class_1297 pickedTarget) {
        RuneDefinition rune = spell.rune();
        ManaManipulation manipulation = rune.manipulation();
        SpellForm form = spell.form();
        double requestedMana = spell.committedMana();

        // Checked before any mana lookup so a dead or spectating caster never spends.
        if (!canCast(caster)) {
            return Outcome.rejected(Rejection.NOT_ALLOWED_TO_CAST);
        }

        ManaData mana = ManaManager.of(caster);

        // The manipulation's cost multiplier scales the bill.
        double multiplier = manipulation.manaCostMultiplier();
        // The bill checked against debt and overdraw is the full request; the charge below may be
        // capped lower.
        double requestedBill = requestedMana * multiplier;
        // With deferred RPG mana, refuse rather than sink a player further into debt.
        if (caster instanceof class_1657 player
                && ManaCompat.deferred()
                && MoManaConfig.get().compat.blockCastingInDebt
                && !RpgManaBridge.canAfford(player, requestedBill)) {
            return Outcome.rejected(Rejection.IN_DEBT);
        }

        if (!ManaManager.canCommit(caster, requestedBill)) {
            return Outcome.rejected(Rejection.EXCEEDS_OVERDRAW);
        }

        class_3218 world = (class_3218) caster.method_37908();
        class_243 origin = caster.method_33571();
        class_243 direction = caster.method_5828(1.0F).method_1029();

        // A picked entity is aimed at its middle; otherwise the server's own aim decides, moved to
        // the client's point only within the validation tolerance.
        Targeting targeting = pickedTarget != null
                ? new Targeting(pickedTarget.method_19538().method_1031(0, pickedTarget.method_17682() * 0.5, 0), pickedTarget)
                : resolveTarget(world, caster, origin, direction, clientTarget);

        // -what it costs------------------------------------------------------------------------------------------
        //
        // The charge is capped to the mana the caster can actually spend.
        double manaBefore = mana.getCurrentMana();
        // With a zero or negative multiplier the request is charged unchanged. Example: request
        // 100, multiplier 2, castable 120 gives committed 60 and charge 120.
        double committed = multiplier > 0 ? Math.min(requestedMana, mana.getMaximumCastableMana() / multiplier) : requestedMana;
        double charged = committed * multiplier;
        // Mana is spent before the cast runs, so a behaviour that fails to manifest still costs
        // the charge.
        mana.spend(charged);
        double manaAfter = mana.getCurrentMana();

        // -what the spell is--------------------------------------------------------------------------------------
        //
        // A tier locked on the prepared spell wins; otherwise the committed mana picks it.
        ManipulationTier tier = spell.lockedTier() != null
                ? spell.lockedTier()
                : TierThresholds.of(mana.getMaxMana(), mana.getManaEfficiency()).tierFor(committed);
        SpellComposition composition = new SpellComposition(rune, form, committed, tier);
        SpellMagnitude magnitude = SpellMagnitude.of(caster, manipulation, tier);

        SpellContext context = new SpellContext(
                world, caster, composition,
                origin, direction,
                targeting.position(), targeting.entity(),
                manaBefore, manaAfter, magnitude,
                world.method_8510());

        // -cast, within a catastrophe mark-------------------------------------------------------------------------
        //
        // A rolled strike marks both the cast and the catastrophe it brings (see CatastropheMark).
        CatastropheManager.Roll roll = CatastropheManager.roll(context);
        // Registered behaviours are tried first; the form's own cast runs only when none handled
        // it.
        boolean manifested = CatastropheMark.during(roll.strikes(),
                () -> SpellBehaviourRegistry.tryCast(context) || form.cast(context));
        // The catastrophe is applied after the cast, even when the cast did not manifest.
        CatastropheResult catastrophe = CatastropheMark.during(roll.strikes(),
                () -> CatastropheManager.apply(context, roll));
        announce(caster, context, catastrophe);
        return new Outcome(manifested, null, catastrophe);
    }

    private static boolean canCast(class_1309 caster) {
        // Only living non-spectators may cast.
        return caster.method_5805() && !caster.method_7325();
    }

    /** Where a projectile or instant spell should land, and what it hit if anything. */
    private record Targeting(class_243 position, @Nullable class_1297 entity) {}

    /**
     * Trusts the client's cursor target only when it lies within the validation tolerance of the
     * server's own aim.
     */
    private static Targeting resolveTarget(class_3218 world, class_1309 caster, class_243 origin, class_243 direction, @Nullable class_243 clientTarget) {
        MoManaConfig.Casting cfg = MoManaConfig.get().casting;
        Aim aim = aim(world, caster, origin, direction);
        class_243 position = aim.position();
        // Within the tolerance the client's point replaces the aim position, but the entity still
        // comes from the server's aim.
        if (clientTarget != null && clientTarget.method_24802(position, cfg.targetValidationTolerance)) {
            position = clientTarget;
        }
        return new Targeting(position, aim.entity());
    }

    /** What you'd hit looking down the {@code direction} ray out to range: a point and any pickable entity there. */
    public record Aim(class_243 position, @Nullable class_1297 entity) {}

    /** The cast's aim along {@code direction}: the eye ray out to {@code targetRange}. */
    public static Aim aim(class_1937 world, class_1309 caster, class_243 origin, class_243 direction) {
        MoManaConfig.Casting cfg = MoManaConfig.get().casting;
        class_243 end = origin.method_1019(direction.method_1021(cfg.targetRange));
        class_239 blockHit = world.method_17742(new class_3959(origin, end, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, caster));
        // A miss ends the ray at full target range.
        class_243 position = blockHit.method_17783() == class_239.class_240.field_1333 ? end : blockHit.method_17784();
        // The box is grown by one block so entities brushing the ray's edge are still searched.
        class_238 searchBox = new class_238(origin, position).method_1014(1.0);
        class_3966 entityHit = class_1675.method_18075(caster, origin, position, searchBox,
                entity -> !entity.method_7325() && entity.method_5805() && entity.method_5863(),
                position.method_1025(origin));
        if (entityHit != null) {
            return new Aim(entityHit.method_17784(), entityHit.method_17782());
        }
        return new Aim(position, null);
    }

    /**
     * Plays the catastrophe sound and tells the caster when one struck, then sends the cast
     * feedback.
     */
    public static void announce(class_1309 caster, SpellContext context, CatastropheResult catastrophe) {
        class_3218 world = context.world();
        class_3222 player = context.casterPlayer();
        // The sound plays at the caster for everyone nearby, regardless of whether the caster is a
        // player.
        if (catastrophe.occurred()) {
            world.method_43128(null, caster.method_23317(), caster.method_23318(), caster.method_23321(),
                    ModSounds.CATASTROPHE, class_3419.field_15248, 1.0F, 1.0F);
            if (player != null) {
                MoManaNetworking.sendCatastrophe(player, (float) catastrophe.strength());
            }
        }
        if (player != null) {
            // Feedback code 2 marks a catastrophe, 0 a plain cast.
            MoManaNetworking.sendCastFeedback(player,
                    catastrophe.occurred() ? MoManaNetworking.FEEDBACK_CATASTROPHE : MoManaNetworking.FEEDBACK_SUCCESS);
        }
    }
}
