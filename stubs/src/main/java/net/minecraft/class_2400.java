// Stand-in for Minecraft's class_2400 (a particle type with no options, itself the effect); only what this project uses.
package net.minecraft;

public class class_2400 extends class_2396<class_2400> implements class_2394 {
    public class_2400() {
        this(false);
    }

    protected class_2400(boolean alwaysShow) {
        super(alwaysShow);
    }

    public class_2396<class_2400> method_10295() {
        return this;
    }

    public class_2396<class_2400> method_29140() {
        return this;
    }
}
