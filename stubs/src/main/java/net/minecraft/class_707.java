// Stand-in for Minecraft's class_707 (a particle factory: makes the client particle for an effect); only what this project uses.
package net.minecraft;

@FunctionalInterface
public interface class_707<T extends class_2394> {
    class_703 method_3090(T effect, class_638 world, double x, double y, double z, double vx, double vy, double vz);
}
