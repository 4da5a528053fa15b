// Stand-in for Minecraft's class_4844 (UUID helpers: the UUID network codec); only what this project uses.
package net.minecraft;

import java.util.UUID;

public final class class_4844 {
    public static final class_9139<class_9129, UUID> field_48453 =
            class_9139.method_56438((uuid, buf) -> buf.method_10797(uuid), class_9129::method_10790);

    private class_4844() {
    }
}
