// Stand-in for Minecraft's class_8110 (a damage type: its message id and the damage tags it is in); only what this project uses.
package net.minecraft;

import java.util.Set;

public record class_8110(String msgId, Set<class_6862<class_8110>> tags) {
}
