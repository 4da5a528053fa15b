// Stand-in for Minecraft's class_9695 (the items a recipe is matched against); only what this project uses.
package net.minecraft;

public interface class_9695 {}
