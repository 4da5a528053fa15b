// Stand-in for Minecraft's class_2940 (a key for one value in an entity's data tracker); only what this project uses.
package net.minecraft;

public class class_2940<T> {
    private final int id;

    public class_2940(int id, class_2941<T> handler) {
        this.id = id;
    }

    public int method_12713() {
        return id;
    }
}
