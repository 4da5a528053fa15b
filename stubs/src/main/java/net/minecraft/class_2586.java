// Stand-in for Minecraft's class_2586 (a block entity: the data a block keeps at its position, as NBT); only what this project uses.
package net.minecraft;

public class class_2586 {
    protected final class_2487 data = new class_2487();

    public class_2586(class_2338 pos) {
    }

    public void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
        for (String key : nbt.method_10541()) {
            data.method_10566(key, nbt.method_10580(key));
        }
    }

    public void method_5431() {
    }

    public class_2487 data() {
        return data;
    }
}
