// Stand-in for Minecraft's class_5151 (TODO: what it is); only what this project uses.
package net.minecraft;

public class class_5151 {}
