// Stand-in for Minecraft's class_2354 (a fence block, which connects to its neighbours); only what this project uses.
package net.minecraft;

public class class_2354 extends class_2248 {
    public class_2354(String id) {
        super(id);
    }
}
