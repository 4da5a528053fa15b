// Stand-in for Minecraft's class_2544 (a wall block, which connects to its neighbours); only what this project uses.
package net.minecraft;

public class class_2544 extends class_2248 {
    public class_2544(String id) {
        super(id);
    }
}
