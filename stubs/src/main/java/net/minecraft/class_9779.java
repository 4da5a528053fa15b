// Stand-in for Minecraft's class_9779 (the render tick counter: the partial tick of a frame); only what this project uses.
package net.minecraft;

public class class_9779 {
    private float tickDelta;

    public float method_60637(boolean ignoreFreeze) {
        return tickDelta;
    }

    public void setTickDelta(float tickDelta) {
        this.tickDelta = tickDelta;
    }
}
