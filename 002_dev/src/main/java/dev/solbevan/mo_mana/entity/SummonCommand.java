package dev.solbevan.mo_mana.entity;

import dev.solbevan.mo_mana.MoMana;

import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

/**
 * An order a player draws for their summons. Sent by ordinal; each has the pattern id of the rune
 * that draws it ({@code mo_mana:order/<name>}).
 */
public enum SummonCommand {
    FOLLOW(SummonOrder.FOLLOW, false),
    FOCUS(SummonOrder.FOCUS, true),
    HOLD(SummonOrder.HOLD, false),
    /** Follow, and those far away are brought to the summoner. */
    RECALL(SummonOrder.FOLLOW, false);

    private final SummonOrder order;
    private final boolean needsTarget;

    SummonCommand(SummonOrder order, boolean needsTarget) {
        this.order = order;
        this.needsTarget = needsTarget;
    }

    public SummonOrder order() {
        return order;
    }

    /** Whether the command names a target entity. */
    public boolean needsTarget() {
        return needsTarget;
    }

    public String path() {
        return name().toLowerCase(Locale.ROOT);
    }

    public class_2561 displayName() {
        return class_2561.method_43471("order.mo_mana." + path());
    }

    @Nullable
    public class_2960 runeId() {
        return MoMana.id("order/" + path());
    }

    @Nullable
    public static SummonCommand byId(int id) {
        SummonCommand[] values = values();
        return id >= 0 && id < values.length ? values[id] : null;
    }

    @Nullable
    public static SummonCommand byRune(@Nullable class_2960 runeId) {
        for (SummonCommand command : values()) {
            if (command.runeId() != null && command.runeId().equals(runeId)) {
                return command;
            }
        }
        return null;
    }
}
