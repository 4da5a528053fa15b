// Stand-in for Architectury's LootEvent (a loot table being loaded, to which mods may add pools); only what this project uses.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import net.minecraft.class_52;
import net.minecraft.class_55;
import net.minecraft.class_5321;

public interface LootEvent {
    Event<ModifyLootTable> MODIFY_LOOT_TABLE = EventFactory.createLoop();

    interface ModifyLootTable {
        void modifyLootTable(class_5321<class_52> key, LootTableModificationContext context, boolean builtin);
    }

    interface LootTableModificationContext {
        void addPool(class_55.class_56 pool);
    }
}
