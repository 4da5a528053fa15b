// Stand-in for Minecraft's class_4618 (the outline vertex consumer provider); only what this project uses.
package net.minecraft;

public class class_4618 implements class_4597 {
    private final class_4597.class_4598 parent;

    public class_4618(class_4597.class_4598 parent) {
        this.parent = parent;
    }

    @Override
    public class_4588 getBuffer(class_1921 layer) {
        return parent.getBuffer(layer);
    }
}
