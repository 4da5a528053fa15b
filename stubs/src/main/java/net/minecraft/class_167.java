// Stand-in for Minecraft's class_167 (progress on one advancement); only what this project uses.
package net.minecraft;

public class class_167 {
    private boolean done;

    boolean grant() {
        boolean was = done;
        done = true;
        return !was;
    }

    public boolean method_740() {
        return done;
    }
}
