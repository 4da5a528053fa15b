/*
 * Turns a mob into a timed summon bound to a summoner's UUID. makeSummon sets the owner,
 * manipulation and lifetime, keeps the mob from despawning and adds the defend, hold and follow
 * goals once. Each server tick counts the lifetime down, shows wisps and dismisses the mob at
 * zero. setOrder decides which focus target or hold position is kept. The state is saved under one
 * compound and restored on load, which reinstalls the goals; the tick, targeting, loot and save
 * hooks leave mobs without a summoner alone.
 */
package dev.solbevan.mo_mana.mixin;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.SummonOrder;
import dev.solbevan.mo_mana.entity.SummonedEntity;
import dev.solbevan.mo_mana.entity.Summons;
import dev.solbevan.mo_mana.entity.goal.DefendSummonerGoal;
import dev.solbevan.mo_mana.entity.goal.FollowSummonerGoal;
import dev.solbevan.mo_mana.entity.goal.HoldPositionGoal;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManaManipulationRegistry;
import dev.solbevan.mo_mana.spell.SpellFx;

import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1355;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3218;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1308.class)
public abstract class MobEntityMixin implements SummonedEntity {

    /**
     * These are shadowed so the summon goals can be added to the mob's own selectors.
     */
    @Shadow @Final protected class_1355 field_6201;
    @Shadow @Final protected class_1355 field_6185;

    // Marks the mob persistent so it does not despawn naturally.
    @Shadow
    public abstract void method_5971();

    // Summon state; only set on entities created by a Conjuring.

    @Unique
    private @Nullable UUID mo_mana$summoner;
    @Unique
    private @Nullable class_2960 mo_mana$manipulation;
    @Unique
    private int mo_mana$remainingTicks;
    /**
     * This flag stops the goal set from being added twice when makeSummon and a load both run on
     * one mob.
     */
    @Unique
    private boolean mo_mana$goalsInstalled;

    @Unique
    private SummonOrder mo_mana$order = SummonOrder.FOLLOW;
    /**
     * This is non-null only while the order is FOCUS.
     */
    @Unique
    private @Nullable UUID mo_mana$focusTarget;
    /**
     * This is non-null only while the order is HOLD, and it holds the block position at the moment
     * the order was given.
     */
    @Unique
    private @Nullable class_2338 mo_mana$holdPos;

    @Override
    public @Nullable UUID mo_mana$getSummonerUuid() {
        return mo_mana$summoner;
    }

    @Override
    public @Nullable class_2960 mo_mana$getSummonManipulation() {
        return mo_mana$manipulation;
    }

    @Override
    public int mo_mana$getRemainingTicks() {
        return mo_mana$remainingTicks;
    }

    @Override
    public void mo_mana$setRemainingTicks(int ticks) {
        // Negative values are stored as 0, which the next tick decrements past zero, dismissing
        // the summon.
        mo_mana$remainingTicks = Math.max(0, ticks);
    }

    @Override
    public void mo_mana$makeSummon(UUID summoner, class_2960 manipulationId, int lifetimeTicks) {
        mo_mana$summoner = summoner;
        mo_mana$manipulation = manipulationId;
        // A lifetime of 0 or less still becomes 1, so the next server tick takes it to 0 and
        // dismisses the summon.
        mo_mana$remainingTicks = Math.max(1, lifetimeTicks);
        //a summon must not despawn under natural rules while its lifetime is still running
        method_5971();
        mo_mana$installSummonGoals();
    }

    @Override
    public void mo_mana$dismiss() {
        class_1308 self = (class_1308) (Object) this;
        // Particles only spawn on the server world, but the mob is removed on either side.
        if (self.method_37908() instanceof class_3218 world) {
            mo_mana$spawnDispersal(world, self.method_19538());
        }
        self.method_31472();
    }

    @Unique
    private void mo_mana$installSummonGoals() {
        // A summoner is required, so a mob without one never gains summon goals.
        if (mo_mana$goalsInstalled || mo_mana$summoner == null) {
            return;
        }
        mo_mana$goalsInstalled = true;
        class_1308 self = (class_1308) (Object) this;
        //defending runs in the target selector; holding position outranks following
        field_6185.method_6277(0, new DefendSummonerGoal(self));
        field_6201.method_6277(5, new HoldPositionGoal(self));
        field_6201.method_6277(6, new FollowSummonerGoal(self));
    }

    @Inject(method = "method_5773()V", at = @At("TAIL"))
    private void mo_mana$tickSummon(CallbackInfo ci) {
        if (mo_mana$summoner == null) {
            return;
        }
        class_1308 self = (class_1308) (Object) this;
        if (!(self.method_37908() instanceof class_3218 world)) {
            return;
        }

        // The decrement comes first: a summon with 100 ticks left is dismissed on its 100th server
        // tick.
        if (--mo_mana$remainingTicks <= 0) {
            mo_mana$dismiss();
            return;
        }

        // Wisps appear more often as the summon nears the end of its lifetime.
        int cadence = mo_mana$remainingTicks < 60 ? 3 : 12;
        // Example: with 59 ticks left, wisps show at ages divisible by 3; with 60 or more left,
        // only at multiples of 12.
        if (self.field_6012 % cadence == 0) {
            // A manipulation id that is not registered only skips the wisps.
            ManaManipulation manipulation = mo_mana$manipulation == null ? null : ManaManipulationRegistry.get(mo_mana$manipulation);
            if (manipulation != null) {
                SpellFx.wisp(world, manipulation, new class_243(self.method_23317(), self.method_23318() + self.method_17682() * 0.6, self.method_23321()), 0.3, 2);
            }
        }
    }

