// Stand-in for Minecraft's class_7138 (the noise settings terrain is shaped with); only what this project uses.
package net.minecraft;

public class class_7138 {
}
