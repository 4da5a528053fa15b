// Stand-in for Minecraft's class_2389 (a pane or bars block, which connects to its neighbours); only what this project uses.
package net.minecraft;

public class class_2389 extends class_2248 {
    public class_2389(String id) {
        super(id);
    }
}
