package dev.solbevan.mo_mana.item;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.rune.CastMode;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;
import dev.solbevan.mo_mana.rune.Stroke;
import dev.solbevan.mo_mana.sound.ModSounds;
import dev.solbevan.mo_mana.staff.ChannelCost;
import dev.solbevan.mo_mana.staff.StaffSpell;
import dev.solbevan.mo_mana.staff.StaffSpells;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_5536;
import net.minecraft.class_5630;
import net.minecraft.class_9285;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

/**
 * A staff of one spell school.
 *
 * <p>Held, it grants its school's spell power as an attribute modifier, recomputed on the server each tick from the
 * runegrafts on the stack ({@link #method_7888}). It has {@link #graftSlots()} runegraft slots, read from the server
 * config; a runegraft is applied by right-clicking it onto the staff in an inventory slot ({@link #method_31566}), and
 * one of a school already grafted upgrades that graft instead of taking another slot. Using the staff does nothing by
 * itself; the tooltip lists its spell and grafts.
 */
public class StaffItem extends class_1792 {
    private final SpellSchool school;

    /** Set once the empty-modifiers warning has fired, so a misconfigured staff logs it once rather than every tick. */
    private static boolean warnedAboutEmptyModifiers;

    public StaffItem(SpellSchool school, class_1792.class_1793 settings) {
        super(settings);
        this.school = school;
    }

    public SpellSchool school() {
        return school;
    }

    /**
     * The strength staff grants are read at, from the config.
     */
    public static double staffPower() {
        return MoManaConfig.get().staves.staffPower;
    }

    /**
     * Runs only on the server, so the client never writes the component itself and instead
     * receives the synced result.
     */
    @Override
    public void method_7888(class_1799 stack, class_1937 world, class_1297 entity, int slot, boolean selected) {
        if (world.field_9236) {
            return;
        }
        // Recompute every tick from the current grafts; the stack is only written when the result differs.
        class_9285 expected = StaffPower.component(school, graftsOn(stack));
        // An empty result means the school's attribute could not be resolved.
        if (expected.comp_2393().isEmpty()) {
            // A staff granting nothing is a bug, not a nerf — say so, once, since this fires every tick per held staff.
            if (!warnedAboutEmptyModifiers) {
                warnedAboutEmptyModifiers = true;
                MoMana.LOGGER.error("{} resolved no spell power attribute, so it grants nothing. "
                        + "Its school is {}; the attribute it wants is mo_mana:{}_power.",
                        stack.method_7909(), school, school.path());
            }
            return;
        }
        // Writing only on change keeps an unchanged stack from being marked dirty and resynced
        // every tick.
        if (!expected.equals(stack.method_57824(class_9334.field_49636))) {
            stack.method_57379(class_9334.field_49636, expected);
        }
    }

    /** The staff's casting rune. */
    @Nullable
    public RuneDefinition castRune() {
        return rune();
    }

    /** The B stroke of this school's rune manipulation, or null if the school has no rune. */
    @Nullable
    private RuneDefinition rune() {
        RuneDefinition whole = school.rune();
        return whole == null ? null : RuneDefinitionRegistry.stroke(whole.manipulation(), Stroke.B);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        return class_1271.method_22430(user.method_5998(hand));
    }

    /** The runegrafts on a staff, or an empty list if it has none. */
    public static List<Runegraft> graftsOn(class_1799 staff) {
        return staff.method_57825(ModComponents.RUNEGRAFTS.get(), List.of());
    }

    /** The server config's runegraft slot count, never below zero. */
    public static int graftSlots() {
        return Math.max(0, MoManaConfig.get().staves.runegraftSlots);
    }

    /** Seat {@code incoming}, or say why the staff refuses it. */
    public static RunegraftRules.Result graft(class_1799 staff, Runegraft incoming) {
        // Passing a stack that is not a staff reports FULL, which refuses the graft without
        // changing anything.
        if (!(staff.method_7909() instanceof StaffItem item)) {
            return RunegraftRules.Result.FULL;
        }
        RunegraftRules.Outcome outcome = RunegraftRules.resolve(graftsOn(staff), incoming, graftSlots());
        // The attribute component is updated here as well, so the stack is right at once and does
        // not wait for the next inventory tick.
        if (outcome.result().changedAnything()) {
            // Only write when the grafts actually changed.
            staff.method_57379(ModComponents.RUNEGRAFTS.get(), outcome.grafts());
            // Keep the attribute grant in step with the new grafts.
            staff.method_57379(class_9334.field_49636, StaffPower.component(item.school, outcome.grafts()));
        }
        return outcome.result();
    }

