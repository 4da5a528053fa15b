// Stand-in for Minecraft's class_1735 (a slot of an open inventory screen); only what this project uses.
package net.minecraft;

public class class_1735 {
    /** Whether the player may take what is in the slot. */
    public boolean method_7674(class_1657 player) {
        return true;
    }
}
