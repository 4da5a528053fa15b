// Stand-in for Minecraft's class_2743 (the packet that sets an entity's velocity on the client); only what this project uses.
package net.minecraft;

public class class_2743 implements class_2596<Object> {
    public class_2743(class_1297 entity) {
    }
}
