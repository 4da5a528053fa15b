// Stand-in for Minecraft's class_5617 (an entity renderer factory, with its context class_5618); only what this project uses.
package net.minecraft;

public interface class_5617 {
    class class_5618 {
    }
}
