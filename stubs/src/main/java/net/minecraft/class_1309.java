// Stand-in for Minecraft's class_1309 (a living entity: health, attributes, effects, damage, knockback, death, walking physics, body and head yaw, arm swing); only what this project uses.
package net.minecraft;

import dev.architectury.event.events.common.EntityEvent;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_1309 extends class_1297 {
    private float health = 20.0f;
    private final class_5132 attributes;
    private final Map<class_6880<class_1320>, class_1324> attributeInstances = new HashMap<>();
    private final Map<class_6880<class_1291>, class_1293> effects = new LinkedHashMap<>();
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    private class_1309 attacker, attacking;
    private int lastAttackTime;
    private class_1268 activeHand;
    private final Map<class_1304, class_1799> lastEquipped = new EnumMap<>(class_1304.class);
    private int lastAttackedTime;
    /** Ticks of recent-hit immunity left: 20 when freshly hurt. */
    public int field_6008;
    private float lastDamageTaken, movementSpeed;
    protected boolean field_6272;
    public float field_6212, field_6227, field_6250;
    protected int useTicks = -1;
    private double lerpX, lerpY, lerpZ;
    private float lerpYaw, lerpPitch;
    private int lerpSteps;
    public float field_6283, field_6220, field_6241, field_6259;
    public boolean field_6252;
    public int field_6279;
    public int field_6213;
    /** Ticks left of the hurt flash: 10 when freshly hurt. */
    public int field_6235;

    public class_1309(class_1299<?> type, class_1937 world) {
        super(type, world);
        this.attributes = class_5135.method_26873(type);
        if (attributes == null) {
            throw new IllegalStateException("No default attributes registered for " + type.method_5897().getString());
        }
        this.health = method_6063();
    }

    public static class_5132.class_5133 method_26827() {
        return new class_5132.class_5133().method_26866(class_5134.field_23716).method_26866(class_5134.field_23718)
                .method_26866(class_5134.field_23719).method_26866(class_5134.field_23724).method_26866(class_5134.field_23725)
                .method_26866(class_5134.field_47761).method_26866(class_5134.field_23728).method_26866(class_5134.field_49078)
                .method_26866(class_5134.field_47760);
    }

    /** The body's scale (the scale attribute). */
    public float method_55693() {
        return (float) method_45325(class_5134.field_47760);
    }

    /** The main arm: the right one, as for every mob and player by default. */
    public class_1306 method_6068() {
        return class_1306.field_6183;
    }

    /** The entity's instance of an attribute, made from the type's default on first use; null when its type lacks it. */
    public class_1324 method_5996(class_6880<class_1320> attribute) {
        if (!attributes.method_27310(attribute)) {
            return null;
        }
        return attributeInstances.computeIfAbsent(attribute, a -> new class_1324(a, attributes.method_26864(a)));
    }

    public double method_45325(class_6880<class_1320> attribute) {
        class_1324 instance = method_5996(attribute);
        double value = instance != null ? instance.method_6194() : attributes.method_26864(attribute);
        if (attribute == class_5134.field_23719) {
            class_1293 speed = effects.get(class_1294.field_5904), slow = effects.get(class_1294.field_5909);
            value *= (1 + (speed == null ? 0 : 0.2 * (speed.method_5578() + 1)))
                    * Math.max(0, 1 - (slow == null ? 0 : 0.15 * (slow.method_5578() + 1)));
        }
        return value;
    }

    public float method_6063() {
        return (float) method_45325(class_5134.field_23716);
    }

    /**
     * This gives true even when the old effect is kept because it is stronger or longer. In
     * Minecraft an effect that neither adds to nor upgrades the current one gives false.
     */
    public boolean method_6092(class_1293 effect) {
        class_1293 old = effects.get(effect.method_5579());
        if (old == null || effect.method_5578() > old.method_5578()
                || effect.method_5578() == old.method_5578() && effect.method_5584() > old.method_5584()) {
            effects.put(effect.method_5579(), effect);
        }
        return true;
    }

    public class_1293 method_6112(class_6880<class_1291> effect) {
        return effects.get(effect);
    }

    public class_1799 method_6118(class_1304 slot) {
        return equipment.getOrDefault(slot, class_1799.field_8037);
    }

    public void method_5673(class_1304 slot, class_1799 stack) {
        equipment.put(slot, stack);
    }

    public class_1799 method_6047() {
        return method_6118(class_1304.field_6173);
    }

    public class_1799 method_6079() {
        return method_6118(class_1304.field_6171);
    }

    /** Blocking: using, for 5 ticks or more, an item whose use action is blocking (a shield). */
    public boolean method_6039() {
        return activeHand != null && useTicks >= 5
                && method_5998(activeHand).method_7909().method_7853(method_5998(activeHand)) == class_1839.field_8949;
    }

    /**
     * The attacker is never cleared in this stub. Minecraft forgets it once it is no longer alive
     * or after 100 ticks without a new hit.
     */
    public class_1309 method_6065() {
        return attacker;
    }

    public int method_6117() {
        return lastAttackedTime;
    }

    public float method_49476() {
        return (float) method_45325(class_5134.field_47761);
    }

    public void method_6125(float movementSpeed) {
        this.movementSpeed = movementSpeed;
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (method_37908().field_9236 || method_5679(source) || method_29504() || source.method_48789(class_8103.field_42246) && method_5753()) {
            return false;
        }
        // Only armor and toughness lower the damage in this stub. Minecraft also lets a raised
        // shield block the hit and takes damage off for the resistance effect, protection
        // enchantments and absorption.
        double armor = method_45325(class_5134.field_23724), toughness = method_45325(class_5134.field_23725);
        double reduction = class_3532.method_15350(armor - amount / (2.0 + toughness / 4.0), armor * 0.2, 20.0) / 25.0;
        float dealt = source.method_48789(class_8103.field_42241) ? amount : (float) (amount * (1.0 - reduction));
        boolean fresh = field_6008 <= 10;
        if (!fresh) {
            if (dealt <= lastDamageTaken) {
                return false;
            }
            method_6033(health - (dealt - lastDamageTaken));
        } else {
            field_6008 = 20;
            field_6235 = 10;
            method_6033(health - dealt);
        }
        lastDamageTaken = dealt;
        if (source.method_5529() instanceof class_1309 living) {
            attacker = living;
            lastAttackedTime = field_6012;
            living.attacking = this;
            living.lastAttackTime = living.field_6012;
            if (fresh) {
                method_6005(0.4, living.method_23317() - method_23317(), living.method_23321() - method_23321());
            }
        }
        if (method_29504()) {
            class_3414 death = method_6002();
            if (death != null) {
                method_5783(death, 1.0f, 1.0f);
            }
            method_6078(source);
        } else {
            class_3414 hurt = method_6011(source);
            if (hurt != null) {
                method_5783(hurt, 1.0f, 1.0f);
            }
        }
        return true;
    }

    public void method_6005(double strength, double x, double z) {
        strength *= 1.0 - method_45325(class_5134.field_23718);
        if (strength <= 0) {
            return;
        }
        field_6037 = true;
        class_243 v = method_18798();
        class_243 push = new class_243(x, 0, z).method_1029().method_1021(strength);
        method_18800(v.field_1352 / 2 - push.field_1352, method_24828() ? Math.min(0.4, v.field_1351 / 2 + strength) : v.field_1351,
                v.field_1350 / 2 - push.field_1350);
    }

    public void method_6078(class_1282 source) {
        // The event's result is ignored here, so a listener cannot cancel the death.
        // Architectury's hook in the game lets it do that.
        EntityEvent.LIVING_DEATH.invoker().die(this, source);
        field_6272 = true;
        if (!method_37908().field_9236) {
            method_16077(source, source.method_5529() instanceof class_1657);
        }
    }

    @Override
    public boolean method_5747(float fallDistance, float damageMultiplier, class_1282 source) {
        // The safe distance is a fixed 3 blocks here. Minecraft reads it from the safe fall
        // distance attribute and also scales the damage by the fall damage multiplier attribute.
        int damage = (int) Math.ceil((fallDistance - 3.0f) * damageMultiplier);
        return damage > 0 && method_5643(source, damage);
    }

    protected class_3414 method_6011(class_1282 source) {
        return null;
    }

    protected class_3414 method_6002() {
        return null;
    }

    public boolean method_6057(class_1297 other) {
        if (other.method_37908() != method_37908()) {
            return false;
        }
        class_243 from = method_19538().method_1031(0, method_5751(), 0);
        class_243 to = other.method_19538().method_1031(0, other.method_5751(), 0);
        return to.method_1022(from) <= 128.0 && method_37908().method_17742(new class_3959(from, to,
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this)).method_17783() == class_239.class_240.field_1333;
    }

    /** Server side: runs the mob's AI (see class_1308), then moves by the velocity, with gravity and drag. The client's copies are moved by the host. */
    protected void method_6007() {
        if (method_37908().field_9236) {
            if (lerpSteps > 0) {
                method_5814(method_23317() + (lerpX - method_23317()) / lerpSteps, method_23318() + (lerpY - method_23318()) / lerpSteps,
                        method_23321() + (lerpZ - method_23321()) / lerpSteps);
                super.method_36456(method_36454() + class_3532.method_15393(lerpYaw - method_36454()) / lerpSteps);
                method_36457(lerpPitch);
                lerpSteps--;
            }
            return;
        }
        if (!method_29504()) {
            method_6023();
        }
        field_6241 = method_6031(field_6283, field_6241);
        boolean flying = method_5740();
        // Ground friction is always the default 0.6 here, whatever block is below. Water, lava,
        // climbing and jumping are not simulated, unlike in Minecraft's movement.
        float slip = method_24828() ? 0.6f : 1.0f;
        float speed = method_24828() ? movementSpeed * (0.21600002f / (slip * slip * slip)) : 0.02f;
        class_243 input = new class_243(field_6212, field_6227, field_6250);
        if (input.method_1027() > 1.0e-7) {
            class_243 in = (input.method_1027() > 1.0 ? input.method_1029() : input).method_1021(speed);
            double sin = Math.sin(Math.toRadians(method_36454())), cos = Math.cos(Math.toRadians(method_36454()));
            method_18799(method_18798().method_1031(in.field_1352 * cos - in.field_1350 * sin, in.field_1351,
                    in.field_1350 * cos + in.field_1352 * sin));
        }
        method_5784(class_1313.field_6308, method_18798());
        class_243 v = method_18798();
        float drag = slip * 0.91f;
        method_18800(v.field_1352 * drag, (v.field_1351 - (flying ? 0.0 : method_45325(class_5134.field_49078))) * 0.98, v.field_1350 * drag);
    }

    protected void method_6023() {
    }

    /** Client side: the position and facing the server reports; the entity moves there over its next {@code steps} ticks. */
    public void method_5759(double x, double y, double z, float yaw, float pitch, int steps) {
        lerpX = x;
        lerpY = y;
        lerpZ = z;
        lerpYaw = yaw;
        lerpPitch = pitch;
        lerpSteps = steps;
    }

    protected float method_6031(float bodyRotation, float headRotation) {
        field_6283 += class_3532.method_15393(bodyRotation - field_6283) * 0.3f;
        return headRotation;
    }

    @Override
    public boolean method_5863() {
        return !method_31481();
    }

    @Override
    public void method_5773() {
        super.method_5773();
        field_6220 = field_6283;
        field_6259 = field_6241;
        if (field_6235 > 0) {
            field_6235--;
        }
        // The swing always lasts 6 ticks in this stub. In Minecraft haste shortens it and mining
        // fatigue lengthens it.
        if (field_6252 && ++field_6279 >= 6) {
            field_6252 = false;
            field_6279 = 0;
        }
        if (useTicks >= 0) {
            useTicks++;
        }
        if (activeHand != null && !method_37908().field_9236 && useTicks >= method_5998(activeHand).method_7935(this)) {
            class_1268 hand = activeHand;
            method_6122(hand, method_5998(hand).method_7910(method_37908(), this));
            method_6075();
        }
        if (!method_37908().field_9236) {
            applyEquipmentChanges();
        }
        if (method_29504()) {
            field_6213++;
            if (field_6213 >= 20 && !method_37908().field_9236 && !method_31481()) {
                method_5650(class_5529.field_26998);
            }
        }
        if (!method_37908().field_9236) {
            if (field_6008 > 0) {
                field_6008--;
            }
            effects.replaceAll((type, effect) -> effect.tick());
            effects.values().removeIf(effect -> effect.method_5584() <= 0);
        }
        method_6007();
    }

    @Override
    public void method_36456(float yaw) {
        super.method_36456(yaw);
        field_6283 = yaw;
        field_6241 = yaw;
    }

    public float method_6032() {
        return health;
    }

    public void method_6033(float health) {
        this.health = class_3532.method_15363(health, 0.0f, method_6063());
    }

    public boolean method_29504() {
        return health <= 0.0f;
    }

    @Override
    public boolean method_5805() {
        return super.method_5805() && !method_29504();
    }

    public boolean method_6115() {
        return useTicks >= 0;
    }

    /** The entity this one last hurt, and when. */
    public class_1309 method_6052() {
        return attacking;
    }

    public int method_6083() {
        return lastAttackTime;
    }

    public class_1799 method_5998(class_1268 hand) {
        return method_6118(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171);
    }

    public void method_6122(class_1268 hand, class_1799 stack) {
        method_5673(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171, stack);
    }

    /** Starts using the stack in the hand; it finishes after its use time (see method_5773). */
    public void method_6019(class_1268 hand) {
        if (!method_5998(hand).method_7960() && activeHand == null) {
            activeHand = hand;
            useTicks = 0;
        }
    }

    /** Swings the arm: field_6252 holds for the swing's 6 ticks. */
    public void method_6104(class_1268 hand) {
        field_6252 = true;
        field_6279 = -1;
    }

    public void method_6075() {
        activeHand = null;
        useTicks = -1;
    }

    /** Swaps the attribute modifiers of equipment that changed since the last tick. */
    private void applyEquipmentChanges() {
        for (class_1304 slot : class_1304.values()) {
            class_1799 now = method_6118(slot), before = lastEquipped.getOrDefault(slot, class_1799.field_8037);
            if (class_1799.method_7973(now, before)) {
                continue;
            }
            before.method_57354(slot, (attribute, modifier) -> {
                class_1324 instance = method_5996(attribute);
                if (instance != null) {
                    instance.method_6200(modifier.comp_2447());
                }
            });
            now.method_57354(slot, (attribute, modifier) -> {
                class_1324 instance = method_5996(attribute);
                if (instance != null) {
                    instance.method_6200(modifier.comp_2447());
                    instance.method_26835(modifier);
                }
            });
            lastEquipped.put(slot, now.method_7972());
        }
    }

    public int method_6048() {
        return Math.max(useTicks, 0);
    }

    /** Told that an explosion from {@code source} hit it. */
    public void method_56918(class_1297 source) {
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10548("Health", health);
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        if (nbt.method_10545("Health")) {
            health = nbt.method_10583("Health");
        }
    }

    /** Drops what the loot of this body gives; nothing is dropped here. */
    protected void method_16077(class_1282 source, boolean causedByPlayer) {
    }

    /** Whether dying leaves experience; orbs are not dropped here. */
    protected boolean method_6054() {
        return true;
    }

    private boolean jumping;

    public void method_6100(boolean jumping) {
        this.jumping = jumping;
    }
}
