// Stand-in for Minecraft's class_4599 (the client's buffer builders); only what this project uses.
package net.minecraft;

import java.util.LinkedHashMap;

public class class_4599 {
    private final class_4597.class_4598 entityVertexConsumers =
            new class_4597.class_4598(new class_9799(786432), new LinkedHashMap<>());

    public class_4597.class_4598 method_23000() {
        return entityVertexConsumers;
    }
}