    @Unique
    private void mo_mana$spawnDispersal(class_3218 world, class_243 at) {
        ManaManipulation manipulation = mo_mana$manipulation == null ? null : ManaManipulationRegistry.get(mo_mana$manipulation);
        if (manipulation == null) {
            // Without a known manipulation, the dispersal falls back to plain smoke.
            SpellFx.smoke(world, at.method_1031(0, 0.5, 0), 0.35, 10);
        } else {
            SpellFx.burst(world, manipulation, at.method_1031(0, 0.5, 0), 1.0, 25);
        }
    }

    /** Summons refuse to target anything friendly to them. */
    @Inject(method = "method_5980(Lnet/minecraft/class_1309;)V", at = @At("HEAD"), cancellable = true)
    private void mo_mana$refuseFriendlyTargets(@Nullable class_1309 target, CallbackInfo ci) {
        // Only summons filter targets. A null target passes, so clearing the target in setOrder
        // still works.
        if (mo_mana$summoner != null && target != null && Summons.isFriendly((class_1308) (Object) this, target)) {
            ci.cancel();
        }
    }

    @Inject(method = "method_16077(Lnet/minecraft/class_1282;Z)V", at = @At("HEAD"), cancellable = true)
    private void mo_mana$noSummonLoot(class_1282 damageSource, boolean causedByPlayer, CallbackInfo ci) {
        // Cancelling at the head skips the whole drop for summons while the loot toggle is off.
        if (mo_mana$summoner != null && !MoManaConfig.get().conjuration.summonsDropLoot) {
            ci.cancel();
        }
    }

    // Summon orders

    @Override
    public SummonOrder mo_mana$getOrder() {
        // This falls back to FOLLOW so callers never see a null order.
        return mo_mana$order == null ? SummonOrder.FOLLOW : mo_mana$order;
    }

    @Override
    public void mo_mana$setOrder(SummonOrder order, @Nullable UUID focusTarget) {
        mo_mana$order = order == null ? SummonOrder.FOLLOW : order;
        //only FOCUS keeps a focus target
        mo_mana$focusTarget = mo_mana$order == SummonOrder.FOCUS ? focusTarget : null;
        //HOLD pins the current position
        mo_mana$holdPos = mo_mana$order == SummonOrder.HOLD ? ((class_1308) (Object) this).method_24515() : null;
        //any other order drops the current target
        if (mo_mana$order != SummonOrder.FOCUS) {
            ((class_1308) (Object) this).method_5980(null);
        }
    }

    @Override
    public @Nullable UUID mo_mana$getFocusTarget() {
        return mo_mana$focusTarget;
    }

    @Override
    public @Nullable class_2338 mo_mana$getHoldPos() {
        return mo_mana$holdPos;
    }

    // Persistence

    @Inject(method = "method_5652(Lnet/minecraft/class_2487;)V", at = @At("TAIL"))
    private void mo_mana$writeSummon(class_2487 nbt, CallbackInfo ci) {
        if (mo_mana$summoner == null) {
            return;
        }
        class_2487 summon = new class_2487();
        summon.method_25927("Summoner", mo_mana$summoner);
        summon.method_10569("RemainingTicks", mo_mana$remainingTicks);
        // The order is saved as its ordinal and read back through SummonOrder.byId, so reordering
        // the enum changes what saved summons load as.
        summon.method_10569("Order", mo_mana$getOrder().ordinal());
        if (mo_mana$focusTarget != null) {
            summon.method_25927("Focus", mo_mana$focusTarget);
        }
        if (mo_mana$holdPos != null) {
            // The position is packed into one long and unpacked with the matching decoder on read.
            summon.method_10544("HoldPos", mo_mana$holdPos.method_10063());
        }
        if (mo_mana$manipulation != null) {
            summon.method_10582("Manipulation", mo_mana$manipulation.toString());
        }
        nbt.method_10566("MoManaSummon", summon);
    }

    @Inject(method = "method_5749(Lnet/minecraft/class_2487;)V", at = @At("TAIL"))
    private void mo_mana$readSummon(class_2487 nbt, CallbackInfo ci) {
        if (!nbt.method_10573("MoManaSummon", 10)) {
            return;
        }
        class_2487 summon = nbt.method_10562("MoManaSummon");
        // A compound without a summoner UUID is ignored, which leaves the mob an ordinary one.
        if (!summon.method_25928("Summoner")) {
            return;
        }
        mo_mana$summoner = summon.method_25926("Summoner");
        // A saved lifetime of 0 loads as 1, so such a summon is dismissed on its first tick after
        // loading.
        mo_mana$remainingTicks = Math.max(1, summon.method_10550("RemainingTicks"));
        // A string that fails to parse gives a null id, which only removes the wisps and the
        // coloured dispersal.
        mo_mana$manipulation = class_2960.method_12829(summon.method_10558("Manipulation"));
        mo_mana$order = SummonOrder.byId(summon.method_10550("Order"));
        mo_mana$focusTarget = summon.method_25928("Focus") ? summon.method_25926("Focus") : null;
        mo_mana$holdPos = summon.method_10545("HoldPos") ? class_2338.method_10092(summon.method_10537("HoldPos")) : null;
        // Goals are added here because they are not part of the saved data; the installed flag
        // makes a second call harmless.
        mo_mana$installSummonGoals();
    }

}
