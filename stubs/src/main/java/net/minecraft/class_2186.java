// Stand-in for Minecraft's class_2186 (TODO: what it is); only what this project uses.
package net.minecraft;

public class class_2186 {}
