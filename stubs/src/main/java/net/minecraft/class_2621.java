// Stand-in for Minecraft's class_2621 (a container block entity that fills itself from a loot table); only what this project uses.
package net.minecraft;

public class class_2621 extends class_2586 {
    public class_2621(class_2338 pos) {
        super(pos);
    }

    public void method_54867(class_5321<class_52> lootTable, long seed) {
        data.method_10582("LootTable", lootTable.method_29177().toString());
        data.method_10544("LootTableSeed", seed);
    }
}
