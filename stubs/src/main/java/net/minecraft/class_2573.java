// Stand-in for Minecraft's class_2573 (a banner block entity); only what this project uses.
package net.minecraft;

public class class_2573 extends class_2586 {
    public class_2573(class_2338 pos) {
        super(pos);
    }
}
