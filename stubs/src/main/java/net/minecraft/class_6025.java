// Stand-in for Minecraft's class_6025 (a creature that can be tamed: who owns it); only what this project uses.
package net.minecraft;

import java.util.UUID;

public interface class_6025 {
    UUID method_6139();

    class_1309 method_35057();
}
