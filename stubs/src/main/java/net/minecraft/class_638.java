// Stand-in for Minecraft's class_638 (the client's world); only what this project uses.
package net.minecraft;

public class class_638 extends class_1937 {
    public class_638() {
        super(true);
    }

    /** Adds the client's copy of a server entity; it keeps the id the server gave it. */
    public void addEntity(class_1297 entity) {
        addWithId(entity);
    }
}