    @Override
    public boolean method_31566(class_1799 stack, class_1799 otherStack, class_1735 slot, class_5536 clickType,
            class_1657 player, class_5630 cursorStackReference) {
        // Only the matching click type with a runegraft on the cursor is handled; anything else
        // falls through to normal slot handling.
        if (clickType != class_5536.field_27014 || !(otherStack.method_7909() instanceof RunegraftItem item)) {
            return false;
        }
        // Checks whether the player may take from this slot, so grafts cannot be applied to slots
        // the player is not allowed to change.
        if (!slot.method_7674(player)) {
            return false;
        }
        Runegraft incoming = item.asGraft();
        // Any other result is still consumed as handled, so the click does nothing and leaves both
        // stacks alone.
        switch (graft(stack, incoming)) {
            case APPLIED -> consume(otherStack, cursorStackReference, player, incoming, stack, false);
            case UPGRADED -> consume(otherStack, cursorStackReference, player, incoming, stack, true);
            case OCCUPIED -> refuse(player, "message.mo_mana.runegraft_occupied",
                    stack.method_7964(), incoming.school().displayName());
            case FULL -> refuse(player, "message.mo_mana.runegraft_full",
                    stack.method_7964(), class_2561.method_43470(String.valueOf(graftSlots())));
            default -> {
            }
        }
        // Returning true stops the normal swap or pickup from happening, even after a refusal.
        return true;
    }

    private static void consume(class_1799 runegraft, class_5630 cursorStackReference, class_1657 player,
            Runegraft incoming, class_1799 staff, boolean upgraded) {
        // Removes exactly one runegraft, even from a stack; once the stack is used up, the cursor
        // is cleared to the empty stack.
        runegraft.method_7934(1);
        if (runegraft.method_7960()) {
            cursorStackReference.method_32332(class_1799.field_8037);
        }
        if (player instanceof class_3222 serverPlayer) {
            // Upgrades play at pitch 1.2, a little higher than a fresh graft at 1.0.
            serverPlayer.method_17356(ModSounds.UI_CHIME, class_3419.field_15248, 0.7F, upgraded ? 1.2F : 1.0F);
            serverPlayer.method_7353(class_2561.method_43469(
                            upgraded ? "message.mo_mana.runegraft_deepened" : "message.mo_mana.runegraft_cut",
                            incoming.displayName(), staff.method_7964())
                    .method_27692(class_124.field_1076), true);
        }
    }

    private static void refuse(class_1657 player, String key, class_2561 first, class_2561 second) {
        if (player instanceof class_3222 serverPlayer) {
            serverPlayer.method_7353(class_2561.method_43469(key, first, second).method_27692(class_124.field_1061),
                    true);
        }
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip,
            class_1836 type) {
        StaffSpell spell = StaffSpells.forSchool(school).orElse(null);
        if (spell != null) {
            appendSpell(spell, tooltip);
        } else {
            RuneDefinition rune = rune();
            tooltip.add(class_2561.method_43469("item.mo_mana.staff.quick_cast",
                            rune != null ? rune.displayName() : school.displayName(),
                            (long) CastMode.FIXED_FORM.flatCost())
                    .method_27692(class_124.field_1078));
        }
        for (Runegraft graft : graftsOn(stack)) {
            tooltip.add(class_2561.method_43469("item.mo_mana.staff.graft", graft.displayName())
                    .method_27692(class_124.field_1075));
        }
        // Can go negative if the config lowers the slot count below the grafts already on the
        // staff; the "full" line covers that case as well.
        int free = graftSlots() - graftsOn(stack).size();
        tooltip.add((free > 0
                ? class_2561.method_43469("item.mo_mana.staff.graft_slots", free)
                : class_2561.method_43471("item.mo_mana.staff.graft_full"))
                .method_27692(class_124.field_1063));
    }

    private static void appendSpell(StaffSpell spell, List<class_2561> tooltip) {
        class_2561 line = switch (spell.profile()) {
            case WIND_UP -> class_2561.method_43469("item.mo_mana.staff.cast",
                    spell.displayName(), (long) CastMode.FIXED_FORM.flatCost());
            case GROWING -> class_2561.method_43469("item.mo_mana.staff.grow",
                    spell.displayName(), (long) CastMode.FIXED_FORM.flatCost());
            case CHANNEL -> {
                // Spells with no cost of their own fall back to the standard channel cost.
                var cost = spell.channelCost() != null ? spell.channelCost() : ChannelCost.standard();
                yield class_2561.method_43469("item.mo_mana.staff.channel",
                        spell.displayName(), (long) Math.ceil(cost.manaPerPulse()),
                        StaffSpells.seconds(cost.pulseTicks()));
            }
        };
        // Copied before styling so the spell's shared text is not recolored.
        tooltip.add(line.method_27661().method_27692(class_124.field_1078));
        for (class_2561 description : spell.description()) {
            tooltip.add(description.method_27661().method_27692(class_124.field_1080));
        }
    }
}
