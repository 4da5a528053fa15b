// Stand-in for Minecraft's class_3244 (a server player's network connection for vanilla packets); only what this project uses.
package net.minecraft;

public class class_3244 {
    /** Vanilla packets are not played on the stand-in client: the host reads what was sent (titles). */
    public final java.util.List<class_2596<?>> sent = new java.util.ArrayList<>();

    public void method_52391(class_2596<?> packet, class_7648 callbacks) {
        sent.add(packet);
    }
}
