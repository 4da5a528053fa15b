// Stand-in for Minecraft's class_1315 (extra data a mob's spawn setup may pass on); only what this project uses.
package net.minecraft;

public interface class_1315 {
}
