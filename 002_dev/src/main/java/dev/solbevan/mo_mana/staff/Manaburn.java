package dev.solbevan.mo_mana.staff;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.architectury.networking.NetworkManager;
import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.network.ManaburnS2CPayload;
import dev.solbevan.mo_mana.network.Watchers;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_3222;
import net.minecraft.class_6862;
import net.minecraft.class_7924;
import net.minecraft.class_8110;
import net.minecraft.server.MinecraftServer;

/**
 * Manaburn: a timed mark on living entities. While it lasts, damage of a
 * {@link #MAGIC} type lands harder. Kept in a map rather than a status
 * effect, and synced to tracking players plus the burning player directly.
 */
public final class Manaburn {

    /** Damage types amplified against a burning target. */
    public static final class_6862<class_8110> MAGIC
            = class_6862.method_40092(class_7924.field_42534,
                    MoMana.id("magic"));

    /** Render colour of the burn. */
    public static final int COLOUR = 0xE86AF0;

    /**
     * Keyed weakly by entity with remaining ticks; this state is not saved and is cleared on
     * server stop.
     */
    private static final Map<class_1309, Integer> BURNING
            = new WeakHashMap<>();

    private Manaburn() {}

    public static void registerLifecycleHooks() {
        TickEvent.SERVER_POST.register(server -> tick());
        LifecycleEvent.SERVER_STOPPING.register(server -> BURNING.clear());
    }

    public static void apply(class_1309 target, int ticks) {
        // Only the server tracks burns; calls on the client side are ignored.
        if (ticks <= 0 || target.method_37908().field_9236) return;
        // Reapplying keeps the longer timer and never shortens a burn; the value sent is the
        // merged total.
        int remaining = BURNING.merge(target, ticks, Math::max);
        ManaburnS2CPayload payload = new ManaburnS2CPayload(target.method_5628(), remaining);
        for (class_3222 watcher : Watchers.tracking(target)) {
            NetworkManager.sendToPlayer(watcher, payload);
        }
        // A player does not track itself, so a burning player is sent the payload separately.
        if (target instanceof class_3222 self) {
            NetworkManager.sendToPlayer(self, payload);
        }
    }

    public static boolean isBurning(class_1297 entity) {
        return entity instanceof class_1309 le && BURNING.containsKey(le);
    }

    /** Magic-type damage against a burning target bites +{@code manaburnBonus};
     *  anything else passes untouched. */
    public static float amplify(class_1309 target,
            class_1282 source, float amount) {
        if (amount <= 0 || !BURNING.containsKey(target) || !source.method_48789(MAGIC)) return amount;
        // Example: a bonus of 0.5 turns 10 magic damage into 15. A negative bonus counts as zero,
        // so damage is never reduced.
        double bonus = Math.max(0, MoManaConfig.get().staves.torrent.manaburnBonus);
        return (float) (amount * (1 + bonus));
    }

    private static void tick() {
        if (BURNING.isEmpty()) return;
        Iterator<Map.Entry<class_1309, Integer>> it
                = BURNING.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<class_1309, Integer> e = it.next();
            int left = e.getValue() - 1;
            // Dead or removed entities are dropped at once, without waiting for their timer.
            if (left <= 0 || e.getKey().method_31481() || !e.getKey().method_5805()) it.remove();
            else e.setValue(left);
        }
    }
}
