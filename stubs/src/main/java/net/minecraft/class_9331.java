// Stand-in for Minecraft's class_9331 (TODO: what it is); only what this project uses.
package net.minecraft;

public class class_9331 {}
