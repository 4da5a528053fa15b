// Stand-in for Minecraft's class_636 (the client's interaction manager: a use of the held item or an attack, which the host then plays on the server); only what this project uses.
package net.minecraft;

import dev.architectury.event.events.common.InteractionEvent;

import java.util.ArrayList;
import java.util.List;

public class class_636 {
    private final List<class_1268> sent = new ArrayList<>();
    private final List<Integer> attacks = new ArrayList<>();

    /** Attacks an entity: the attack is sent to the server, by the entity's id. */
    public void method_2918(class_1657 player, class_1297 target) {
        attacks.add(target.method_5628());
    }

    public List<Integer> drainAttacks() {
        List<Integer> sentAttacks = List.copyOf(attacks);
        attacks.clear();
        return sentAttacks;
    }

    public class_1269 method_2919(class_1657 player, class_1268 hand) {
        if (InteractionEvent.RIGHT_CLICK_ITEM.invoker().click(player, hand).interruptsFurtherEvaluation()) {
            return class_1269.field_5812;
        }
        sent.add(hand);
        return class_1269.field_5811;
    }

    public List<class_1268> drainSent() {
        List<class_1268> uses = List.copyOf(sent);
        sent.clear();
        return uses;
    }
}
