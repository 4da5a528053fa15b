// Stand-in for Minecraft's class_1109 (TODO: what it is); only what this project uses.
package net.minecraft;

public class class_1109 {}
