// Stand-in for Minecraft's class_2396 (a kind of particle, with the effect type it is shown as); only what this project uses.
package net.minecraft;

public abstract class class_2396<T extends class_2394> {
    protected class_2396(boolean alwaysShow) {
    }
}
