// Stand-in for Minecraft's class_2388 (a particle effect showing a block state, e.g. breaking dust); only what this project uses.
package net.minecraft;

public class class_2388 implements class_2394 {
    public class_2388(class_2396<class_2388> type, class_2680 state) {
    }
}
