/*
 * Adds mana state to the entity class it mixes into: a ManaData created on first use, a map of
 * timed manipulation afflictions, a Liquefy drowning timer and a Mobilize slam timer. Other code
 * arms these through the ManaHolder and ManaAfflicted methods. Three injections at the end of each
 * tick then count them down on the server and apply damage, motion changes and particles. Mana
 * data and afflictions are written into the entity's saved NBT and read back from it. Two head
 * injections enforce the conjuration config toggles for damage from one's own summons and for
 * summon experience.
 */
package dev.solbevan.mo_mana.mixin;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.effect.ManaAfflicted;
import dev.solbevan.mo_mana.entity.SummonedEntity;
import dev.solbevan.mo_mana.entity.Summons;
import dev.solbevan.mo_mana.ground.GroundSynergy;
import dev.solbevan.mo_mana.mana.ManaData;
import dev.solbevan.mo_mana.mana.ManaHolder;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManaManipulationRegistry;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;
import dev.solbevan.mo_mana.spell.ModDamageTypes;
import dev.solbevan.mo_mana.spell.SpellEffects;
import dev.solbevan.mo_mana.spell.SpellFx;
import dev.solbevan.mo_mana.spell.SpellScaling;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public abstract class LivingEntityMixin implements ManaAfflicted, ManaHolder {

    /* ----------------------------------------------------------------------
     * Mana data holder
     * ---------------------------------------------------------------------- */

    @Unique
    private ManaData mo_mana$manaData;

    @Override
    public ManaData mo_mana$getManaData() {
        // The data is created on first request rather than at construction, so entities that never
        // touch mana carry none and the write hook skips them.
        if (mo_mana$manaData == null) {
            mo_mana$manaData = new ManaData((class_1309) (Object) this);
        }
        return mo_mana$manaData;
    }

    /** Active manipulation afflictions: id -> [remaining ticks, strength]. */
    @Unique
    private final Map<class_2960, int[]> mo_mana$afflictions = new HashMap<>();

    /* ----------------------------------------------------------------------
     * Liquefy — the drowning state built from the inside out
     * ---------------------------------------------------------------------- */

    @Unique
    private int mo_mana$drownTicks;

    /**
     * Only a UUID is kept, so the attacker is looked up in the server world at each pulse and
     * resolves to null once it is gone.
     */
    @Unique
    private @Nullable UUID mo_mana$drownAttacker;

    @Override
    public void mo_mana$markDrowning(int durationTicks, @Nullable UUID attacker) {
        // Re-casting keeps the longer duration; the latest attacker is credited.
        mo_mana$drownTicks = Math.max(mo_mana$drownTicks, durationTicks);
        mo_mana$drownAttacker = attacker;
    }

    @Inject(method = "method_5773()V", at = @At("TAIL"))
    private void mo_mana$tickDrowning(CallbackInfo ci) {
        if (mo_mana$drownTicks <= 0) {
            return;
        }
        class_1309 self = (class_1309) (Object) this;
        // The timer only runs on the server world, so client copies never decrement it or deal
        // damage.
        if (!(self.method_37908() instanceof class_3218 world)) {
            return;
        }
        mo_mana$drownTicks--;
        MoManaConfig.Tags cfg = MoManaConfig.get().tags;
        // Math.max(1, …) keeps a zero pulse setting from dividing by zero. With a pulse of 20,
        // damage lands when the age is a multiple of 20, so a 100-tick drown hits five times.
        if (self.field_6012 % Math.max(1, cfg.drowningPulseTicks) == 0) {
            class_1297 attacker = mo_mana$drownAttacker == null ? null : world.method_14190(mo_mana$drownAttacker);
            SpellEffects.damage(self, ModDamageTypes.source(world, ModDamageTypes.LIQUEFY, attacker), cfg.drowningPulseDamage);
            SpellFx.wisp(world, ManaManipulations.LIQUEFY, new class_243(self.method_23317(), self.method_23320(), self.method_23321()), 0.2, 6);
        }
        if (mo_mana$drownTicks <= 0) {
            // Clearing the attacker when the timer ends keeps a later drown from crediting an old
            // caster.
            mo_mana$drownAttacker = null;
        }
    }

    /* ----------------------------------------------------------------------
     * Mobilize — carry the launch vector; high-speed impacts deal damage
     * ---------------------------------------------------------------------- */

    @Unique
    private int mo_mana$slamTicks;

    @Unique
    private @Nullable UUID mo_mana$slamAttacker;

    /** Shatter amplifies the impact damage. */
    @Unique
    private double mo_mana$slamMultiplier = 1.0;

    /**
     * This starts at zero motion and is refreshed every tick, armed or not, so the first armed
     * tick already has the previous tick's velocity to measure.
     */
    @Unique
    private class_243 mo_mana$lastVelocity = class_243.field_1353;

    @Override
    public void mo_mana$markSlam(int durationTicks, @Nullable UUID attacker, double multiplier) {
        // Like drowning, a recast keeps the longer window and credits the latest attacker.
        mo_mana$slamTicks = Math.max(mo_mana$slamTicks, durationTicks);
        mo_mana$slamAttacker = attacker;
        // The multiplier never drops below 1 and only rises while a throw is pending. It is reset
        // to 1 once an impact resolves or the throw runs out, so one Shatter boost applies to one
        // slam.
        mo_mana$slamMultiplier = Math.max(mo_mana$slamMultiplier, Math.max(1.0, multiplier));
    }

    @Inject(method = "method_5773()V", at = @At("TAIL"))
    private void mo_mana$tickSlam(CallbackInfo ci) {
        class_1309 self = (class_1309) (Object) this;
        if (mo_mana$slamTicks <= 0 || !(self.method_37908() instanceof class_3218 world)) {
            // Velocity is saved on this early-return path too, so lastVelocity always trails by
            // exactly one tick, even when a throw is armed mid-flight.
            mo_mana$lastVelocity = self.method_18798();
            return;
        }
        mo_mana$slamTicks--;
        // The trail only shows while the entity is airborne.
        if (!self.method_24828()) {
            ManaManipulations.MOBILIZE.spawnTrail(world, new class_243(self.method_23317(), self.method_23323(0.5), self.method_23321()), 1.5);
        }

        // The previous tick's velocity is used because, after a collision, the current velocity no
        // longer shows the speed carried into the hit.
        class_243 incoming = mo_mana$lastVelocity;
        mo_mana$lastVelocity = self.method_18798();
        double impact;
        // Example: an incoming velocity of (0.6, y, 0.8) gives a wall impact of sqrt(0.36 + 0.64)
        // = 1.0, whatever the vertical part.
        if (self.field_5976) {
            // A wall hit is measured by the horizontal speed carried in.
            impact = Math.sqrt(incoming.field_1352 * incoming.field_1352 + incoming.field_1350 * incoming.field_1350);
        } else if (self.field_5992 && incoming.field_1351 > 0) {
            // Straight up into a ceiling counts too.
            impact = incoming.field_1351;
        } else {
            // No collision this tick, so the throw stays armed until its ticks run out. Once the
            // ticks are spent, the boost is dropped and the attacker is left until the next mark.
            if (mo_mana$slamTicks == 0) mo_mana$slamMultiplier = 1.0;
            return;
        }

        // The throw resolves on the first impact.
        mo_mana$slamTicks = 0;
        // The multiplier is read and reset before the damage check, so an impact that deals no
        // damage still uses up the Shatter boost.
        double multiplier = mo_mana$slamMultiplier;
        mo_mana$slamMultiplier = 1.0;

        // Example: a multiplier of 1.5 turns a base slam damage of 4 into 6.
        double damage = SpellScaling.slamDamage(impact) * multiplier;
        if (damage <= 0) {
            return;
        }

        // The attacker is resolved from its UUID at the moment of impact and then forgotten, so
        // the credit goes to one hit only.
        class_1297 attacker = mo_mana$slamAttacker == null ? null : world.method_14190(mo_mana$slamAttacker);
        mo_mana$slamAttacker = null;
        SpellEffects.damage(self, ModDamageTypes.source(world, ModDamageTypes.MOBILIZE, attacker), damage);
        // The pitch is 0.9 plus a random 0 to 0.2, so each impact sounds between 0.9 and 1.1.
        world.method_43128(null, self.method_23317(), self.method_23318(), self.method_23321(), class_3417.field_15016,
                class_3419.field_15248, 0.8F, 0.9F + world.field_9229.method_43057() * 0.2F);
        SpellFx.pulse(world, ManaManipulations.MOBILIZE, new class_243(self.method_23317(), self.method_23323(0.5), self.method_23321()), 0.8);
        // An amplified slam also plays the Shatter cue.
        if (multiplier > 1) {
            GroundSynergy.SHATTER.cue(world, self.method_19538());
            // The announcement only goes to a server player; any other attacker, or none, gets
            // only the world cue.
            if (attacker instanceof class_3222 caster) {
                GroundSynergy.SHATTER.announce(caster);
            }
        }
    }

    /**
     * Runs every server tick. It applies each stored affliction's effect, picked by the path part
     * of its id, then shows a wisp and counts the entry down.
     */
    @Inject(method = "method_5773()V", at = @At("TAIL"))
    private void mo_mana$tickAfflictions(CallbackInfo ci) {
        class_1309 self = (class_1309) (Object) this;
        if (!(self.method_37908() instanceof class_3218 world) || mo_mana$afflictions.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<class_2960, int[]>> it = mo_mana$afflictions.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<class_2960, int[]> entry = it.next();
            int[] state = entry.getValue(); //[0] remaining ticks, [1] strength
            // Stored strength is zero-based, and the effects scale with one more: a stored 0 acts
            // as strength 1 and a stored 2 as strength 3.
            int strength = state[1] + 1;

            // Dispatch uses only the id path, so ids with the same path in different namespaces
            // get the same effect.
            switch (entry.getKey().method_12832()) {
                case "ignite" -> {
                    if (self.field_6012 % 10 == 0) {
                        // Every 10 ticks the fire time is raised to at least 12 + 5 × strength and
                        // never lowered, so strength 2 guarantees at least 22.
                        self.method_56073(Math.max(self.method_20802(), 12 + strength * 5));
                    }
                }
                case "extract" -> {
                    // Build up freezing and slow horizontal motion.
                    self.method_32317(Math.min(self.method_32315() + 80, self.method_32312() + strength));
                    class_243 v = self.method_18798();
                    self.method_18800(v.field_1352 * (0.92 - strength * 0.04), v.field_1351, v.field_1350 * (0.92 - strength * 0.04));
                }
                case "destabilize" -> {
                    // Periodic random jolts.
                    if (self.field_6012 % Math.max(4, 12 - strength * 2) == 0) {
                        // Each jolt is random in ±0.06 × strength horizontally and 0 to 0.04 ×
                        // strength upward. The velocity flag sends the push to clients.
                        self.method_5762((world.field_9229.method_43058() - 0.5) * 0.12 * strength, world.field_9229.method_43058() * 0.04 * strength, (world.field_9229.method_43058() - 0.5) * 0.12 * strength);
                        self.field_6037 = true;
                    }
                }
                case "liquefy" -> {
                    // Put out fire and drag all motion.
                    self.method_20803(0);
                    class_243 swim = self.method_18798();
                    // At strength 1 the factors are 0.88 horizontal and 0.96 vertical. The floors
                    // of 0.55 and 0.9 take over at strength 12 and strength 7.
                    double thin = Math.max(0.55, 0.91 - strength * 0.03);
                    self.method_18800(swim.field_1352 * thin, swim.field_1351 * Math.max(0.9, 0.97 - strength * 0.01), swim.field_1350 * thin);
                }
                case "condense" -> {
                    // Cap upward motion and drag horizontal motion.
                    class_243 slide = self.method_18798();
                    // Strength 1 gives 0.69 and strength 3 gives 0.51; strength 4 would give 0.42,
                    // so the 0.45 floor applies from there. Upward speed is capped at 0.08, and
                    // falling speed passes through unchanged.
                    double thin = Math.max(0.45, 0.78 - strength * 0.09);
                    self.method_18800(slide.field_1352 * thin, Math.min(slide.field_1351, 0.08), slide.field_1350 * thin);
                }
                case "mobilize" -> {
                    // A steady lift with a little extra horizontal speed.
                    class_243 v = self.method_18798();
                    // At strength 2 vertical speed gains 0.012 per tick. Horizontal speed grows
                    // 1.5% per tick, compounding for as long as the affliction lasts.
                    self.method_18800(v.field_1352 * 1.015, v.field_1351 + 0.006 * strength, v.field_1350 * 1.015);
                    self.field_6037 = true;
                }
                case "project" -> {
                    // Periodic light damage.
                    if (self.field_6012 % Math.max(8, 24 - strength * 4) == 0) {
                        SpellEffects.damage(self, ModDamageTypes.source(world, ModDamageTypes.PROJECT, null), 0.15 * strength);
                    }
                }
                default -> {
                    // Other manipulations have no per-tick effect.
                }
            }

            ManaManipulation manipulation = ManaManipulationRegistry.get(entry.getKey());
            // The wisp count is 1 plus the stored strength. Ids missing from the registry skip the
            // visuals but still run out.
            if (manipulation != null && self.field_6012 % 8 == 0) {
                SpellFx.wisp(world, manipulation, new class_243(self.method_23317(), self.method_23323(0.55), self.method_23321()), 0.25, 1 + state[1]);
            }

            // The decrement comes after the effect, so a duration of N applies the effect N times.
            // Removal goes through the iterator, so the map can shrink mid-loop without a
            // ConcurrentModificationException.
            if (--state[0] <= 0) {
                it.remove();
            }
        }
    }

    /* ----------------------------------------------------------------------
     * Mana persistence
     * ---------------------------------------------------------------------- */

    @Inject(method = "method_5652(Lnet/minecraft/class_2487;)V", at = @At("TAIL"))
    private void mo_mana$writeMana(class_2487 nbt, CallbackInfo ci) {
        // Entities whose mana data was never created add nothing to their save.
        if (mo_mana$manaData != null) {
            mo_mana$manaData.writeNbt(nbt);
        }
    }

    @Inject(method = "method_5749(Lnet/minecraft/class_2487;)V", at = @At("TAIL"))
    private void mo_mana$readMana(class_2487 nbt, CallbackInfo ci) {
        // Only read when data already exists or was saved; creating it for every
        // entity would make each one write an empty mana block on disk.
        if (mo_mana$manaData != null || nbt.method_10573("MoManaData", 10)) {
            mo_mana$getManaData().readNbt(nbt);
        }
    }

    /* ----------------------------------------------------------------------
     * ManaAfflicted API
     * ---------------------------------------------------------------------- */

    @Override
    public boolean mo_mana$hasAffliction(class_2960 manipulation) {
        return mo_mana$afflictions.containsKey(manipulation);
    }

    @Override
    public int mo_mana$afflictionStrength(class_2960 manipulation) {
        int[] state = mo_mana$afflictions.get(manipulation);
        // -1 marks an absent affliction, because 0 is a valid stored strength.
        return state == null ? -1 : state[1];
    }

    @Override
    public void mo_mana$applyAffliction(class_2960 manipulation, int durationTicks, int strength) {
        int[] existing = mo_mana$afflictions.get(manipulation);
        if (existing == null) {
            // Reapplying merges each field separately by maximum: an active entry of 100 ticks at
            // strength 2, hit with 40 ticks at strength 3, becomes 100 ticks at strength 3.
            mo_mana$afflictions.put(manipulation, new int[] {durationTicks, strength});
        } else {
            existing[0] = Math.max(existing[0], durationTicks);
            existing[1] = Math.max(existing[1], strength);
        }
    }

    @Override
    public void mo_mana$clearAffliction(class_2960 manipulation) {
        // Removal takes effect at once; the next tick simply no longer sees the entry.
        mo_mana$afflictions.remove(manipulation);
    }

    /* ----------------------------------------------------------------------
     * Affliction persistence
     * ---------------------------------------------------------------------- */

    @Inject(method = "method_5652(Lnet/minecraft/class_2487;)V", at = @At("TAIL"))
    private void mo_mana$writeAfflictions(class_2487 nbt, CallbackInfo ci) {
        // Nothing is written when the map is empty, and the read side treats a missing list as
        // empty.
        if (mo_mana$afflictions.isEmpty()) {
            return;
        }
        class_2499 list = new class_2499();
        for (Map.Entry<class_2960, int[]> entry : mo_mana$afflictions.entrySet()) {
            class_2487 effect = new class_2487();
            effect.method_10582("Manipulation", entry.getKey().toString());
            effect.method_10569("Ticks", entry.getValue()[0]);
            effect.method_10569("Strength", entry.getValue()[1]);
            list.add(effect);
        }
        nbt.method_10566("MoManaAfflictions", list);
    }

    @Inject(method = "method_5749(Lnet/minecraft/class_2487;)V", at = @At("TAIL"))
    private void mo_mana$readAfflictions(class_2487 nbt, CallbackInfo ci) {
        // Clearing first makes a load replace, rather than merge with, any afflictions already in
        // memory.
        mo_mana$afflictions.clear();
        // Type 10 asks for compound entries; a missing list comes back empty and leaves no
        // afflictions.
        class_2499 list = nbt.method_10554("MoManaAfflictions", 10);
        for (int i = 0; i < list.size(); i++) {
            class_2487 effect = list.method_10602(i);
            class_2960 id = class_2960.method_12829(effect.method_10558("Manipulation"));
            // Entries with an unparsable id or no time left are dropped. A negative strength is
            // raised to 0, so the effect formulas start at strength 1.
            if (id != null && effect.method_10550("Ticks") > 0) {
                mo_mana$afflictions.put(id, new int[] { effect.method_10550("Ticks"), Math.max(0, effect.method_10550("Strength")) });
            }
        }
    }

    /* ----------------------------------------------------------------------
     * Summon rules: config toggles for hurting the summoner and for summon XP.
     * ---------------------------------------------------------------------- */

    @Inject(method = "method_5643(Lnet/minecraft/class_1282;F)Z", at = @At("HEAD"), cancellable = true)
    private void mo_mana$immuneToOwnSummons(class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
        // With the toggle on, damage from summons passes through untouched.
        if (MoManaConfig.get().conjuration.summonsCanHurtSummoner) {
            return;
        }
        class_1309 self = (class_1309) (Object) this;
        // The responsible summon is looked up from both entity references the damage source
        // carries.
        SummonedEntity summon = Summons.responsibleSummon(source.method_5529(), source.method_5526());
        if (summon != null && self.method_5667().equals(summon.mo_mana$getSummonerUuid())) {
            // Returning false at the head skips the rest of the damage method, so the summoner
            // takes nothing from its own summon.
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "method_6054()Z", at = @At("HEAD"), cancellable = true)
    private void mo_mana$noSummonXp(CallbackInfoReturnable<Boolean> cir) {
        // The loot toggle governs this experience result as well.
        if (MoManaConfig.get().conjuration.summonsDropLoot) {
            return;
        }
        // Only entities that implement SummonedEntity and also report being a summon are affected;
        // all others keep the normal result.
        if (this instanceof SummonedEntity summon && summon.mo_mana$isSummon()) {
            cir.setReturnValue(false);
        }
    }
}
